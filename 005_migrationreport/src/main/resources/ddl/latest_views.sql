-- View of the latest migration check of each given project for one product version (the version the
-- check ran with). Run by DatabaseFactory once per view, with %view_name% ("from_version" or
-- "to_version"), %version% (quoted literal) and %project_list% (('A','B')) replaced.
-- One statement per ";", comment lines start with "--".
CREATE OR REPLACE VIEW %view_name% AS
SELECT P.* FROM PROJECT_CHECK_INFO P
WHERE P.VERSION = %version% AND P.PROJECT_LABEL IN %project_list%
AND P.PROJECT_ID = (SELECT MAX(L.PROJECT_ID) FROM PROJECT_CHECK_INFO L
    WHERE L.VERSION = P.VERSION AND L.PROJECT_LABEL = P.PROJECT_LABEL);
