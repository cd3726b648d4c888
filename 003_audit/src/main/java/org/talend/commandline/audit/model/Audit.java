package org.talend.commandline.audit.model;

/**
 * One audit run, mapped to the table "audit" (audit.hbm.xml, HQL entity Audit). The name is the audited project's
 * technical label followed by a 16-character date suffix.
 */
public class Audit {

    private Integer auditId;

    private String auditCreationTs;

    private String audit;

    public Audit() {
    }

    public Audit(String audit, String auditCreationTs) {
        this.audit = audit;
        this.auditCreationTs = auditCreationTs;
    }

    /**
     * Null until the audit is saved.
     */
    public Integer getAuditId() {
        return this.auditId;
    }
}
