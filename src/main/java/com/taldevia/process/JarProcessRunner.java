/*
 * Runs the JDK jar tool with the cvfm flags already set, so callers append the jar file, the
 * manifest and the inputs, in that order.
 */
package com.taldevia.process;

import java.io.File;

public class JarProcessRunner  extends ProcessRunner{

    public JarProcessRunner(String aJDKHome , String aWorkingDirectory ) throws Exception {
        super(aJDKHome + File.separator + "bin" + File.separator + "jar" , aWorkingDirectory);
        this.getParameterList().add("cvfm");
    }

}
