/*
 * Decides whether one line of a process's standard output counts as an error.
 */
package com.taldevia.process;

public interface IProcessInfoChecker {

    public boolean isError(String aText);

}
