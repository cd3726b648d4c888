/*
 * Holds an administration URL and login credentials, and writes them as a command line with the
 * URL as bare argument.
 */
package org.talend.commandline.client.command;

/**
 * Initializes a remote repository through the administration server.
 */
public class InitRemoteCommand extends JavaServerCommand {

    private final String administratorUrl;

    private final String user;

    /**
     * Held as given; masking happens only when the command line is written.
     */
    private final String password;

    public InitRemoteCommand(String administratorUrl, String user, String password) {
        this.administratorUrl = administratorUrl;
        this.user = user;
        this.password = password;
    }

    public String getAdministratorUrl() {
        return this.administratorUrl;
    }

    public String getUser() {
        return this.user;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // With hidePasswords a non-empty password is written as ***, so toString, which always
        // passes true, never shows it. writeToString(false) gives the real value.
        return new CommandLineWriter(CommandLineNames.INIT_REMOTE, hidePasswords).argument(administratorUrl)
                .option(CommandLineNames.USER_LOGIN, user).password(CommandLineNames.USER_PASSWORD, password).toString();
    }
}
