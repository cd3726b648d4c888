// Stand-in for the host studio's org.talend.core.model.repository.ERepositoryObjectType (the kinds of repository
// objects).
package org.talend.core.model.repository;

import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.DelimitedFileConnectionItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobDocumentationItem;
import org.talend.core.model.properties.JobletDocumentationItem;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.SQLPatternItem;

/**
 * The kinds of repository objects. Each item kind has a folder of its own in a project (relative path); kinds without
 * a folder are tree nodes only.
 */
public enum ERepositoryObjectType {
    PROCESS("process", false), //$NON-NLS-1$
    PROCESS_STORM("process_storm", false), //$NON-NLS-1$
    PROCESS_MR("process_mr", false), //$NON-NLS-1$
    JOBLET("joblets", false), //$NON-NLS-1$
    TEST_CONTAINER("testcases", false), //$NON-NLS-1$
    ROUTINES("code/routines", false), //$NON-NLS-1$
    SNIPPETS("code/snippets", false), //$NON-NLS-1$
    SQLPATTERNS("sqlPatterns", false), //$NON-NLS-1$
    METADATA_CONNECTIONS("metadata/connections", false), //$NON-NLS-1$
    METADATA_FILE_DELIMITED("metadata/fileDelimited", false), //$NON-NLS-1$
    JOB_DOC("documentations/jobs", false), //$NON-NLS-1$
    JOBLET_DOC("documentations/joblets", false), //$NON-NLS-1$
    TDQ_RULES_PARSER("TDQ_Libraries/Rules/Parser", true), //$NON-NLS-1$
    TDQ_RULES_SQL("TDQ_Libraries/Rules/SQL", true), //$NON-NLS-1$
    TDQ_RULES_MATCHER("TDQ_Libraries/Rules/Matcher", true), //$NON-NLS-1$
    FOLDER(null, false),
    CODE(null, false),
    RECYCLE_BIN(null, false);

    private final String folderName;

    private final boolean dqItemType;

    ERepositoryObjectType(String folderName, boolean dqItemType) {
        this.folderName = folderName;
        this.dqItemType = dqItemType;
    }

    /**
     * The type string of this kind (its constant name).
     */
    public String getType() {
        return name();
    }

    /**
     * Whether objects of this kind are items kept in a folder of the project.
     */
    public boolean isResourceItem() {
        return folderName != null;
    }

    public boolean isDIItemType() {
        return !dqItemType;
    }

    public boolean isDQItemType() {
        return dqItemType;
    }

    /**
     * The folder of this kind, relative to the project folder; null for a kind that is not kept in files.
     */
    public static String getFolderName(ERepositoryObjectType type) {
        return type.folderName;
    }

    /**
     * The kind whose type string is the given one (ignoring case), or null.
     */
    public static ERepositoryObjectType getType(String type) {
        for (ERepositoryObjectType value : values()) {
            if (value.getType().equalsIgnoreCase(type)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The kind of an item, from its model class; null for null or an item of no known kind.
     */
    public static ERepositoryObjectType getItemType(Item item) {
        if (item instanceof ProcessItem) {
            return PROCESS;
        } else if (item instanceof JobletProcessItem) {
            return JOBLET;
        } else if (item instanceof RoutineItem) {
            return ROUTINES;
        } else if (item instanceof SQLPatternItem) {
            return SQLPATTERNS;
        } else if (item instanceof JobDocumentationItem) {
            return JOB_DOC;
        } else if (item instanceof JobletDocumentationItem) {
            return JOBLET_DOC;
        } else if (item instanceof DatabaseConnectionItem) {
            return METADATA_CONNECTIONS;
        } else if (item instanceof DelimitedFileConnectionItem) {
            return METADATA_FILE_DELIMITED;
        } else if (item instanceof FolderItem) {
            return FOLDER;
        }
        return null;
    }

    public static ERepositoryObjectType[] getAllTypesOfProcess() {
        return new ERepositoryObjectType[] { PROCESS, PROCESS_STORM, PROCESS_MR };
    }
}
