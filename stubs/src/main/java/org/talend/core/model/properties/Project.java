// Stand-in for the host studio's org.talend.core.model.properties.Project (project of the repository, EMF model).
package org.talend.core.model.properties;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The stored description of a project: labels, type, references, statuses and project settings.
 */
public interface Project extends EObject {

    String getLabel();

    void setLabel(String value);

    String getTechnicalLabel();

    void setTechnicalLabel(String value);

    String getDescription();

    void setDescription(String value);

    String getLanguage();

    void setLanguage(String value);

    String getType();

    void setType(String value);

    String getUrl();

    void setUrl(String value);

    String getProductVersion();

    void setProductVersion(String value);

    boolean isLocal();

    void setLocal(boolean value);

    User getAuthor();

    void setAuthor(User value);

    EList<ProjectReference> getReferencedProjects();

    EList<Status> getTechnicalStatus();

    EList<Status> getDocumentationStatus();

    StatAndLogsSettings getStatAndLogsSettings();

    void setStatAndLogsSettings(StatAndLogsSettings value);

    ImplicitContextSettings getImplicitContextSettings();

    void setImplicitContextSettings(ImplicitContextSettings value);
}
