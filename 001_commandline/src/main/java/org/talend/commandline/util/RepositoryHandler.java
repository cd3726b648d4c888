/*
 * Prepares the repository session used by the command line and logs on to one project. init runs
 * the workspace migration tasks, stores a new RepositoryContext in the core plugin context and
 * picks the repository factory by connection id. logonProject depends on that stored context,
 * since it adds the user to it, and so must come after init. logonProject then finds the project
 * by technical label, settles its main branch, and logs on through the shared
 * ProxyRepositoryFactory singleton. For local providers, each referenced project is logged on
 * first, depth-first, before the main one.
 */
package org.talend.commandline.util;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.talend.commandline.repository.CommandlineLocalRepositoryFactory;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.exception.WarningException;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.CorePlugin;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.context.CommandLineContext;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.ConnectionBean;
import org.talend.core.model.general.Project;
import org.talend.core.model.migration.IMigrationToolService;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.IRepositoryFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.model.RepositoryFactoryProvider;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.ProjectUrl;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.ui.login.LoginHelper;

public class RepositoryHandler {

    /**
     * Singleton proxy that every repository call goes through; initRepository swaps the concrete
     * factory behind it, so all later calls use that choice.
     */
    private ProxyRepositoryFactory repositoryFactory = ProxyRepositoryFactory.getInstance();

    /**
     * Returns the warning lines from the availability check, or null when the check raised no
     * warning.
     */
    public List<String> init(ConnectionBean connectionBean) throws PersistenceException, BusinessException {
        // Migration tasks must be done before loading projects.
        handleWorkspaceMigrationTasks();

        // The new context carries only the connection's dynamic fields; setRepositoryContext
        // copies in the user and clear password from any earlier context that had a user.
        RepositoryContext repositoryContext = new RepositoryContext();
        repositoryContext.setFields(connectionBean.getDynamicFields());
        setRepositoryContext(repositoryContext);
        return initRepository(connectionBean);
    }

    public void logonProject(String projectTechnicalLabel, String branchSelection, String userLogin, String userPassword)
            throws PersistenceException, BusinessException {

        // Relies on init having stored a context; without it this is null and setUser fails.
        RepositoryContext repositoryContext = getRepositoryContext();
        repositoryContext.setUser(createUser(userLogin, userPassword));
        repositoryContext.setClearPassword(userPassword);
        setRepositoryContext(repositoryContext);

        repositoryFactory.unloadResources();

        Project[] projects = repositoryFactory.readProject();

        Project logonProject = null;

        // Takes the first case-insensitive match, so "demo" selects a project labelled "DEMO".
        for (Project project : projects) {
            if (project.getTechnicalLabel().equalsIgnoreCase(projectTechnicalLabel)) {
                logonProject = project;
                break;
            }
        }
        if (logonProject != null) {
            // Set the main branch name for the project
            initDefaultBranch(logonProject, branchSelection);

            // For local providers the EMF project content is initialised before any project,
            // reference or main, is logged on.
            if (repositoryFactory.isLocalConnectionProvider()) {
                repositoryFactory.initEmfProjectContent();
            }
            NullProgressMonitor monitor = new NullProgressMonitor();
            if (repositoryFactory.isLocalConnectionProvider()) {
                List<ProjectReference> referencedProjects = logonProject.getProjectReferenceList();
                // The flag is true only while references are being logged on and is reset before
                // the main project, so code running during those logons can tell the two cases
                // apart.
                if (!referencedProjects.isEmpty()) {
                    this.getCommandlineContext().setLogonRefProject(true);
                }
                for (ProjectReference projectReference : referencedProjects) {
                    // Each direct reference is wrapped in a new Project and logged on together
                    // with its own references, recursively.
                    logonProjectWithReferences(monitor, new Project(projectReference.getReferencedProject()));
                }
                this.getCommandlineContext().setLogonRefProject(false);
                logonProjectLocally(monitor, logonProject);

            } else {
                // login others.
                repositoryFactory.logOnProject(logonProject, monitor);
            }
        } else {
            throw new IllegalStateException(
                    "Specified project " + projectTechnicalLabel + " not found or not available to user.");
        }
    }

