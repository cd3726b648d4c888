/*
 * Holds the path of a file describing delimited file metadata and writes it as a command line with
 * that path as the single argument.
 */
package org.talend.commandline.client.command;

/**
 * Imports delimited file metadata described in a file.
 */
public class ImportDelimitedMetadataCommand extends JavaServerCommand {

    private final String delimitedMetadataFilePath;

    public ImportDelimitedMetadataCommand(String delimitedMetadataFilePath) {
        this.delimitedMetadataFilePath = delimitedMetadataFilePath;
    }

    public String getDelimitedMetadataFilePath() {
        return this.delimitedMetadataFilePath;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // Paths with spaces come out quoted: for example, my file.csv is written as "my file.csv".
        // A null path writes the command name alone.
        return new CommandLineWriter(CommandLineNames.IMPORT_DELIMITED_METADATA, hidePasswords)
                .argument(delimitedMetadataFilePath).toString();
    }
}
