/*
 * Receives a running process's status messages, standard output lines and standard error lines,
 * and classifies output lines.
 */
package com.taldevia.process;

public interface IProcessListener {

    public boolean isError(String aText);

    public void processOutput(String aText);

    public void processInfo(String aText);

    public void processError(String aText);

}
