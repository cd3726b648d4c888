/*
 * Runs a migration check from the command line and stores its results in a database opened under
 * the data folder. After making sure the data folder exists, execute regenerates code, gathers
 * item results from every registered handler, then inserts one project row, one row per item and
 * one row per recognised problem. The project row's generated key becomes project_id on each item
 * and problem row, and each item's generated key becomes job_id on its problem rows. execute reads
 * the data path that setValues registers as a required option.
 */
package org.talend.commandline.migrationcheck.command;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.cli2.CommandLine;
import org.apache.commons.cli2.Option;
import org.talend.commandline.client.command.extension.MigrationCheckServerCommand;
import org.talend.commandline.command.CommandProcessor;
import org.talend.commandline.command.execute.AbstractExecuteCommand;
import org.talend.commandline.migrationcheck.command.model.CompilationError;
import org.talend.commandline.migrationcheck.command.model.MissingComponent;
import org.talend.commandline.migrationcheck.command.model.MissingJar;
import org.talend.commandline.migrationcheck.command.model.ProjectCheckInfo;
import org.talend.commandline.migrationcheck.command.typeHandler.MigrationCheckHandlerManager;
import org.talend.commandline.migrationcheck.datasource.DatabaseFactory;
import org.talend.commandline.migrationcheck.datasource.MigrationCheckSqlGenerator;
import org.talend.commons.CommonsPlugin;
import org.talend.commons.utils.VersionUtils;
import org.talend.commons.utils.time.TimeMeasure;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.User;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.migration.check.IMigrationCheckHandler;
import org.talend.migration.check.MigrateItemInfo;
import org.talend.migration.check.Problem;
import org.talend.repository.ProjectManager;

public class MigrationCheckCommand extends AbstractExecuteCommand {

    private static final String STATUS_SUCCESS = "SUCCESS";

    private static final String STATUS_FAILED = "FAILED";

    @Override
    public MigrationCheckServerCommand getServerCommand() {
        return (MigrationCheckServerCommand) super.getServerCommand();
    }

    @Override
    public void setValues(CommandLine commandLine, Option option) throws Exception {
        checkServerCommand();
        // With a null command line or option, nothing is set and no error is raised, so the data
        // path stays unset.
        if (commandLine == null || option == null) {
            return;
        }
        
        /* must parameter for migration */
        setOptionValue(commandLine, "DATA_PATH", true, true, new IllegalArgumentException("Must provide the data dir."));
      
    }

