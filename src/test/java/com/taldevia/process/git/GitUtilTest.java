/*
 * Tests GitUtil against a real git repository that createRepository builds before each test in a
 * new temporary directory, holding one commit of a.txt with message first. GitUtil.git runs git
 * with the given arguments in the given directory and returns a ProcessResult whose info lines are
 * git's output. Commit messages equal the file text, so log subjects and file contents compare as
 * plain strings.
 */
package com.taldevia.process.git;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldevia.process.ProcessRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GitUtilTest {

    @TempDir
    File tempDir;
    String repository;

    /**
     * Stages and quietly commits one file, using its text as the message.
     */
    private static void commit(String aRepository, String aFile, String aText) throws Exception {
        Files.write(new File(aRepository, aFile).toPath(), aText.getBytes("UTF-8"));
        GitUtil.git(aRepository, "add", aFile);
        GitUtil.git(aRepository, "commit", "-q", "-m", aText);
    }

    private static String read(String aRepository, String aFile) throws Exception {
        return new String(Files.readAllBytes(new File(aRepository, aFile).toPath()), "UTF-8");
    }

    /**
     * -b master fixes the branch name whatever git's default is, and the local user settings let
     * commit work where no global identity is configured.
     */
    @BeforeEach
    public void createRepository() throws Exception {
        this.repository = new File(this.tempDir, "origin").getPath();
        GitUtil.git(this.repository, "init", "-q", "-b", "master");
        GitUtil.git(this.repository, "config", "user.name", "Tester");
        GitUtil.git(this.repository, "config", "user.email", "tester@example.com");
        commit(this.repository, "a.txt", "first");
    }

    @Test
    public void checkoutSwitchesBranches() throws Exception {
        assertEquals("master", GitUtil.getCurrentBranchName(this.repository));
        GitUtil.git(this.repository, "branch", "feature");
        GitUtil.gitCheckout(this.repository, "feature");
        assertEquals("feature", GitUtil.getCurrentBranchName(this.repository));
        GitUtil.gitCheckoutMaster(this.repository);
        assertEquals("master", GitUtil.getCurrentBranchName(this.repository));
        // Checking out master while already on it must still succeed.
        GitUtil.gitCheckoutMaster(this.repository);
        assertEquals("master", GitUtil.getCurrentBranchName(this.repository));
    }

    @Test
    public void rebasePutsTheBranchOnMaster() throws Exception {
        GitUtil.git(this.repository, "checkout", "-q", "-b", "feature");
        commit(this.repository, "b.txt", "feature work");
        GitUtil.gitCheckoutMaster(this.repository);
        commit(this.repository, "c.txt", "master work");
        GitUtil.gitCheckout(this.repository, "feature");
        GitUtil.gitRebase(this.repository);
        // git log lists newest first: feature's commit now sits on top of master's, so gitRebase
        // replayed the current branch onto master.
        assertEquals(Arrays.asList("feature work", "master work", "first"), GitUtil.git(this.repository, "log", "--format=%s").getInfos());
    }

    @Test
    public void checkoutFileRestoresIt() throws Exception {
        Files.write(new File(this.repository, "a.txt").toPath(), "changed".getBytes("UTF-8"));
        // Discards the uncommitted change, bringing back the committed text.
        GitUtil.gitCheckoutFile(this.repository, "a.txt");
        assertEquals("first", read(this.repository, "a.txt"));
    }

    @Test
    public void pullBringsTheOriginsCommit() throws Exception {
        String aClone = new File(this.tempDir, "clone").getPath();
        // The origin then gets a commit the clone lacks.
        GitUtil.git(this.tempDir.getPath(), "clone", "-q", this.repository, aClone);
        commit(this.repository, "b.txt", "second");
        GitUtil.gitPull(aClone, "origin", "master");
        assertEquals("second", read(aClone, "b.txt"));
    }

    @Test
    public void statusIsLogged() throws Exception {
        ByteArrayOutputStream aLog = new ByteArrayOutputStream();
        StreamHandler aHandler = new StreamHandler(aLog, new SimpleFormatter());
        // ProcessRunner.logger is static, so the handler is removed in finally to keep it out of
        // other tests.
        ProcessRunner.logger.addHandler(aHandler);
        try
        {
            GitUtil.getStatus(this.repository);
        }
        finally
        {
            ProcessRunner.logger.removeHandler(aHandler);
        }
        // StreamHandler buffers, so it is flushed before the bytes are read.
        aHandler.flush();
        // Status lines are logged with [INFO] directly before the text.
        assertTrue(aLog.toString("UTF-8").contains("[INFO]On branch master"), aLog.toString("UTF-8"));
    }

    @Test
    public void gitReturnsLinesAndThrowsGitsError() throws Exception {
        // A null among the arguments still gives the plain log result.
        assertEquals(Arrays.asList("first"), GitUtil.git(this.repository, "log", null, "--format=%s").getInfos());
        Exception aException = assertThrows(Exception.class, () -> GitUtil.gitCheckout(this.repository, "unknown"));
        // Git's error line becomes the exception message.
        assertTrue(aException.getMessage().startsWith("error: pathspec"), aException.getMessage());
    }
}
