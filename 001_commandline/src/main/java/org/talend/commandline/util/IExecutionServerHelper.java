/*
 * Declares operations on execution servers: listing real and virtual servers, locating one by
 * name, deploying a job and optionally running it with arguments, managing a temporary file, and
 * an SSL switch. deploy and deployAndRun report results as a map from process info to execution
 * status, the shape that JobExecutionResultHelper.dumpSuccess writes to disk.
 */
package org.talend.commandline.util;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.talend.commandline.client.command.CommandStatus;
import org.talend.core.model.properties.ExecutionServer;
import org.talend.core.model.properties.ExecutionVirtualServer;

public interface IExecutionServerHelper {

    Collection<ExecutionServer> listExecutionServers() throws Exception;
    
    Collection<ExecutionVirtualServer> listExecutionVirtualServers() throws Exception;
    
    void findExecutionServer(String serverName) throws Exception;
    
    Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> deployAndRun(String serverName, List<String> arguments, String projectName, String jobName, String jobVersion) throws Exception;
    
    Map<CommandStatus.ProcessInfo, CommandStatus.ExecutionCommandStatus> deploy(String serverName, String projectName, String jobName) throws Exception;
    
    File getTempFile() throws IOException;
    
    void deleteTempFile() throws IOException;
    
    String getTempFileName();
    
    void setUseSSL(boolean useSSL);
    
    boolean useSSL();
}
