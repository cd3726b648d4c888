/*
 * Adds project references to the current project from one delimited option string. setValues
 * requires the REFERENCES option. execute then requires an initialized, logged-on remote
 * connection and a project that passes the status check, parses the string into a
 * project-to-branch map and validates every entry against the readable projects and their
 * branches. The validated entries are merged over the current references and the full merged list
 * is saved, so existing references are kept and a re-added project takes its new branch.
 */
package org.talend.commandline.command.execute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.apache.commons.lang3.StringUtils;
import org.talend.commandline.client.command.extension.AddReferenceCommand;
import org.talend.commandline.util.Messages;
import org.talend.commandline.util.ProjectReferenceHelper;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.PluginChecker;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.services.IGITProviderService;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryService;
import org.talend.repository.ui.dialog.OverTimePopupDialogTask;
import org.talend.repository.ui.login.LoginHelper;

public class AddReferenceExecuteCommand extends AbstractExecuteCommand {

	@Override
	public void setValues(CommandLine commandLine, Option option) throws Exception {
		checkServerCommand();
		if (commandLine != null && option != null) {
			// The presence check and the blank check both throw the same message, so the option is
			// required and must not be empty.
			setOptionValue(commandLine, "REFERENCES", true, true,
					new IllegalArgumentException(Messages.getString("AddReferenceExecuteCommand.checkCommandOption.message"))); //$NON-NLS-1$
		}
	}

	@Override
	public AddReferenceCommand getServerCommand() {
		return (AddReferenceCommand) super.getServerCommand();
	}

