// Stand-in for the host studio's org.talend.core.service.ICommandLineService (the audit service of the command line).
package org.talend.core.service;

import java.sql.Connection;
import java.util.Map;

import org.talend.core.IService;
import org.talend.utils.sugars.TypedReturnCode;

public interface ICommandLineService extends IService {

    void populateAudit(String url, String driver, String user, String password);

    boolean generateAuditReport(String path, String template);

    Map<String, String> generateAuditReport(String path);

    TypedReturnCode<Connection> checkConnection(String version, String url, String driver, String user, String password);

    Map<Integer, String> listAllHistoryAudits(String url, String driver, String user, String password);

    void populateHistoryAudit(Integer auditId, String url, String driver, String user, String password);
}
