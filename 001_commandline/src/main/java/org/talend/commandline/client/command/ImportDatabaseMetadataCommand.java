/*
 * Holds the path of a file describing database connections and writes it as a command line with
 * that path as the only argument.
 */
package org.talend.commandline.client.command;

/**
 * Imports database connections described in a file.
 */
public class ImportDatabaseMetadataCommand extends JavaServerCommand {

    private final String databaseMetadataFilePath;

    public ImportDatabaseMetadataCommand(String databaseMetadataFilePath) {
        this.databaseMetadataFilePath = databaseMetadataFilePath;
    }

    public String getDatabaseMetadataFilePath() {
        return this.databaseMetadataFilePath;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // A null path writes the command name alone. An empty path is written as an empty quoted
        // word, because argument, unlike option, does not skip empty values.
        return new CommandLineWriter(CommandLineNames.IMPORT_DATABASE_METADATA, hidePasswords)
                .argument(databaseMetadataFilePath).toString();
    }
}