	@Override
	public Object execute() throws Exception {
		this.checkServerCommand();
		this.checkInitialized();
		checkLogged();
		if (!LoginHelper.isRemotesConnection()) {
			throw new Exception(Messages.getString("AddReferenceExecuteCommand.isRemotesConnection.message")); //$NON-NLS-1$
		}

		ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
		Project currentProject = ProjectManager.getInstance().getCurrentProject();

		// A true result from the helper stops the command before any reference is parsed or saved.
		if (ProjectReferenceHelper.checkProjectStatus(currentProject)) {
			throw new Exception(Messages.getString("ProjectReferenceHelper.checkProjectStatus.message")); //$NON-NLS-1$
		}

		// Check command is valid
		Map<String, String> refsMap = convertReferences();
		boolean valid = false;
		// A single invalid entry aborts the whole command before anything is saved. An empty map
		// passes this loop and fails below only when the project also has no current references.
		for (String refProjectName : refsMap.keySet()) {
			String refBranchName = refsMap.get(refProjectName);
			if (!checkCommandValid(currentProject, refProjectName, refBranchName)) {
				throw new Exception(Messages.getString("AddReferenceExecuteCommand.checkCommandValid.message")); //$NON-NLS-1$
			}
		}

		// Add reference
		List<ProjectReference> output = new ArrayList<>();
		Map<String, String> currentRefsMap = getCurrentReferencesMap();
		currentRefsMap.putAll(refsMap);
		// valid becomes true as soon as one merged entry exists. Each project name is resolved
		// through getEmfProjectContent to build its ProjectReference, and the save then replaces
		// the settings with the full merged list.
		for (String currentRefProjectName : currentRefsMap.keySet()) {
			String currentRefBranchName = currentRefsMap.get(currentRefProjectName);
			org.talend.core.model.properties.Project project = factory.getEmfProjectContent(currentRefProjectName);
			ProjectReference pr = PropertiesFactory.eINSTANCE.createProjectReference();
			pr.setReferencedBranch(currentRefBranchName);
			pr.setReferencedProject(project);
			output.add(pr);
			valid = true;
		}
		if (valid) {
			ProjectReferenceHelper.saveProjectReferenceSettings(currentProject, output);
		} else {
			throw new Exception(Messages.getString("AddReferenceExecuteCommand.checkCommandValid.message")); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Returns true only when a project other than the current one matches refProjectName
	 * case-insensitively, has the same repository type as the current project, and lists
	 * refBranchName among its branches. It stays false for a blank branch, a name equal to the
	 * current project, a type mismatch, a null branch list or a failure while fetching branches.
	 */
	private boolean checkCommandValid(Project currentMainProject, String refProjectName, String refBranchName)
			throws PersistenceException, BusinessException {
		boolean valid = false;
		int mainType = getProjectRepositoryType(currentMainProject);

		Project[] projects = ProxyRepositoryFactory.getInstance().readProject();
		for (Project p : projects) {
			if (currentMainProject.getTechnicalLabel().equalsIgnoreCase(refProjectName)) {
				continue;
			}
			if (!p.getTechnicalLabel().equalsIgnoreCase(refProjectName)) {
				continue;
			}
			int refType = getProjectRepositoryType(p);
			if (mainType != refType) {
				continue;
			}
			if (StringUtils.isNotEmpty(refBranchName)) {
				// The branch lookup runs through OverTimePopupDialogTask with the waiting progress
				// job turned off. A missing repository service yields a null list, which counts as
				// no match.
				OverTimePopupDialogTask<List<String>> overTimePopupDialogTask = new OverTimePopupDialogTask<List<String>>() {

					@Override
					public List<String> run() throws Throwable {
						IRepositoryService repositoryService = (IRepositoryService) GlobalServiceRegister.getDefault()
								.getService(IRepositoryService.class);
						if (repositoryService != null) {
							return repositoryService.getProjectBranch(p, false);
						}
						return null;
					}
				};
				overTimePopupDialogTask.setNeedWaitingProgressJob(false);
				try {
					List<String> allBranch = overTimePopupDialogTask.runTask();

					if (allBranch != null) {
						valid = allBranch.contains(refBranchName);
						return valid;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		return valid;
	}

	// git ==1
	private int getProjectRepositoryType(Project project) {
		// Any unavailable plugin or service, or a local project, yields 0, so two such projects
		// are treated as the same type.
		if (project == null || !PluginChecker.isRemoteProviderPluginLoaded()) {
			return 0;

		}

		try {
			GlobalServiceRegister gsr = GlobalServiceRegister.getDefault();
			if (project.isLocal() || !gsr.isServiceRegistered(IGITProviderService.class)) {
				return 0;
			}
			IGITProviderService gitProviderService = (IGITProviderService) GlobalServiceRegister.getDefault()
					.getService(IGITProviderService.class);
			if (gitProviderService == null) {
				return 0;
			}
			if (gitProviderService.isGITProject(project)) {
				return 1;
			}

		} catch (PersistenceException ex) {
			ExceptionHandler.process(ex);
		}
		return 0;
	}

	/**
	 * Parses "NAME/branch|NAME2/branch2". Entries are split on the pipe and each is split once on
	 * its first slash, so "proj/feature/x" maps PROJ to "feature/x". Keys are upper-cased, entries
	 * without a slash or with an empty name are skipped, and for a repeated name the first entry
	 * wins.
	 */
	private Map<String, String> convertReferences() {
		Map<String, String> refsMap = new HashMap<>();

		AddReferenceCommand command = this.getServerCommand();
		String refs = command.getReferences();
		if (StringUtils.isNotEmpty(refs)) {
			String[] refsSplit = refs.split("\\|"); //$NON-NLS-1$
			for (String current : refsSplit) {
				String[] refParams = current.split("/", 2); //$NON-NLS-1$
				String key = refParams[0];
				if (refParams.length == 2 && StringUtils.isNotEmpty(key) && !refsMap.containsKey(key.toUpperCase())) {
					refsMap.put(key.toUpperCase(), refParams[1]);
				}
			}
			return refsMap;
		} else {
			return refsMap;
		}
	}

	/**
	 * Keys are the referenced projects' technical labels as stored. The merge in execute replaces
	 * an entry only when a parsed, upper-cased key equals that label exactly.
	 */
	private Map<String, String> getCurrentReferencesMap() {
		Map<String, String> refsMap = new HashMap<>();

		List<ProjectReference> refProjects = ProjectManager.getInstance().getCurrentProject().getProjectReferenceList();
		for (ProjectReference pRef : refProjects) {
			refsMap.put(pRef.getReferencedProject().getTechnicalLabel(), pRef.getReferencedBranch());
		}
		return refsMap;
	}

}
