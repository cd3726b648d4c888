/*
 * Writes the outcome of a job execution as small text files in a result directory.
 * checkEmptyOrCreateDirectory must run first: it checks or creates the directory and only then
 * enables the dump methods, which otherwise do nothing. On success it writes a state file plus
 * exit, stdout and stderr files for each process label; on failure it writes a state file and the
 * exception's stack trace.
 */
package org.talend.commandline.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import org.talend.commandline.client.command.CommandStatus;

public class JobExecutionResultHelper {

    private String jobResultDestDirPath;

    /**
     * Set only by checkEmptyOrCreateDirectory. It stays null until then, or when the path is null,
     * and null turns dumping off.
     */
    private File jobResultDestDirFile;

    public JobExecutionResultHelper(String jobResultDestDirPath) {
        this.jobResultDestDirPath = jobResultDestDirPath;
    }

    public void checkEmptyOrCreateDirectory() throws IOException {
        if (jobResultDestDirPath != null) {
            File directory = new File(jobResultDestDirPath);
            if (directory.exists() && directory.isDirectory()) {
                // An existing directory that has any entry is rejected.
                if (directory.listFiles().length > 0) {
                    // not empty
                    throw new IOException("Directory " + jobResultDestDirPath + " must be empty.");
                }
            } else {
                //Not exist
                if(!directory.mkdir()) {
                    // mkdir creates only the last path segment, so a missing parent directory also
                    // ends here, as does an existing non-directory file at that path.
                    throw new IOException("Cannot create directory " +  jobResultDestDirPath);
                }
            }
            jobResultDestDirFile = directory;
        }
    }

    public void dumpSuccess(Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> executionCommandStatuses) {
        if (jobResultDestDirFile != null) {
            dumpObjectToFile("state", CommandStatus.CommandStatusLevel.COMPLETED);
            if (executionCommandStatuses != null) {
                for (CommandStatus.ProcessInfo processInfo : executionCommandStatuses.keySet()) {
                    CommandStatus.ExecutionCommandStatus executionCommandStatus = executionCommandStatuses.get(processInfo);
                    // File names are built from the process label: label job1 gives job1_exit,
                    // job1_stdout and job1_stderr. The exit value is written as decimal text.
                    dumpObjectToFile(processInfo.getLabel() + "_exit", executionCommandStatus.getExitValue() + "");
                    dumpObjectToFile(processInfo.getLabel() + "_stdout", executionCommandStatus.getStandardOutput());
                    dumpObjectToFile(processInfo.getLabel() + "_stderr", executionCommandStatus.getErrorOutput());
                }
            }
        }
    }

    public void dumpFailure(Exception exception) {
        if (jobResultDestDirFile != null) {
            dumpObjectToFile("state", CommandStatus.CommandStatusLevel.FAILED);
            dumpObjectToFile("exception", exception);
        }
    }

    private void dumpObjectToFile(String fileName, Object content) {
        // Null content, such as absent output, writes no file at all.
        if (content == null) {
            return;
        }
        File file = new File(jobResultDestDirFile, fileName);
        PrintWriter printWriter = null;
        try {
            // PrintWriter truncates any existing file. Errors are logged rather than thrown, so
            // one failed file does not stop the others.
            file.createNewFile();
            printWriter = new PrintWriter(file);
            if (content instanceof String) {
                printWriter.println((String) content);
            } else if (content instanceof Exception) {
                ((Exception) content).printStackTrace(printWriter);
            } else {
                // Other objects, such as the status level passed for the state file, are written
                // through toString.
                printWriter.println(content.toString());
            }
            printWriter.flush();
        } catch (Exception e) {
            LogHelper.error(e);
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }
}
