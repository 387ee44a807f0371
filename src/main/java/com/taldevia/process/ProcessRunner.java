/*
 * Launches an external command with its parameters in a working directory and turns its output
 * into listener callbacks. run logs the command and starts the process. It then starts two reader
 * threads: each non-empty standard output line goes through processInfo and each standard error
 * line through processError to every registered listener. The volatile status is shared with those
 * threads, which keep reading while it holds the default and stop once run stores a final value.
 * getResult registers a collecting listener, runs the process and returns the gathered lines as a
 * ProcessResult.
 */
package com.taldevia.process;

import com.taldevia.lang.JavaInterface;
import com.taldevia.util.Util;
import com.taldevia.util.file.FileUtil;
import com.taldevia.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessRunner {
	public static final Logger logger = Util.getLogger(ProcessRunner.class);
	

    /**
     * Marks that no final status is known; reader threads keep looping while status equals it, and
     * run skips the exit-value check while it stays set.
     */
    private static final int DEFAULT_STATUS = -1;
    private final String command;
    private final List<String> parameterList = new ArrayList<String>();
    private final String workingDirectory;
    /**
     * Listeners should be added before run, since the reader threads iterate this list while the
     * process runs.
     */
    public final List<IProcessListener> listenerList = new ArrayList<IProcessListener>();
    /**
     * Set once from createInfoChecker; the two-argument getResult uses it as its checker.
     */
    private final IProcessInfoChecker infoChecker;
    private Process process = null;
    /**
     * Written by the thread calling run and read by both reader threads, hence volatile.
     */
    private volatile int status = DEFAULT_STATUS;
    private Thread infoThread = null;
    private Thread errorThread = null;

    public ProcessRunner(String aCommand, String aWorkingDirectory ) throws Exception {
        this.command = aCommand;
        this.workingDirectory = aWorkingDirectory;
        // Creates the working directory when FileUtil reports it missing, so the process can be
        // started there.
        if (!FileUtil.exists(workingDirectory))
        {
            FileUtil.createDirectory(workingDirectory);
        }
        // createInfoChecker is called from this constructor, before any subclass fields are set,
        // so overrides must not depend on subclass state.
        this.infoChecker = createInfoChecker();
    }

    /**
     * The base runner has no checker, so getResult treats no standard output line as an error.
     */
    protected IProcessInfoChecker createInfoChecker() {
        return null;
    }

    public void run() throws Exception {
        // A timeout of 0 waits until the process ends and both readers have finished.
        this.run(0);
    }
    /**
     * A positive timeout is in milliseconds. Failures while starting the process are logged and
     * rethrown; a nonzero exit value is only logged.
     */
    public void run(int aTimeOut) throws Exception {
        try  {
            final List<String> aCommandList = getCommandList();
            logger.info("-----------------------------------------------------------------------");
            logger.info(getLogPrefix());
            logger.info("-----------------------------------------------------------------------");
            // These lines go to each listener's processOutput, which getResult collects as
            // outputs.
            processOutput("Running following process from path[" + this.getWorkingDirectory() + "]: ");
            for (String aCommand : aCommandList) {
                processOutput(aCommand);
            }
            
            // A null working file from getWorkingFile makes exec use the current directory of this
            // JVM.
            this.setProcess( Runtime.getRuntime().exec(aCommandList.toArray(new String[aCommandList.size()]) , null , getWorkingFile()));
            // The readers are built after exec because they take the new process's streams; both
            // pipes must be drained, or the process can block once a pipe buffer fills.
            this.setInfoThread(this.getInfoThread(this));
            this.setErrorThread(this.getErrorThread(this));
            this.getInfoThread().start();
            this.getErrorThread().start();
            try {
            	
            	// On a timed wait the status stays at the default even if the process finished, so
            	// the exit value check below is skipped; a process still running when the time runs
            	// out is destroyed.
            	if (aTimeOut> 0)
            	{
            		if (!this.getProcess().waitFor(aTimeOut, TimeUnit.MILLISECONDS))
            		{
            			this.getProcess().destroy();
            		}
            		this.setStatus(DEFAULT_STATUS);
            	}
            	else
            	{
            		this.setStatus(this.getProcess().waitFor());
            		// Waits for the readers, so every line is handed on before run goes on.
            		this.getInfoThread().join();
            		this.getErrorThread().join();
            	}
            } catch (Exception e)
            {
            	Util.logError(logger, e);
            	// Storing 0 ends the readers' loop after their current pass.
            	this.setStatus(0);
            }
            finally
            {
            	// Interrupting does not unblock a pending readLine, so after a timed wait reader
            	// threads may still deliver lines after run returns.
            	this.getInfoThread().interrupt();
            	this.getErrorThread().interrupt();
            }

            // Checked only after an untimed or failed wait; e.g. exit value 2 logs "Process failed
            // : <command> with exit value(2)", yet run still returns normally.
            if (this.getStatus() != DEFAULT_STATUS && this.getProcess().exitValue() != 0) {
                Exception aException = new Exception("Process failed : " + StringUtil.formatAsString(aCommandList, ' ') + " with exit value(" + this.getProcess().exitValue() + ")");
                aException.printStackTrace();
                logger.log(Level.SEVERE , aException.getMessage() , aException);
            }

            // Sent even when the process failed or was destroyed on timeout.
            processOutput("Process finished : " + StringUtil.formatAsString(aCommandList, ' '));
        }
        catch (Exception e)
        {
        	Util.logError(logger, e);
        	throw e;
        }
    }


    /**
     * Prefixes each log line; e.g. directory /work, command jar and parameter cvfm give
     * "[/work]jar cvfm".
     */
    private String getLogPrefix() {
        return "[" + this.getWorkingDirectory() + "]" + StringUtil.formatAsString(getCommandList(),' ');
    }

    private Thread getInfoThread(final ProcessRunner aProcessRunner) {
        return getThread(aProcessRunner, aProcessRunner.getProcess().getInputStream()  , "Input");
    }

    private Thread getErrorThread(final ProcessRunner aProcessRunner) {
        return getThread(aProcessRunner, aProcessRunner.getProcess().getErrorStream()  , "Error");
    }

    /**
     * Both readers share this body; the name "Input" routes lines to processInfo, and any other
     * name routes them to processError.
     */
    private Thread getThread(final ProcessRunner aProcessRunner, final InputStream anInputStream , final String aThreadName) {
        Runnable aRunnable = new Runnable() {
            @Override
            public void run() {
                BufferedReader aBufferedReader = null;
                try {
                    // Reads the stream at least once, then again while the status is still the
                    // default, stopping once run sets a final status.
                    do {
                        aBufferedReader =new BufferedReader(new InputStreamReader(anInputStream));
                        String aFileLine = null;
                        while( ( aFileLine = aBufferedReader.readLine()) != null) {
                            // Empty or null lines are dropped and reach no listener.
                            if (!StringUtil.isEmptyOrNull(aFileLine)){
                                if (aThreadName.equals("Input"))
                                {
                                    processInfo(aFileLine);
                                }
                                else
                                {
                                    processError(aFileLine);
                                }
                            }
                        }
                        aBufferedReader.close();
                    } while (aProcessRunner.getStatus() ==DEFAULT_STATUS);
                }
                catch (IOException e){

                }
            }
        };
        // Only created here; run starts the thread.
        return new Thread(aRunnable, "Process " + aThreadName + " Listener Thread");

    }

    public File getWorkingFile() {
        // Returns null for an empty or null directory, as NetCscProcessRunner passes.
        if (!StringUtil.isEmptyOrNull(getWorkingDirectory())) {
            return JavaInterface.getInstance().getIOInterface().getFile(getWorkingDirectory());
        }
        return null;
    }

    private List<String> getCommandList()
    {
        // Built fresh on each call: the command first, then the parameters in insertion order.
        List<String> aCommandList = new ArrayList<String>();
        aCommandList.add(getCommand());
        aCommandList.addAll(getParameterList());
        return aCommandList;
    }

    private void processOutput(String aText)
    {
        logger.info(this.getLogPrefix() + "[OUTPUT]" + aText);
        for (IProcessListener aListener : getListenerList()){
            aListener.processOutput(aText);
        }
    }

    /**
     * Each listener's own isError picks the callback, so the same line can be an error for one
     * listener and info for another.
     */
    private void processInfo(String aText)
    {
        logger.info(this.getLogPrefix() + "[INFO]" + aText);
        for (IProcessListener aListener : getListenerList()){
            if (aListener.isError(aText))
            {
                aListener.processError(aText);
            }
            else
            {
                aListener.processInfo(aText);
            }
        }
    }

    private void processError(String aText)
    {
        // Standard error lines are logged at SEVERE and never pass through isError.
        logger.severe(this.getLogPrefix() + "[ERROR]" + aText);
        for (IProcessListener aListener : getListenerList()){
            aListener.processError(aText);
        }
    }


    public String getCommand() {
        return command;
    }


    /**
     * Returns the live list, so adding to it registers a listener.
     */
    public List<IProcessListener> getListenerList() {
        return listenerList;
    }


    /**
     * Live list that callers append arguments to before run; e.g. JarProcessRunner puts cvfm
     * first.
     */
    public List<String> getParameterList() {
        return parameterList;
    }


    public String getWorkingDirectory() {
        return workingDirectory;
    }

    /**
     * Null until run has started the process.
     */
    public Process getProcess() {
        return process;
    }

    private int getStatus() {
        return status;
    }

    private void setStatus(int aStatus) {
        this.status = aStatus;
    }

    private Thread getErrorThread() {
        return errorThread;
    }

    private void setErrorThread(Thread anErrorThread) {
        this.errorThread = anErrorThread;
    }

    private Thread getInfoThread() {
        return infoThread;
    }

    private void setInfoThread(Thread anInfoThread) {
        this.infoThread = anInfoThread;
    }

    private void setProcess(Process aProcess) {
        this.process = aProcess;
    }

    public static ProcessResult getResult(final ProcessRunner process , final boolean throwsExceptionIfHasErrors) throws Exception
    {
        // Uses the runner's own checker from createInfoChecker, e.g. MavenProcessInfoChecker for
        // Maven runs.
        return getResult(process , process.infoChecker , throwsExceptionIfHasErrors);
    }

    public static ProcessResult getResult(final ProcessRunner process , final IProcessInfoChecker anInfoChecker , final boolean throwsExceptionIfHasErrors) throws Exception
    {
        // Runs without a timeout, so all three lists are complete when this returns. Each call
        // adds one more listener, which stays on the runner's list.
        final ProcessResult result = new ProcessResult();
        process.getListenerList().add(new IProcessListener() {
            @Override
            public boolean isError(String aText) {
                // With no checker this listener sees no error lines, so ProcessRunner.processInfo
                // always calls its processInfo.
                if (anInfoChecker == null) {
                    return false;
                }
                return anInfoChecker.isError(aText);
            }

            @Override
            public void processOutput(String aText) {
                result.getOutputs().add(aText);
            }

            // Synchronized, like processError, because the two reader threads call this listener
            // concurrently and share the result lists.
            @Override
            public synchronized void processInfo(String aText) {
                // With no checker, every stdout line is collected as an info.
                if (anInfoChecker != null && anInfoChecker.isError(aText))
                {
                    result.getErrors().add(aText);
                }
                else
                {
                    result.getInfos().add(aText);
                }
            }

            @Override
            public synchronized void processError(String aText) {
                result.getErrors().add(aText);
            }
        });

        process.run();

        // E.g. errors ["[ERROR] x", "y"] with the flag set throws an Exception with the message
        // "[ERROR] x", and the result is not returned.
        if (throwsExceptionIfHasErrors && result.getErrors().size() > 0) {
            throw new Exception(result.getErrors().get(0));
        }

        return result;
    }

    /**
     * Holds lines by source: outputs are the runner's own start and finish messages, infos are
     * standard output, and errors are standard error plus lines the checker flagged.
     */
    public static class ProcessResult {
        private final List<String> outputs = new ArrayList<String>();
        private final List<String> infos = new ArrayList<String>();
        private final List<String> errors = new ArrayList<String>();

        public List<String> getOutputs() {
            return outputs;
        }

        public List<String> getInfos() {
            return infos;
        }

        public List<String> getErrors() {
            return errors;
        }
    }
}
