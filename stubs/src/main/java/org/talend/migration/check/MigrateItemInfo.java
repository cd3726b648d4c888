// Stand-in for the host studio's org.talend.migration.check.MigrateItemInfo (the check result of one item).
package org.talend.migration.check;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of table MIGRATE_ITEM_INFO: the declared fields are its columns (read by reflection), except those listed in
 * no_preserved_field.properties (id, problems).
 */
public class MigrateItemInfo {

    private int id;

    private int project_id;

    private String item_id;

    private String name;

    private String type;

    private String version;

    private String path;

    private String status;

    private List<Problem> problems = new ArrayList<Problem>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Problem> getProblems() {
        return problems;
    }
}
