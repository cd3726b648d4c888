// Stand-in for the host studio's org.talend.repository.ui.login.LoginHelper (the connection chosen at log-in).
package org.talend.repository.ui.login;

import java.util.Collections;
import java.util.List;

import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;

/**
 * The connection chosen at log-in and the branches of its projects.
 */
public final class LoginHelper {

    private static final LoginHelper INSTANCE = new LoginHelper();

    private ConnectionBean currentSelectedConnBean;

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the chosen connection is to a remote (admin server) repository.
     */
    public static boolean isRemotesConnection() {
        ConnectionBean bean = INSTANCE.currentSelectedConnBean;
        return bean != null && "remote".equals(bean.getRepositoryId()); //$NON-NLS-1$
    }

    public void setCurrentSelectedConnBean(ConnectionBean connBean) {
        this.currentSelectedConnBean = connBean;
    }

    /**
     * The branches of a project: none (null) for a local project, which is not under version control; for a remote
     * project the branch recorded for it, if any.
     */
    public List<String> getProjectBranches(Project project, boolean onlyLocalIfPossible) {
        if (project.isLocal()) {
            return null;
        }
        String branch = ProjectManager.getInstance().getMainProjectBranch(project.getTechnicalLabel());
        return branch == null ? null : Collections.singletonList(branch);
    }
}
