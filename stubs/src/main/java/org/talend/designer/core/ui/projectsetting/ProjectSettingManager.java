// Stand-in for the host studio's org.talend.designer.core.ui.projectsetting.ProjectSettingManager (applies project settings to jobs).
package org.talend.designer.core.ui.projectsetting;

import java.util.Objects;

import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ImplicitContextSettings;
import org.talend.core.model.properties.StatAndLogsSettings;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;

/**
 * Copies the project's implicit context and stats and logs settings into a job's parameters.
 */
public class ProjectSettingManager {

    public static void reloadImplicitValuesFromProjectSettings(ParametersType processParameters, Project project) {
        ImplicitContextSettings settings = project.getEmfProject().getImplicitContextSettings();
        if (settings != null) {
            copyParameters(settings.getParameters(), processParameters);
        }
    }

    public static void reloadStatsAndLogFromProjectSettings(ParametersType processParameters, Project project) {
        StatAndLogsSettings settings = project.getEmfProject().getStatAndLogsSettings();
        if (settings != null) {
            copyParameters(settings.getParameters(), processParameters);
        }
    }

    /**
     * Each source parameter overwrites the target parameter of the same name and field, or is added as a copy.
     */
    private static void copyParameters(ParametersType source, ParametersType target) {
        if (source == null || target == null) {
            return;
        }
        for (ElementParameterType from : source.getElementParameter()) {
            ElementParameterType to = null;
            for (ElementParameterType candidate : target.getElementParameter()) {
                if (Objects.equals(candidate.getName(), from.getName())
                        && Objects.equals(candidate.getField(), from.getField())) {
                    to = candidate;
                    break;
                }
            }
            if (to == null) {
                to = TalendFileFactory.eINSTANCE.createElementParameterType();
                to.setName(from.getName());
                to.setField(from.getField());
                target.getElementParameter().add(to);
            }
            to.setValue(from.getValue());
            to.setContextMode(from.isContextMode());
        }
    }
}
