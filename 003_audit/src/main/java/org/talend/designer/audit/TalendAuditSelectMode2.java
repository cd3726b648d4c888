// Stand-in for the audit engine the host provides (org.talend.designer.audit); written here because it uses 003's classes.
package org.talend.designer.audit;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.talend.commandline.audit.datasource.HibernateUtils;
import org.talend.commandline.audit.model.Audit;
import org.talend.commandline.audit.util.ComplexComponent;
import org.talend.commandline.audit.util.RatingQueryProvider;
import org.talend.commandline.audit.util.SettingsProvider;
import org.talend.commons.exception.BusinessException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.repository.ProjectManager;

/**
 * Audits the logged-on project into the audit database: one audit row (Hibernate entity Audit), the project, every
 * item of the audited types with its component counts, and the components of each job. The statements come from
 * rating.properties, the components counted as complex from complexComponents.properties.
 */
public class TalendAuditSelectMode2 {

    /**
     * The 16-character suffix that follows the project's technical label in the audit name (see TalendRating).
     */
    private static final String AUDIT_NAME_SUFFIX = "_yyyyMMdd_HHmmss"; //$NON-NLS-1$

    private RatingQueryProvider queries;

    private List<String> complexComponents;

    private String auditId;

    /**
     * Loads the audit statements and the complex component names.
     */
    public void setUp() throws IOException {
        queries = RatingQueryProvider.getInstance();
        complexComponents = ComplexComponent.getInstance().getComplexComponents();
    }

    /**
     * Opens the audit database (tables created when missing, see HibernateUtils.init) and writes the audit of the
     * current project in one transaction; getAuditId then gives the new audit's id.
     */
    public void createHibernateSessionFactory(String driver, String url, String user, String password) throws Exception {
        Project project = ProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            throw new IllegalStateException("no project is logged on, nothing to audit"); //$NON-NLS-1$
        }
        Connection connection = HibernateUtils.createConnection(driver, url, user, password);
        if (connection == null) {
            throw new BusinessException("Cannot connect to the audit database " + url); //$NON-NLS-1$
        }
        Session session = null;
        Transaction tx = null;
        try {
            HibernateUtils.init(url, driver, user, password);
            session = HibernateUtils.getSession(connection);
            tx = session.beginTransaction();
            Date now = new Date();
            Audit audit = new Audit(project.getTechnicalLabel() + new SimpleDateFormat(AUDIT_NAME_SUFFIX).format(now),
                    SettingsProvider.getInstance().getReportDateFormat().format(now));
            session.save(audit);
            session.flush();
            Integer id = audit.getAuditId();
            execute(connection, "INSERT_PROJECT", id, project.getLabel(), project.getTechnicalLabel(), project.getDescription()); //$NON-NLS-1$
            auditItems(connection, id);
            tx.commit();
            auditId = id.toString();
        } catch (Exception e) {
            if (tx != null) {
                tx.rollback();
            }
            throw e;
        } finally {
            HibernateUtils.closeSession(session);
            HibernateUtils.closeConnection(connection);
        }
    }

    /**
     * Same item types as the populate commands scan: the DI items but snippets, recycle bin, code, routines and SQL
     * patterns.
     */
    private void auditItems(Connection connection, Integer id) throws Exception {
        int jobId = 0;
        for (ERepositoryObjectType type : ERepositoryObjectType.values()) {
            if (!type.isDIItemType() || type.equals(ERepositoryObjectType.SNIPPETS)
                    || type.equals(ERepositoryObjectType.RECYCLE_BIN) || type.equals(ERepositoryObjectType.CODE)
                    || type.equals(ERepositoryObjectType.ROUTINES) || type.equals(ERepositoryObjectType.SQLPATTERNS)) {
                continue;
            }
            for (IRepositoryViewObject object : ProxyRepositoryFactory.getInstance().getAll(type)) {
                Property property = object.getProperty();
                Item item = property.getItem();
                List<String> components = new ArrayList<String>();
                if (item instanceof ProcessItem && ((ProcessItem) item).getProcess() != null) {
                    for (NodeType node : ((ProcessItem) item).getProcess().getNode()) {
                        components.add(node.getComponentName());
                    }
                }
                int complexCount = 0;
                for (String component : components) {
                    if (complexComponents.contains(component)) {
                        complexCount++;
                    }
                }
                jobId++;
                String path = item.getState() == null ? null : item.getState().getPath();
                execute(connection, "INSERT_JOB", id, jobId, type.name(), property.getLabel(), property.getVersion(), //$NON-NLS-1$
                        property.getStatusCode(), path, components.size(), complexCount);
                for (String component : components) {
                    execute(connection, "INSERT_COMPONENT", id, jobId, component, complexComponents.contains(component) ? 1 : 0); //$NON-NLS-1$
                }
            }
        }
    }

    private void execute(Connection connection, String queryKey, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(queries.getQuery(queryKey))) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    statement.setNull(i + 1, Types.VARCHAR);
                } else {
                    statement.setObject(i + 1, values[i]);
                }
            }
            statement.executeUpdate();
        }
    }

    /**
     * @return the id of the audit written by createHibernateSessionFactory, null before
     */
    public String getAuditId() {
        return auditId;
    }
}
