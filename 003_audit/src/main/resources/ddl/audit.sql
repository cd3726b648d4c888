-- Tables of the audit database, created by HibernateUtils.createTables when the "audit" table is missing.
-- Table names are quoted lower case: the audit code looks them up by these exact names.
-- One statement per ';' (no ';' inside a statement); lines starting with the comment characters are dropped.
CREATE TABLE "audit" (
    AUDIT_ID INTEGER NOT NULL PRIMARY KEY,
    AUDIT_CREATION_TS VARCHAR(64),
    AUDIT VARCHAR(255)
);
CREATE TABLE "project" (
    AUDIT_ID INTEGER NOT NULL PRIMARY KEY,
    LABEL VARCHAR(255),
    TECHNICAL_LABEL VARCHAR(255),
    DESCRIPTION VARCHAR(1024)
);
-- one row per audited repository item (jobs and the other item types of the project)
CREATE TABLE "job" (
    AUDIT_ID INTEGER NOT NULL,
    JOB_ID INTEGER NOT NULL,
    ITEM_TYPE VARCHAR(255),
    NAME VARCHAR(255),
    VERSION VARCHAR(64),
    STATUS VARCHAR(255),
    PATH VARCHAR(1024),
    COMPONENT_COUNT INTEGER,
    COMPLEX_COUNT INTEGER,
    PRIMARY KEY (AUDIT_ID, JOB_ID)
);
-- one row per component of an audited job; COMPLEX is 1 for a component listed in complexComponents.properties
CREATE TABLE "component" (
    AUDIT_ID INTEGER NOT NULL,
    JOB_ID INTEGER NOT NULL,
    NAME VARCHAR(255),
    COMPLEX INTEGER
);
