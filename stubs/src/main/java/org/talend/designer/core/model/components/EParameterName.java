// Stand-in for the host studio's org.talend.designer.core.model.components.EParameterName (names of job parameters).
package org.talend.designer.core.model.components;

/**
 * Names of the parameters of a job's settings.
 */
public enum EParameterName {
    IMPLICITCONTEXT_USE_PROJECT_SETTINGS,
    STATANDLOG_USE_PROJECT_SETTINGS;

    /**
     * @return the name the parameter has in a job's parameter list
     */
    public String getName() {
        return name();
    }
}
