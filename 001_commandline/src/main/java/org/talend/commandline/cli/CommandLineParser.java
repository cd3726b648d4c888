/*
 * Wraps a commons-cli2 Parser for one Mode: init looks up that mode's group builder, builds the
 * option group, and attaches it to a help formatter and to the parser. parse returns the
 * CommandLine without storing it, so the caller must hand it to setCommandLine before any
 * accessor, since every accessor reads that stored field. Accessors resolve an option either from
 * the shared CommandLineParserUtil options set or by id and name through CommandLineRegister. They
 * then return the raw string, a parsed integer, a list of values, or whether the option is
 * present.
 */
package org.talend.commandline.cli;

import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Group;
import org.apache.commons.cli2.Option;
import org.apache.commons.cli2.OptionException;
import org.apache.commons.cli2.commandline.Parser;
import org.apache.commons.cli2.util.HelpFormatter;
import org.talend.commandline.mode.Mode;

public class CommandLineParser  {

    private Parser parser;
    
    private TalendHelpFormatter helpFormatter;
    
    /**
     * Set only by setCommandLine; while it is null, every accessor below throws
     * NullPointerException.
     */
    private CommandLine commandLine;
    
    private Mode mode;
    private Group mainGroup;
    
    public CommandLineParser(Mode mode) {
        this.mode = mode;
    }

    /**
     * Must run before parse or showHelp, as the parser and formatter stay null until then; a mode
     * with no registered builder makes the map lookup return null and the reCreate call throw.
     */
    public void init(PrintWriter printWriter) {
        TalendGroupBuilder talendGroupBuilder = CommandLineParserUtil.getInstance().getMode2GroupBuilder().get(mode);
        // The same group is given to the parser and the formatter, so help lists exactly the
        // options the parser accepts.
        mainGroup = talendGroupBuilder.reCreate(true);
        initHelpFormatter(printWriter);
        initParser();
    }
    
    private void initParser() {
        parser = new Parser();
        parser.setGroup(mainGroup);
        parser.setHelpFormatter(helpFormatter);
    }

    /**
     * The writer given here is only the first one; each showHelp call replaces it.
     */
    private void initHelpFormatter(PrintWriter printWriter) {
        helpFormatter = new TalendHelpFormatter();
        helpFormatter.setDefaultHeader();
        helpFormatter.setDefaultFooter();
        helpFormatter.setDefaultDisplaySettings();
        helpFormatter.setPrintWriter(printWriter);
    }
    
    public void showHelp(PrintWriter printWriter) {
        // The writer set here stays on the formatter for later prints, and the group is set again
        // each time.
        helpFormatter.setPrintWriter(printWriter);
        helpFormatter.setGroup(mainGroup);
        helpFormatter.print();
    }
    
    public void showHelp(PrintWriter printWriter, OptionException optionException){
        // The exception is attached only for this print and cleared afterwards, so later plain
        // showHelp calls do not repeat it.
        helpFormatter.setException(optionException);
        showHelp(printWriter);
        helpFormatter.setException(null);
    }
    
    /**
     * The result is not kept; pass it to setCommandLine before calling any accessor.
     */
    public CommandLine parse(String[] args) throws OptionException {
        return parser.parse(args);
    }
    
    public HelpFormatter getHelpFormatter() {
        return this.helpFormatter;
    }
    
    public void setCommandLine(CommandLine commandLine) {
        this.commandLine = commandLine;
    }
    
