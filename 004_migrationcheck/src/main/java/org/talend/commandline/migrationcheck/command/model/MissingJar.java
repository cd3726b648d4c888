package org.talend.commandline.migrationcheck.command.model;

/**
 * A library a checked item needs that is not installed: a row of table MISSING_JAR.
 */
public class MissingJar {

    private int project_id;

    private int job_id;

    private String jar_name;

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public void setJar_name(String jar_name) {
        this.jar_name = jar_name;
    }
}
