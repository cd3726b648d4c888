package org.talend.commandline.migrationcheck.command.model;

/**
 * A component a checked job uses that the studio does not have: a row of table MISSING_COMPONENT.
 */
public class MissingComponent {

    private int project_id;

    private int job_id;

    private String component_name;

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public void setComponent_name(String component_name) {
        this.component_name = component_name;
    }
}
