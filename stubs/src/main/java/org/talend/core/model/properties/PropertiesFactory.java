// Stand-in for the host studio's org.talend.core.model.properties.PropertiesFactory (factory of the repository model, EMF).
package org.talend.core.model.properties;

import org.talend.core.model.properties.impl.PropertiesFactoryImpl;

/**
 * Creates the objects of the repository model.
 */
public interface PropertiesFactory {

    /**
     * Made by a plain constructor, whereas the EMF-generated factory gets it from init() through
     * the package registry.
     */
    PropertiesFactory eINSTANCE = new PropertiesFactoryImpl();

    Project createProject();

    ProjectReference createProjectReference();

    Property createProperty();

    ProcessItem createProcessItem();

    JobletProcessItem createJobletProcessItem();

    JobDocumentationItem createJobDocumentationItem();

    JobletDocumentationItem createJobletDocumentationItem();

    DatabaseConnectionItem createDatabaseConnectionItem();

    DelimitedFileConnectionItem createDelimitedFileConnectionItem();

    RoutineItem createRoutineItem();

    SQLPatternItem createSQLPatternItem();

    FolderItem createFolderItem();

    Status createStatus();

    User createUser();

    StatAndLogsSettings createStatAndLogsSettings();

    ImplicitContextSettings createImplicitContextSettings();
}
