/*
 * Presents a job run on a remote commandline server as a java.lang.Process. The run's output and
 * error text are written into two piped output streams, and their paired input streams are handed
 * to callers as the process's stdout and stderr. start() launches a thread that connects to the
 * configured server, submits the subclass's command list as one group and waits on each command's
 * status in turn, writing progress messages to the pipes. currentStatus is written by that thread
 * and read by exitValue(): it starts as NEW, is RUNNING while commands are awaited, and a finished
 * run leaves it COMPLETED or FAILED. Subclasses supply the commands and a hook that runs after
 * each command that did not fail.
 */
package org.talend.commandline;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.talend.commandline.client.CommandLineJavaClient;
import org.talend.commandline.client.command.CommandGroupCommand;
import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.command.CommandStatus.CommandStatusLevel;
import org.talend.commandline.client.command.JavaServerCommand;
import org.talend.commons.utils.threading.ExecutionLimiterImproved;
import org.talend.core.CorePlugin;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IServerConfiguration;
import org.talend.designer.runprocess.ProcessorException;
import org.talend.utils.thread.ThreadUtils;

public abstract class CommandlineProcess extends Process {

	/**
	 * Write end of the stdout pipe; text written here is what readers of getInputStream() receive.
	 */
	private PipedOutputStream stdOutputStream;
	private PipedInputStream errInputStream;
	private PipedInputStream stdInputStream;
	private PipedOutputStream errOutputStream;

	private CommandLineJavaClient commandLineJavaClient;

	// flag set by thread
	private volatile boolean running = false;
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Set to true by the limiter's execute() callback; exitValue() checks for completion only once
	 * it is true, and no shown code resets it.
	 */
	final boolean[] isExecutable = new boolean[1];
	/**
	 * Volatile because the output thread writes it while the caller of exitValue() reads it from
	 * another thread.
	 */
	private volatile CommandStatusLevel currentStatus;
	/**
	 * When a subclass sets this and the run ends COMPLETED, exitValue() returns this process's
	 * exit value instead of 0.
	 */
	protected Process afterProcess;

	private ExecutionLimiterImproved endedTestExecutionLimiter = new ExecutionLimiterImproved(500l, false) {
		@SuppressWarnings("synthetic-access")
		@Override
		protected void execute(boolean isFinalExecution, Object data) {
			isExecutable[0] = true;
		}
	};

	/**
	 * Id returned by the server when the command group is added; it stays -1 until then and is
	 * used to derive each command's id.
	 */
	private int groupId = -1;

	private IServerConfiguration commandlineServerConfig;

	protected String jobName;

	protected String jobVersion;

	protected String jobContextName;

	protected List<String> jobContextParams;

	protected int statisticsPort;

	protected int tracePort;

	protected String watchParam;

	/**
	 * When true, every message sent to the pipes is also echoed to System.out or System.err.
	 */
	private static boolean debug = false;

	/**
	 * Process Constructor.
	 * <p>
	 * Creates two piped input stream and two piped output stream.
	 * 
	 */
	public CommandlineProcess(IServerConfiguration commandlineServerConfig, String jobName, String jobVersion,
			String jobContextName, List<String> jobContextParams, int statisticsPort, int tracePort, String watchParam)
			throws ProcessorException {
		this.commandlineServerConfig = commandlineServerConfig;
		this.jobName = jobName;
		this.jobVersion = jobVersion;
		this.jobContextName = jobContextName;
		this.jobContextParams = jobContextParams;
		this.statisticsPort = statisticsPort;
		this.tracePort = tracePort;
		this.watchParam = watchParam;

		// Each input pipe is created first and its output side is connected to it, so both pairs
		// are linked before any thread writes; a connect failure surfaces as ProcessorException
		// carrying only the message.
		stdInputStream = new PipedInputStream();
		errInputStream = new PipedInputStream();

		try {
			stdOutputStream = new PipedOutputStream(stdInputStream);
			errOutputStream = new PipedOutputStream(errInputStream);
		} catch (IOException e) {
			throw new ProcessorException(e.getMessage());
		}

		currentStatus = CommandStatusLevel.NEW;
	}

	public String getJobName() {
		return jobName;
	}

	public String getJobVersion() {
		return jobVersion;
	}

	public String getJobContextName() {
		return jobContextName;
	}

	public List<String> getJobContextParams() {
		return jobContextParams;
	}

	public int getStatisticsPort() {
		return statisticsPort;
	}

	public int getTracePort() {
		return tracePort;
	}

	public String getWatchParam() {
		return watchParam;
	}

