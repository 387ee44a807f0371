/*
 * Runs csc from the given folder, passing no working directory.
 */
package com.taldevia.process;

import java.io.File;

public class NetCscProcessRunner extends ProcessRunner {

    public NetCscProcessRunner(String aMsdnPath) throws Exception {
        super(aMsdnPath + File.separator + "csc" , null);
    }

}