    /**
     * Acts only for non-local providers when no branch was given; otherwise it returns without
     * recording anything. The branch comes from the Git provider service for GIT or NONE storage,
     * falls back to "master" when blank, and any other storage, a null URL or a parse failure ends
     * in IllegalStateException with the same message.
     */
    public void initDefaultBranch(Project logonProject, String branch) throws PersistenceException, BusinessException {
        if (!repositoryFactory.isLocalConnectionProvider() && (branch == null || branch.isEmpty())) {
            // no branch specified; fall back to the default branch, or "master"
            String projectURL = logonProject.getEmfProject().getUrl();
            if (projectURL == null) {
                throw new IllegalStateException(Messages.getString("RepositoryHandler.emptyBranch")); //$NON-NLS-1$
            }
            try {
                ProjectUrl pUrl = ProjectUrlHelper.fromUrl(projectURL);
                ProjectUrl.ProjectStorage projectStorage = pUrl.getStorage();
                switch (projectStorage) {
                case GIT:
                case NONE:
                    try {
                        IGITProviderService gps = IGITProviderService.get();
                        if (gps != null) {
                            branch = gps.getDefaultBranch(logonProject);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.process(e);
                    }
                    if (StringUtils.isBlank(branch)) {
                        branch = "master";
                    }
                    break;
                default:
                    throw new IllegalStateException(Messages.getString("RepositoryHandler.emptyBranch")); //$NON-NLS-1$
                }
            } catch (IllegalStateException e) {
                throw e;
            } catch (PersistenceException e) {
                throw new IllegalStateException(Messages.getString("RepositoryHandler.emptyBranch")); //$NON-NLS-1$
            }
            // The branch is keyed by technical label, so it must be recorded before the label is
            // possibly rewritten in logonProjectLocally.
            ProjectManager.getInstance().setMainProjectBranch(logonProject.getTechnicalLabel(), branch);
        }

    }

    /**
     * Only a project with no resource but a technical label is looked up: workspace projects
     * carrying the nature are matched by name, ignoring case, and loaded through the XMI resource
     * manager. When nothing matches or loading returns null, the same object comes back, so
     * callers must check its resource again.
     */
    private org.talend.core.model.properties.Project loadProjectResource(org.talend.core.model.properties.Project rProject)
            throws PersistenceException {
        if (rProject.eResource() == null && rProject.getTechnicalLabel() != null) {
            final Object xmiManager = repositoryFactory.getXmiResourceManager();
            IProject[] prjs = ResourceUtils.getProjetWithNature("org.talend.core.talendnature");
            for (IProject prj : prjs) {
                if (prj.getName().equalsIgnoreCase(rProject.getTechnicalLabel())) {
                    org.talend.core.model.properties.Project loadedProject = ((XmiResourceManager) xmiManager).loadProject(prj);
                    if (loadedProject == null) {
                        return rProject;
                    }
                    return loadedProject;
                }
            }
            return rProject;
        } else {
            return rProject;
        }
    }

    @SuppressWarnings("restriction")
    private void logonProjectWithReferences(IProgressMonitor monitor, Project project)
            throws PersistenceException, LoginException {
        List<ProjectReference> referencedProjects = project.getProjectReferenceList();
        for (ProjectReference projectReference : referencedProjects) {
            org.talend.core.model.properties.Project rProject = projectReference.getReferencedProject();
            if (rProject.eResource() == null) {
                // the referenced project has no resource yet; load it from the workspace
                rProject = loadProjectResource(rProject);
            }
            // A reference that still has no resource or label after loading cannot be logged on,
            // so the whole logon stops here.
            if (rProject.eResource() == null || rProject.getTechnicalLabel() == null) {
                throw new LoginException(MessageFormat.format(
                        "Missing the reference project for \"{0}\", please make sure the reference projects must be existed in same workspace too.",
                        project.getTechnicalLabel()));
            }
            // The stored branch of each reference is cleared before that reference is logged on.
            projectReference.setBranch(null);
            // Recursion is depth-first: if A references B and B references C, the order is C, then
            // B, then A.
            logonProjectWithReferences(monitor, new Project(rProject));
        }
        logonProjectLocally(monitor, project);
    }

    protected void logonProjectLocally(IProgressMonitor monitor, Project logonProject)
            throws LoginException, PersistenceException {
        // Applies only to non-local projects with a resource. The resource URI is turned into a
        // workspace path, and if that file exists, the label takes the name of the project holding
        // it, e.g. a label "DEMO" stored in workspace project "demo" becomes "demo".
        if (logonProject.getEmfProject().eResource() != null && !logonProject.isLocal()) {
            // align the technical label with the workspace project name
            URI uri = logonProject.getEmfProject().eResource().getURI();
            IPath path = URIHelper.convert(uri);
            if (path != null) {
                IFile talendProjectFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
                if (talendProjectFile.exists()) {
                    IProject project = talendProjectFile.getProject();
                    if (!project.getName().equals(logonProject.getTechnicalLabel())) {
                        logonProject.setTechnicalLabel(project.getName());
                    }
                }
            }
        }
        repositoryFactory.logOnProject(logonProject, monitor);
    }

    @SuppressWarnings("restriction")
    private List<String> initRepository(ConnectionBean connectionBean) throws PersistenceException {
        // In command-line repository mode, a provider whose class simple name is
        // LocalRepositoryFactory is replaced by CommandlineLocalRepositoryFactory; every other
        // provider is used as registered.
        if (CommonsPlugin.isUseCommandLineRepository()) {
            IRepositoryFactory factory = RepositoryFactoryProvider.getRepositoriyById(connectionBean.getRepositoryId());
            if (factory.getClass().getSimpleName().equals("LocalRepositoryFactory")) {
                repositoryFactory.setRepositoryFactoryFromProvider(new CommandlineLocalRepositoryFactory());
            } else {
                repositoryFactory.setRepositoryFactoryFromProvider(factory);
            }
        } else {
            repositoryFactory.setRepositoryFactoryFromProvider(RepositoryFactoryProvider.getRepositoriyById(connectionBean.getRepositoryId()));
        }
        LoginHelper.getInstance().setCurrentSelectedConnBean(connectionBean);
        List<String> messages = null;
        // A WarningException is not fatal: its message is split on newlines and returned, and
        // initialize still runs. StringUtils.split drops empty pieces, so "a\n\nb" gives [a, b].
        try {
            repositoryFactory.checkAvailability();
        } catch (WarningException e) {
            messages = Arrays.asList(StringUtils.split(e.getMessage(), "\n"));
        }
        repositoryFactory.initialize();
        return messages;
    }

    /**
     * Keeps a previously logged-on user and password when init stores a fresh context.
     */
    private void setRepositoryContext(RepositoryContext repositoryContext) {
        RepositoryContext currentContext = getRepositoryContext();
        if (currentContext != null && currentContext.getUser() != null) {
            repositoryContext.setUser(currentContext.getUser());
            repositoryContext.setClearPassword(currentContext.getClearPassword());
        }
        Context ctx = CorePlugin.getContext();
        ctx.putProperty("repositoryContext", repositoryContext);
    }

    public RepositoryContext getRepositoryContext() {
        Context ctx = CorePlugin.getContext();
        return (RepositoryContext) ctx.getProperty("repositoryContext");
    }

    /**
     * Created and stored on first call, so later calls share the same instance and the ref-project
     * flag set on it persists.
     */
    public CommandLineContext getCommandlineContext() {
        Context ctx = CoreRuntimePlugin.getInstance().getContext();
        CommandLineContext commandlineContext = (CommandLineContext) ctx
                .getProperty("commandlineContext");
        if (commandlineContext == null) {
            commandlineContext = new CommandLineContext();
            ctx.putProperty("commandlineContext", commandlineContext);
        }
        return commandlineContext;
    }

    /**
     * The password is set only when non-null; a null password leaves the model's default.
     */
    public User createUser(String userLogin, String userPassword) {
        User user = PropertiesFactory.eINSTANCE.createUser();
        user.setLogin(userLogin);
        if (userPassword != null) {
            user.setPassword(userPassword);
        }
        return user;
    }

    /**
     * Runs workspace-level migrations through the registered service; init calls this first,
     * before any repository context exists.
     */
    private void handleWorkspaceMigrationTasks() {
        IMigrationToolService service = (IMigrationToolService) GlobalServiceRegister.getDefault()
                .getService(IMigrationToolService.class);
        service.executeWorspaceTasks();
    }

    /**
     * @param projectInfor with projectInfor.setLabel & projectInfor.setDescription
     * @throws PersistenceException
     */
    public void createProject(Project projectInfor) throws PersistenceException {
        // Delegates to the current factory, which must already be chosen by init.
        repositoryFactory.createProject(projectInfor);
    }

}
