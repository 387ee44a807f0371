/*
 * Checks ProcessRunner by running short sh -c scripts through it. Each test builds a runner with
 * the sh helper, then either calls run and watches an IProcessListener, or calls getResult and
 * reads the collected info and error lines.
 */
package com.taldevia.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProcessRunnerTest {

    private static ProcessRunner sh(String aDirectory, String aScript) throws Exception {
        ProcessRunner aRunner = new ProcessRunner("sh", aDirectory);
        aRunner.getParameterList().addAll(Arrays.asList("-c", aScript));
        return aRunner;
    }

    @Test
    public void runHandsEachLineToItsListenerInACreatedDirectory(@TempDir File aTempDir) throws Exception {
        // a/b does not exist yet, so the pwd line shows run created it before starting sh.
        File aDirectory = new File(aTempDir, "a/b");
        ProcessRunner aRunner = sh(aDirectory.getPath(), "pwd; echo; echo bad; echo oops >&2; echo '   '");
        final List<String> aOutputs = new ArrayList<>();
        final List<String> aInfos = new ArrayList<>();
        // Error lines come from both the output and the error stream, whose interleaving is not
        // fixed, so this list is synchronized and sorted before comparing.
        final List<String> aErrors = Collections.synchronizedList(new ArrayList<>());
        aRunner.getListenerList().add(new IProcessListener() {
            public boolean isError(String aText) {
                return aText.equals("bad");
            }

            public void processOutput(String aText) {
                aOutputs.add(aText);
            }

            public void processInfo(String aText) {
                aInfos.add(aText);
            }

            public void processError(String aText) {
                aErrors.add(aText);
            }
        });

        aRunner.run();

        // Only the pwd line reaches processInfo: the empty and the blank '   ' lines are dropped,
        // and bad goes to processError because isError matches it.
        assertEquals(Arrays.asList(aDirectory.getCanonicalPath()), aInfos);
        Collections.sort(aErrors);
        assertEquals(Arrays.asList("bad", "oops"), aErrors);
        assertTrue(aOutputs.contains("sh"), aOutputs.toString());
        assertTrue(aOutputs.get(aOutputs.size() - 1).startsWith("Process finished"), aOutputs.toString());
    }

    @Test
    public void runWithTimeLimitStopsAProcessStillRunning() throws Exception {
        // The limit of 300 must end the ten-second sleep, since waitFor allows only five more
        // seconds.
        ProcessRunner aRunner = sh(null, "sleep 10");
        aRunner.run(300);
        assertTrue(aRunner.getProcess().waitFor(5, TimeUnit.SECONDS));
    }

    @Test
    public void getResultSortsLinesByChecker() throws Exception {
        ProcessRunner.ProcessResult aResult = ProcessRunner.getResult(sh(null, "echo fine; echo fail"), (aText) -> aText.startsWith("fail"), false);
        assertEquals(Arrays.asList("fine"), aResult.getInfos());
        assertEquals(Arrays.asList("fail"), aResult.getErrors());

        // With the flag set, the first flagged line becomes the exception message, so fail 1 is
        // reported, not fail 2.
        Exception aException = assertThrows(Exception.class, () -> ProcessRunner.getResult(sh(null, "echo fail 1; echo fail 2"), (aText) -> aText.startsWith("fail"), true));
        assertEquals("fail 1", aException.getMessage());
    }

    @Test
    public void getResultWithNoCheckerNeverLosesAQuickLine() throws Exception {
        // Repeated 40 times because a lost line from a process that exits right after one echo
        // would show only on some runs.
        for (int i = 0; i < 40; i++)
        {
            ProcessRunner.ProcessResult aResult = ProcessRunner.getResult(sh(null, "echo " + i), true);
            assertEquals(Arrays.asList(String.valueOf(i)), aResult.getInfos());
        }
    }
}