	/**
	 * Shuts down the executor if still running.
	 * <p>
	 * Closes the sub-process may not termination.
	 * 
	 */
	@Override
	public void destroy() {
		// Only the executor is shut down and the flag cleared; the output thread started by
		// start() is a separate Thread and is not touched here.
		if (running) {
			executorService.shutdown();
			running = false;
		}
	}

	/**
	 * Returns the exit value of the sub-process.
	 * 
	 * @throws IllegalThreadStateException if the sub-process has not finished yet
	 */
	@Override
	public int exitValue() {
		boolean terminated = true;

		// Until the limiter has run execute(), isExecutable stays false and the method ends with
		// IllegalThreadStateException, which the Process contract uses to mean "not exited yet".
		endedTestExecutionLimiter.startIfExecutable();

		if (isExecutable[0]) {
			try {
				try {
					/*
					 * give job executor up to 3 sec to finish.
					 */
					int times = 3;
					// The loop sleeps first and then tests the status, so it makes at most three
					// one-second waits; for example, a run that completes during the second wait
					// returns after about two seconds.
					do {
						ThreadUtils.waitTimeBool(1000);
					} while (--times > 0 && currentStatus != CommandStatusLevel.COMPLETED
							&& currentStatus != CommandStatusLevel.FAILED);
				} catch (Exception e) {
					// nothing need to do
				}

				/*
				 * check the sub-process whether completed
				 */
				if (currentStatus != null
						&& (currentStatus == CommandStatusLevel.FAILED || currentStatus == CommandStatusLevel.COMPLETED)) {
					// Either end state counts as exited; any other status throws the exception
					// below, and the next catch rethrows it unchanged.
					running = false;
				} else {
					throw new IllegalThreadStateException();
				}
				if (debug) {
					System.out.println(">>>>>>finished....");
				}
			} catch (IllegalThreadStateException e) {
				terminated = false;
				throw e;
			} catch (Exception e) {
			}
			// A FAILED run also returns 0 here; only a COMPLETED run with afterProcess set uses
			// another exit value.
			if (currentStatus == CommandStatusLevel.COMPLETED && afterProcess != null) {
				return afterProcess.exitValue();
			}
			return 0; // the sub-process exited(normal exit)
		}

		throw new IllegalThreadStateException();
	}

	/**
	 * Returns a PipedInputStream object as the error stream.
	 * <p>
	 * 
	 * @return a PipedInputStream object as the error stream.
	 * 
	 */
	@Override
	public PipedInputStream getErrorStream() {
		return errInputStream;
	}

	/**
	 * Returns a PipedInputStream object as the output stream.
	 * <p>
	 * 
	 * @return a PipedInputStream object as the output stream.
	 * 
	 */
	@Override
	public PipedInputStream getInputStream() {
		return stdInputStream;
	}

	/**
	 * Returns a PipedOutputStream object as the input stream.
	 * <p>
	 * 
	 * @return a PipedOutputStream object as the input stream.
	 * 
	 */
	@Override
	public PipedOutputStream getOutputStream() {
		return stdOutputStream;
	}

	/**
	 * Write end of the error pipe, letting other code add text to what getErrorStream() readers
	 * see.
	 */
	public PipedOutputStream getErrOutputStream() {
		return errOutputStream;
	}

	/**
	 * Not supported; returns 0 immediately.
	 */
	@Override
	public int waitFor() throws InterruptedException {
		return 0;
	}

	public void start() {

		// The whole job runs on a new plain thread, so start() returns at once; the executor is
		// shut down once the run finishes.
		Runnable runnableJobOutErrWriter = new Runnable() {

			@Override
			public void run() {

				runJobOutErrWriter();

				executorService.shutdown();
			}

		};
		(new Thread(runnableJobOutErrWriter)).start();
	}

