package com.taldevia.process;

import java.io.File;

public class IkvmProcessRunner extends ProcessRunner {

    public IkvmProcessRunner(String aIkvmPath , String aWorkingDirectory) throws Exception {
        // The working directory argument is ignored; null is passed, so the child inherits the
        // current directory.
        super(aIkvmPath + File.separator + "bin" + File.separator + "ikvmc" , null);
    }

}