    public String getRepositoryUserLoginValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.repositoryUserLoginOption);
    }

    public String getRepositoryUserPasswordValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.repositoryUserPasswordOption);
    }

    public String getRepositoryProjectNameValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.repositoryProjectNameOption);
    }

    public String getInterpreterValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.interpreterOption);
    }

    public String getDestDirValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.destDirOption);
    }

    public String getArchiveFilenameValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.archiveFilenameOption);
    }

    public String getJobContextValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.jobContextOption);
    }
    
    public String getLog4jLevelValue(){
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.jobAddLog4jLevel);
    }
    
    public boolean hasJobApplyContextToChildrenOption() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.jobApplyContextToChildrenOption);
    }

    public boolean hasJobAddStatisticsCodeOption() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.jobAddStatisticsCodeOption);
    }
    
    public boolean hasExportJobToOSGIOption() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.exportToOSGI);
    }

    public boolean hasJobAddAntScriptOption() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.jobAddAntScriptOption);
    }

    public boolean hasJobAddMavenScriptOption() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.jobAddMavenScriptOption);
    }
    
    public boolean hasFixLatestVersionOption(){
    	return commandLine.hasOption(CommandLineParserUtil.getInstance().options.fixLatestVersionOption);
    }
    
    public boolean hasDependenciesOption(){
    	return commandLine.hasOption(CommandLineParserUtil.getInstance().options.dependenciesOption);
    }
    
    public List<String> getJobContextParamValue() {
        // Unchecked cast of every value given for the option, so a repeatable context parameter
        // yields one entry per occurrence.
        return (List<String>) commandLine.getValues(CommandLineParserUtil.getInstance().options.jobContextParamOption);
    }
    
    public String getJobResultDestDirValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.jobResultDestDirOption);
    }

    public String getJobVersionValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.jobVersionOption);
    }
    
    public int getServerPort() {
        String value = (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.serverPortOption);
        // parseInt accepts only decimal text; anything else, or a null value, throws
        // NumberFormatException.
        return Integer.parseInt(value);
    }

    public Integer getJobTimeout() {
        String value = (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.jobTimeoutOption);
        if(value == null){
        	return null;
        }
        // Unlike getServerPort, decode reads hex and leading-zero octal: "0x10" gives 16 and "010"
        // gives 8, while an absent option gives null rather than an exception.
        return Integer.decode(value);
    }
    
    public boolean isForceStopServer() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.forceStopServerOption);
    }

    public boolean hasItemFilterOption() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.itemFilterOption);
    }
    
    public String getItemFilterValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.itemFilterOption);
    }
    
    public boolean hasGenerateTemplatesOption() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.generateTemplatesOption);
    }

    public boolean hasRepositoryReadonlyOption() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.repositoryReadOnly);
    }

    public String getRemotePathValue() {
        return (String)commandLine.getValue(CommandLineParserUtil.getInstance().options.remotePathArgument);
    }
    
    public boolean isWithMetadata() {
        return commandLine.hasOption(CommandLineParserUtil.getInstance().options.withMetadataOption);
       }
    
    public String getBranchSelection() {
    	return (String) commandLine.getValue(CommandLineParserUtil.getInstance().options.branchSelectionOption);
	}
    
    public String getStringValue(int id,String optionName){
    	// The option comes from CommandLineRegister by the given id and name instead of the fixed
    	// options set.
    	return (String) commandLine.getValue(CommandLineRegister.getInstance().findOption(id,optionName));
    }
    
    public int getIntValue(int id,String optionName){
    	String value = (String) commandLine.getValue(CommandLineRegister.getInstance().findOption(id,optionName));
    	// Same decimal-only parsing as getServerPort.
    	return Integer.parseInt(value);
    }
    
    public List<String> getStringValues(int id,String optionName){
    	return (List<String>) commandLine.getValues(CommandLineRegister.getInstance().findOption(id,optionName));
    }
    
    public boolean hasOption(int id,String optionName){
    	return commandLine.hasOption(CommandLineRegister.getInstance().findOption(id,optionName));
    }
    
    public String getStringValue(Option option){
    	// Reads the given option directly, without any lookup.
    	return (String) commandLine.getValue(option);
    }
    
    public int getIntValue(Option option){
    	String value = (String) commandLine.getValue(option);
    	return Integer.parseInt(value);
    }
    
    public boolean hasUseSSLOption(int id,String optionName){
    	// Same lookup and presence test as hasOption with the same id and name.
    	return commandLine.hasOption(CommandLineRegister.getInstance().findOption(id,optionName));
    }
    
    public boolean hasPassBase64Option(){
    	// Presence-only flag read from the shared options set.
    	return commandLine.hasOption(CommandLineParserUtil.getInstance().options.passBase64Option);
    }
}
