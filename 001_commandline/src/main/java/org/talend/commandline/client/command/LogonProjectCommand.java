/*
 * Describes a project logon as an immutable set of values: the constructor fixes the project
 * label, user credentials, branch and two switches, the getters hand them to whoever runs the
 * command, and writeToString turns them back into one command line. No field can change after
 * construction.
 */
package org.talend.commandline.client.command;

/**
 * Logs on a project, given by its technical label.
 */
public class LogonProjectCommand extends JavaServerCommand {

    private final String projectTechnicalLabel;

    private final String userLogin;

    private final String userPassword;

    private final boolean generateTemplates;

    private final String branchSelection;

    private final boolean readOnly;

    /**
     * Stores each argument exactly as passed; nothing is checked here, so null labels, logins or
     * branches are kept as null.
     */
    public LogonProjectCommand(String projectTechnicalLabel, String userLogin, String userPassword,
            boolean generateTemplates, String branchSelection, boolean readOnly) {
        this.projectTechnicalLabel = projectTechnicalLabel;
        this.userLogin = userLogin;
        this.userPassword = userPassword;
        this.generateTemplates = generateTemplates;
        this.branchSelection = branchSelection;
        this.readOnly = readOnly;
    }

    public String getProjectTechnicalLabel() {
        return this.projectTechnicalLabel;
    }

    public String getUserLogin() {
        return this.userLogin;
    }

    public String getUserPassword() {
        return this.userPassword;
    }

    public boolean isGenerateTemplates() {
        return this.generateTemplates;
    }

    public String getBranchSelection() {
        return this.branchSelection;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // The password is the only value sent through password(), and hidePasswords is handed to
        // the writer. The two booleans go through flag(), and every other value goes through
        // option().
        return new CommandLineWriter(CommandLineNames.LOGON_PROJECT, hidePasswords)
                .option(CommandLineNames.PROJECT_NAME, projectTechnicalLabel).option(CommandLineNames.USER_LOGIN, userLogin)
                .password(CommandLineNames.USER_PASSWORD, userPassword)
                .flag(CommandLineNames.GENERATE_TEMPLATES, generateTemplates)
                .option(CommandLineNames.BRANCH, branchSelection).flag(CommandLineNames.READ_ONLY, readOnly).toString();
    }
}