	private void runJobOutErrWriter() {
		try {
			running = true;
            this.retreiveProcessOutputs();
			running = false;
		} catch (Exception e) {
			// Normal returns set their own status; only an exception becomes FAILED here, and its
			// message is written to the error pipe before the finally block closes it.
			this.currentStatus = CommandStatusLevel.FAILED;

			// write the error message to output
			running = false;
			writeErrorMessageToClient(e.getMessage());
		} finally {
			// Flush, close and disconnect always run. Their IOExceptions are dropped so they cannot
			// hide the run's result. Closing the pipes lets readers see the end of both streams.
			try {
				this.stdOutputStream.flush();
				this.stdOutputStream.close();
			} catch (IOException e) {
			}
			try {
				this.errOutputStream.close();
			} catch (IOException e) {
			}
			try {
				if (this.commandLineJavaClient != null)
					this.commandLineJavaClient.disconnect();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Synchronized on this object, so two calls on the same process run one after another.
	 */
	public synchronized void retreiveProcessOutputs() throws Exception {

        StringBuffer connectStr = new StringBuffer();
        connectStr.append("connect to commandline server:  ");
        connectStr.append(this.commandlineServerConfig.getName());
        connectStr.append(" (");
        connectStr.append(this.commandlineServerConfig.getHost());
        connectStr.append(":");
        connectStr.append(this.commandlineServerConfig.getPort());
        connectStr.append(")");
        // The target server is announced on stdout before connecting, so readers see it even when
        // the connection fails.
        writeOutputMessageToClient(connectStr.toString());
		
        if (debug) {
			System.out.println(connectStr.toString());
		}

		commandLineJavaClient = connectCommandLine(this.commandlineServerConfig);
		// connectCommandLine has already written the connection error to the error pipe.
		if (commandLineJavaClient == null) {
			currentStatus = CommandStatusLevel.FAILED;
			return;
		}

		List<JavaServerCommand> groupCommandList = prepareGroupCommandList();

		// create command
        CommandGroupCommand command = new CommandGroupCommand(groupCommandList);

		// send command to server
        String sendCmdInfor = "send command to commandline server...";
		writeOutputMessageToClient(sendCmdInfor);
        if (debug) {
			System.out.println(sendCmdInfor);
		}

		// The server returns one id for the whole group; each command's id is derived from it
		// below.
		groupId = commandLineJavaClient.addCommand(command);

		for (int i = 0; i < groupCommandList.size(); i++) {
            currentStatus = CommandStatusLevel.RUNNING;

			// Takes groupId as one past the last command's id: with groupId 10 and three commands,
			// the ids awaited are 7, 8 and 9.
			int crrentCmdId = groupId - (groupCommandList.size()) + i;
            JavaServerCommand currentCommand = groupCommandList.get(i);

			writeOutputMessageToClient(currentCommand.toString());

			if (debug) {
				System.out.println(currentCommand.toString());
			}
            // Blocks until the server reports this command's final status.
            CommandStatus status = commandLineJavaClient.getCommandStatusAndWait(crrentCmdId);
            String messages = status.toString();

            // The first failed command ends the run as FAILED; later commands are not awaited and
            // no hook runs for them.
            if (status.getLevel() == CommandStatusLevel.FAILED) {
				writeErrorMessageToClient(messages);

				currentStatus = CommandStatusLevel.FAILED;
				if (debug) {
					System.err.println(messages);
				}
				return;
			} else {
				writeOutputMessageToClient(messages);
				if (debug) {
					System.out.println(messages);
				}

				afterCommandExecuted(currentCommand, status);
			}
		}

		// Reached only when every command has passed; an empty list skips the loop and completes
		// at once.
		currentStatus = CommandStatusLevel.COMPLETED;
	}

	protected abstract void afterCommandExecuted(JavaServerCommand currentCommand, CommandStatus status);

	protected abstract List<JavaServerCommand> prepareGroupCommandList();

	public void writeErrorMessageToClient(String message) {
		try {
			// A newline is appended and the platform default charset is used; IOExceptions, such
			// as a write after the pipe is closed, are dropped.
			errOutputStream.write((message + "\n").getBytes());
			errOutputStream.flush();
		} catch (IOException e) {
		}
	}

	private void writeOutputMessageToClient(String message) {
		try {
			stdOutputStream.write((message + "\n").getBytes());
			stdOutputStream.flush();
		} catch (IOException e) {
		}
	}

	/**
	 * Returns null after writing the error message when connect() throws, which callers treat as a
	 * failed run.
	 */
	private CommandLineJavaClient connectCommandLine(IServerConfiguration commandlineServerConfig) {
		CommandLineJavaClient commandLineJavaClient = new CommandLineJavaClient(commandlineServerConfig.getHost(),
				commandlineServerConfig.getPort());
		try {
			commandLineJavaClient.connect();
		} catch (Exception e) {
			writeErrorMessageToClient(e.getMessage());
			return null;
		}
		return commandLineJavaClient;
	}

	protected String getValidBranch(Project p) {
        // Reads the per-project key "branchSelection_" plus the technical label, and falls back to
        // "trunk" when it is absent.
        String branch = this.getRepositoryContext().getFields().get("branchSelection_" + p.getTechnicalLabel());
		return branch == null ? "trunk" : branch;
	}

	protected String getAdminUrl() {
		return this.getRepositoryContext().getFields().get("url");
	}

    /**
     * Reads the repository context stored under "repositoryContext" in the core plugin's context.
     */
    protected RepositoryContext getRepositoryContext() {
        Context ctx = CorePlugin.getContext();
        return (RepositoryContext) ctx.getProperty("repositoryContext");
    }
}
