/*
 * Runs mvn.cmd from the bin folder under the given home with the given targets as arguments. It
 * also supplies a checker that marks Maven's [ERROR] output lines as errors, so getResult collects
 * them as errors.
 */
package com.taldevia.process;

import java.io.File;

public class MavenProcessRunner extends ProcessRunner {

    public MavenProcessRunner(String aMavenHome , String aWorkingDirectory , String[] aTargetList ) throws Exception {
        super(aMavenHome + File.separator + "bin" + File.separator + "mvn.cmd" , aWorkingDirectory);
        // Targets are appended in array order, e.g. {"clean","install"} runs "mvn.cmd clean
        // install".
        for (String aTarget : aTargetList)
        {
            this.getParameterList().add(aTarget);
        }
    }

    @Override
    protected IProcessInfoChecker createInfoChecker() {
        return new MavenProcessInfoChecker();
    }

    public static class MavenProcessInfoChecker implements IProcessInfoChecker {
        public boolean isError(String aText) {
            // Only lines starting with [ERROR] count, except the one with the OS=Windows assembly
            // descriptor text; e.g. "[INFO] Building" and "[WARNING] x" are not errors.
            if (aText.startsWith("[ERROR]") && ! aText.startsWith("[ERROR] OS=Windows and the assembly descriptor contains"))
            {
                return true;
            }

            return false;
        }
    }
}
