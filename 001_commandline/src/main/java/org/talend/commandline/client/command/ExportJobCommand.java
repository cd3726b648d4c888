/*
 * Holds the settings for exporting one job as an archive and writes them as a command line. The
 * job name comes first as a bare argument, then the value options, then five boolean switches,
 * each written only when true. Every field is set once in the constructor and read back through
 * getters.
 */
package org.talend.commandline.client.command;

/**
 * Exports one job as an archive.
 */
public class ExportJobCommand extends JavaServerCommand {

    private final String destDir;

    /**
     * Written as its own option, separate from destDir. Either may be null, and is then left out
     * of the line.
     */
    private final String archiveFileName;

    private final String jobName;

    private final String jobContext;

    private final String jobVersion;

    private final String log4jLevel;

    private final boolean applyContextToChildren;

    private final boolean addStatisticsCode;

    private final boolean exportToOSGI;

    /**
     * The Ant and Maven script flags are independent, so both are written on the same line when
     * both are true.
     */
    private final boolean addAntScript;

    private final boolean addMavenScript;

    public ExportJobCommand(String destDir, String archiveFileName, String jobName, String jobContext, String jobVersion,
            String log4jLevel, boolean applyContextToChildren, boolean addStatisticsCode, boolean exportToOSGI,
            boolean addAntScript, boolean addMavenScript) {
        this.destDir = destDir;
        this.archiveFileName = archiveFileName;
        this.jobName = jobName;
        this.jobContext = jobContext;
        this.jobVersion = jobVersion;
        this.log4jLevel = log4jLevel;
        this.applyContextToChildren = applyContextToChildren;
        this.addStatisticsCode = addStatisticsCode;
        this.exportToOSGI = exportToOSGI;
        this.addAntScript = addAntScript;
        this.addMavenScript = addMavenScript;
    }

    public String getDestDir() {
        return this.destDir;
    }

    public String getArchiveFileName() {
        return this.archiveFileName;
    }

    public String getJobName() {
        return this.jobName;
    }

    public String getJobContext() {
        return this.jobContext;
    }

    public String getJobVersion() {
        return this.jobVersion;
    }

    public String getLog4jLevel() {
        return this.log4jLevel;
    }

    public boolean isApplyContextToChildren() {
        return this.applyContextToChildren;
    }

    public boolean isAddStatisticsCode() {
        return this.addStatisticsCode;
    }

    public boolean isExportToOSGI() {
        return this.exportToOSGI;
    }

    public boolean isAddAntScript() {
        return this.addAntScript;
    }

    public boolean isAddMavenScript() {
        return this.addMavenScript;
    }

    @Override
    public String writeToString(boolean hidePasswords) {
        // With jobName Job1, destDir /tmp/out, addAntScript true and everything else null or
        // false, the line is the command name, Job1, the DEST_DIR option followed by /tmp/out,
        // then the Ant script flag alone. Neither value needs quoting since both are plain words.
        return new CommandLineWriter(CommandLineNames.EXPORT_JOB, hidePasswords).argument(jobName)
                .option(CommandLineNames.DEST_DIR, destDir).option(CommandLineNames.ARCHIVE_FILENAME, archiveFileName)
                .option(CommandLineNames.JOB_CONTEXT, jobContext).option(CommandLineNames.JOB_VERSION, jobVersion)
                .option(CommandLineNames.LOG4J_LEVEL, log4jLevel)
                .flag(CommandLineNames.JOB_APPLY_CONTEXT_TO_CHILDREN, applyContextToChildren)
                .flag(CommandLineNames.JOB_ADD_STATISTICS_CODE, addStatisticsCode)
                .flag(CommandLineNames.EXPORT_TO_OSGI, exportToOSGI).flag(CommandLineNames.ADD_ANT_SCRIPT, addAntScript)
                .flag(CommandLineNames.ADD_MAVEN_SCRIPT, addMavenScript).toString();
    }
}
