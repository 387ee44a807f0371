/*
 * Runs ikvmc from the bin folder under the given path, in the given working directory; callers add
 * the arguments.
 */
package com.taldevia.process;

import java.io.File;

public class IkvmProcessRunner extends ProcessRunner {

    public IkvmProcessRunner(String aIkvmPath , String aWorkingDirectory) throws Exception {
        super(aIkvmPath + File.separator + "bin" + File.separator + "ikvmc" , aWorkingDirectory);
    }

}