    @Override
    public Object execute() throws Exception {
        checkServerCommand();
        checkLogged();

        // Timing output and measurement are switched on only when the platform runs in debug mode.
        TimeMeasure.display = CommonsPlugin.isDebugMode();
        TimeMeasure.displaySteps = CommonsPlugin.isDebugMode();
        TimeMeasure.measureActive = CommonsPlugin.isDebugMode();
        TimeMeasure.begin("migration check");
        MigrationCheckServerCommand serverCommand = getServerCommand();
        String dataPath = serverCommand.getDataPath();
        File dataFolder = new File(dataPath);
        if (!dataFolder.exists()) {
        	dataFolder.mkdirs();
        }
        // mkdirs can fail without throwing, so this second test catches both a folder that could
        // not be created and a path that exists as a plain file.
        if (!dataFolder.exists() || !dataFolder.isDirectory()) {
            throw new FileNotFoundException("Folder " + dataPath + " not exist");
        }
        
        // The start time is taken before reinitialization and code generation, so the elapsed time
        // covers generation and all handler checks.
        Date start = new Date();
     
        // reinitialize and generate code before running the checks
        CommandProcessor cmdProcessor = new CommandProcessor();
        cmdProcessor.reInitialize();
        cmdProcessor.generateCode();
        
        DatabaseFactory dbFactory = DatabaseFactory.getInstance();
        Connection connection = null;
        Statement statement = null;
        try {
	        MigrationCheckSqlGenerator sqlGenerator = new MigrationCheckSqlGenerator();

	        List<MigrateItemInfo> checkMigration = new ArrayList<MigrateItemInfo>();
	        List<IMigrationCheckHandler> handlers = MigrationCheckHandlerManager.getHandlers();
	        // Results are concatenated in handler order, and a handler that returns null adds
	        // nothing.
	        for (IMigrationCheckHandler handler: handlers) {
	        	List<MigrateItemInfo> checkByHandler = handler.checkMigration();
	        	if (checkByHandler != null) {
	        		checkMigration.addAll(checkByHandler);
	        	}
	        }

	        // The end time is taken before the database is opened, so the elapsed value excludes
	        // the database writes.
	        Date end = new Date();
	        
	        dbFactory.createDBCon(dataPath);
	        connection = dbFactory.getConnection();
	        statement = dbFactory.getStatement();

	        Project project = ProjectManager.getInstance().getCurrentProject();

	        ProjectCheckInfo projectInfo = getProjectInfo(project);

	        // Locale.ENGLISH keeps any month or day names in the stored dates the same whatever
	        // the machine's default locale is.
	        SimpleDateFormat format = new SimpleDateFormat(MigrationCheckSqlGenerator.DATE_PATTERN,Locale.ENGLISH);
	        projectInfo.setStart(format.format(start));
	        projectInfo.setEnd(format.format(end));
	        projectInfo.setElapsed(end.getTime()-start.getTime());

	        statement.execute(sqlGenerator.addEntityQuery(projectInfo), Statement.RETURN_GENERATED_KEYS);
	        ResultSet generatedKeys = statement.getGeneratedKeys();
	        // The project key must be read back here because every item and problem row below
	        // refers to it.
	        if (generatedKeys.next()) {
	        	projectInfo.setProject_id(generatedKeys.getInt(1));
	        } else {
	            throw new SQLException("Project id can't be generated ");
	        }
	        
	        // Item and problem rows are written with auto-commit off, so they become visible only
	        // at the commit below, and a failure before then leaves them uncommitted.
	        connection.setAutoCommit(false);
	        for (MigrateItemInfo itemInfo : checkMigration) {
	        	itemInfo.setProject_id(projectInfo.getProject_id());
	        	// An item with no problems is SUCCESS. A single problem of any category, even one
	        	// the switch below ignores, makes it FAILED.
	        	if (itemInfo.getProblems().isEmpty()) {
	        		itemInfo.setStatus(STATUS_SUCCESS);
	        	} else {
	        		itemInfo.setStatus(STATUS_FAILED);
	        	}
	            statement.execute(sqlGenerator.addEntityQuery(itemInfo), Statement.RETURN_GENERATED_KEYS);

	            generatedKeys = statement.getGeneratedKeys();
	            // The item's key is needed before its problems are written, because it becomes
	            // their job_id.
	            if (generatedKeys.next()) {
	            	itemInfo.setId(generatedKeys.getInt(1));
	            } else {
	                throw new SQLException("MigrateItem id can't be generated ");
	            }
	            
	        	for (Problem problem : itemInfo.getProblems()) {
	        		// Each category writes to its own entity, with the problem text stored as the
	        		// component name, the error description or the jar name. Categories not listed
	        		// here are dropped.
	        		switch (problem.getCategory()) {
	        			case COMPONENT_MISSING:
	        				MissingComponent missingComponent = new MissingComponent();
	        				
	        				missingComponent.setProject_id(projectInfo.getProject_id());
	        				missingComponent.setJob_id(itemInfo.getId());
	        				missingComponent.setComponent_name(problem.getProblem());
	        				
	        				statement.execute(sqlGenerator.addEntityQuery(missingComponent));
	        				break;
	        			case COMPILATION_ERROR:
	        				CompilationError error = new CompilationError();
	        				
	        				error.setProject_id(projectInfo.getProject_id());
	        				error.setJob_id(itemInfo.getId());
	        				error.setDescription(problem.getProblem());
	        				
	        				statement.execute(sqlGenerator.addEntityQuery(error));
	        				break;
	        			case JAR_MISSING:
	        				MissingJar missingJar = new MissingJar();
	        				
	        				missingJar.setProject_id(projectInfo.getProject_id());
	        				missingJar.setJob_id(itemInfo.getId());
	        				missingJar.setJar_name(problem.getProblem());
	        				
	        				statement.execute(sqlGenerator.addEntityQuery(missingJar));
	        				break;
	        			default:
	        				break;
	        		}
	        	}
	        }
	        // A single commit covers all item and problem rows.
	        connection.commit();
        } catch (Exception e) {
        	// The exception is rethrown unchanged. The try block exists so that closeDBCon in
        	// finally runs on both success and failure.
        	throw e;
        } finally {
        	dbFactory.closeDBCon();
        }
        // The timer is ended only when every insert succeeded, because any exception leaves the
        // method before this line.
        TimeMeasure.end("migration check");

        return null;
    }
    
    /**
     * Builds the project record from the current project and the user held in the repository
     * context. A null EMF project type is stored as "DI". When no user is logged in, the migration
     * author falls back to the project author's login. The JDK version recorded is the one running
     * this check.
     */
    private ProjectCheckInfo getProjectInfo(Project project) {
    	Context ctx = CoreRuntimePlugin.getInstance().getContext();
        RepositoryContext context = (RepositoryContext) ctx.getProperty("repositoryContext");
        User currentAuthor = context.getUser();
    	
    	ProjectCheckInfo projectInfo = new ProjectCheckInfo();
    	projectInfo.setProject_label(project.getTechnicalLabel());
    	projectInfo.setProduct_version(project.getEmfProject().getProductVersion());
    	String type = project.getEmfProject().getType();
    	if (type == null) {
    		type = "DI";
    	}
    	projectInfo.setProject_type(type);
    	projectInfo.setAuthor(project.getAuthor().getLogin());
    	projectInfo.setDescription(project.getDescription());
    	projectInfo.setJdk_version(System.getProperty("java.version"));
    	projectInfo.setMigration_author(currentAuthor == null? project.getAuthor().getLogin() : currentAuthor.getLogin());
    	projectInfo.setVersion(VersionUtils.getTalendVersion());
    	
    	return projectInfo;
    }
}
