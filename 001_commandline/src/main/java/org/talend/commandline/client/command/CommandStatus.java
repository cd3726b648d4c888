package org.talend.commandline.client.command;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * State of one queued command: level, messages, result text, exception and, for job runs, the
 * outcome of each process. The server sends it serialized to Java-protocol clients.
 */
public class CommandStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$

    public enum CommandStatusLevel {
        NEW,
        WAITING,
        RUNNING,
        COMPLETED,
        FAILED
    }

    /**
     * Identifies one process (a job run) of a command; the label is the job name.
     */
    public static class ProcessInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String label;

        public ProcessInfo(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Outcome of one process: its outputs (either may be null) and exit value.
     */
    public static class ExecutionCommandStatus implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String standardOutput;

        private final String errorOutput;

        private final int exitValue;

        private final long executionTime;

        public ExecutionCommandStatus(String standardOutput, String errorOutput, int exitValue, long executionTime) {
            this.standardOutput = standardOutput;
            this.errorOutput = errorOutput;
            this.exitValue = exitValue;
            this.executionTime = executionTime;
        }

        public String getStandardOutput() {
            return this.standardOutput;
        }

        public String getErrorOutput() {
            return this.errorOutput;
        }

        public int getExitValue() {
            return this.exitValue;
        }
    }

    private CommandStatusLevel level = CommandStatusLevel.NEW;

    private List<String> messages;

    private String result;

    private Exception exception;

    private Map<ProcessInfo, ExecutionCommandStatus> executionCommandStatus;

    public CommandStatusLevel getLevel() {
        return this.level;
    }

    public void setLevel(CommandStatusLevel level) {
        this.level = level;
    }

    /**
     * May be null when no message was set.
     */
    public List<String> getMessages() {
        return this.messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setExecutionCommandStatus(Map<ProcessInfo, ExecutionCommandStatus> executionCommandStatus) {
        this.executionCommandStatus = executionCommandStatus;
    }

    /**
     * The text the user reads after a command: the level on the first line, then the result,
     * messages, exception (with its causes) and each process's exit value and outputs.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append("*** ").append(level); //$NON-NLS-1$
        if (result != null) {
            text.append(NEW_LINE).append("result: ").append(result); //$NON-NLS-1$
        }
        if (messages != null) {
            for (String message : messages) {
                text.append(NEW_LINE).append("message: ").append(message); //$NON-NLS-1$
            }
        }
        for (Throwable cause = exception; cause != null; cause = cause.getCause()) {
            text.append(NEW_LINE).append(cause == exception ? "exception: " : "caused by: ").append(cause); //$NON-NLS-1$ //$NON-NLS-2$
            if (cause.getCause() == cause) {
                break;
            }
        }
        if (executionCommandStatus != null) {
            for (Map.Entry<ProcessInfo, ExecutionCommandStatus> entry : executionCommandStatus.entrySet()) {
                ExecutionCommandStatus status = entry.getValue();
                text.append(NEW_LINE).append("process ").append(entry.getKey().getLabel()); //$NON-NLS-1$
                if (status != null) {
                    text.append(" exit value: ").append(status.getExitValue()); //$NON-NLS-1$
                    appendOutput(text, "standard output", status.getStandardOutput()); //$NON-NLS-1$
                    appendOutput(text, "error output", status.getErrorOutput()); //$NON-NLS-1$
                }
            }
        }
        return text.toString();
    }

    private static void appendOutput(StringBuilder text, String name, String output) {
        if (output != null && output.length() > 0) {
            text.append(NEW_LINE).append(name).append(':').append(NEW_LINE).append(output);
        }
    }
}
