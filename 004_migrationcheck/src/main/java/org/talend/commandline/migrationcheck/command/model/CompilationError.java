package org.talend.commandline.migrationcheck.command.model;

/**
 * A compilation error of a checked item: a row of table COMPILATION_ERROR.
 */
public class CompilationError {

    private int project_id;

    private int job_id;

    private String description;

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
