/*
 * Runs git subcommands in a given working copy by launching the git executable through
 * ProcessRunner. Every helper goes through git, which builds the argument list, drops null
 * arguments and returns ProcessRunner's result. gitCheckoutMaster first reads the current branch
 * name and checks out master only when it differs.
 */
package com.taldevia.process.git;

import com.taldevia.process.ProcessRunner;

public class GitUtil {

    // The system property git.exe points it at this machine's git.
    private final static String GIT_EXE = System.getProperty("git.exe", "C:\\devuser\\programs\\Git\\bin\\git.exe");

    public static void gitRebase(String aRepositoryPath) throws Exception {
        git(aRepositoryPath, "rebase", "-q", "master");
    }

    public static String getCurrentBranchName(String aRepositoryPath) throws Exception {
        ProcessRunner.ProcessResult aResult = git(aRepositoryPath, "rev-parse", "--abbrev-ref", "HEAD");
        // Takes the first info entry as the branch name; an empty list would throw
        // IndexOutOfBoundsException.
        return aResult.getInfos().get(0);
    }

    public static void getStatus(String aRepositoryPath) throws Exception {
        git(aRepositoryPath, "status");
    }

    public static void gitCheckoutFile(String aRepositoryPath, String aFilePath) throws Exception {
        // "@" is git shorthand for HEAD, so the file is restored to its committed state; "--"
        // keeps a path from being read as a branch name.
        git(aRepositoryPath, "checkout", "@", "--", aFilePath);
    }

    public static void gitPull(String aRepositoryPath, String aRemote, String aBranch) throws Exception {
        git(aRepositoryPath, "pull", "-q", aRemote, aBranch);
    }

    public static void gitCheckoutMaster(String aRepositoryPath) throws Exception {
        String aCurrentBranchName = getCurrentBranchName(aRepositoryPath);
        if (!aCurrentBranchName.equals("master")) {
            git(aRepositoryPath, "checkout", "-q", "master");
        } else {
            System.out.println("["+ aRepositoryPath + "] already on master, abort checkout");
        }
    }



    public static void gitCheckout(String aRepositoryPath, String aBranchName) throws Exception {
        git(aRepositoryPath, "checkout", "-q", aBranchName);
    }

    public static ProcessRunner.ProcessResult git(String aRepositoryPath, String... aCommands) throws Exception {
        ProcessRunner aProcess = new ProcessRunner(GIT_EXE, aRepositoryPath);
        for(String aCommand : aCommands) {
            // Null arguments are skipped, e.g. gitPull(path, "origin", null) runs "pull -q
            // origin".
            if(aCommand != null) {
                aProcess.getParameterList().add(aCommand);
            }
        }

        // The predicate matches output text starting with "error:", handed to ProcessRunner along
        // with the flag true.
        return ProcessRunner.getResult(aProcess, (aText) -> aText.startsWith("error:"), true);
    }
}
