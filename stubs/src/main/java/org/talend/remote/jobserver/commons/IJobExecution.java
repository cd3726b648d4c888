// Stand-in for the job server library's org.talend.remote.jobserver.commons.IJobExecution (handle of a job run on a job server).
package org.talend.remote.jobserver.commons;

/**
 * One run of a job on a job server.
 */
public interface IJobExecution {
}
