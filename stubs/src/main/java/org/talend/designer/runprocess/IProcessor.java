// Stand-in for the host studio's org.talend.designer.runprocess.IProcessor (generates and runs one job).
package org.talend.designer.runprocess;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * The processor of one job in one context: where its generated code lies, and how it runs.
 */
public interface IProcessor {

    /**
     * @return the workspace project that holds the generated code
     */
    IProject getCodeProject();

    /**
     * @return the generated source file, relative to the code project
     */
    IPath getCodePath();

    void setProcessorStates(int states);

    /**
     * Runs the job in a new JVM and waits for its end.
     *
     * @param timeout seconds to wait at most (the run is then stopped and fails); null or 0: no limit
     */
    Result run(String interpreter, List<String> contextParams, Integer timeout) throws ProcessorException;

    /**
     * How a run ended.
     */
    class Result {

        private final int exitValue;

        private final String standardOutput;

        private final String errorOutput;

        public Result(int exitValue, String standardOutput, String errorOutput) {
            this.exitValue = exitValue;
            this.standardOutput = standardOutput;
            this.errorOutput = errorOutput;
        }

        public int getExitValue() {
            return exitValue;
        }

        public String getStandardOutput() {
            return standardOutput;
        }

        public String getErrorOutput() {
            return errorOutput;
        }
    }
}
