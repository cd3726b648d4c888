// Stand-in for the host studio's org.talend.designer.core.model.utils.emf.talendfile.impl.TalendFileFactoryImpl
// (the job design model's factory and beans).
package org.talend.designer.core.model.utils.emf.talendfile.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.talend.designer.core.model.utils.emf.talendfile.ContextParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.ContextType;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.designer.core.model.utils.emf.talendfile.ParametersType;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;

/**
 * Creates the job design beans (plain EObjects holding their values and lists).
 */
public class TalendFileFactoryImpl implements TalendFileFactory {

    public ProcessType createProcessType() {
        return new ProcessTypeImpl();
    }

    public NodeType createNodeType() {
        return new NodeTypeImpl();
    }

    public ContextType createContextType() {
        return new ContextTypeImpl();
    }

    public ContextParameterType createContextParameterType() {
        return new ContextParameterTypeImpl();
    }

    public ElementParameterType createElementParameterType() {
        return new ElementParameterTypeImpl();
    }

    public ParametersType createParametersType() {
        return new ParametersTypeImpl();
    }

    /**
     * The setters of these beans only store the value, whereas EMF-generated setters also send a
     * change notification to any adapters attached to the object, so adapters added to these beans
     * are never told of changes.
     */
    static class ProcessTypeImpl extends MinimalEObjectImpl.Container implements ProcessType {

        private String defaultContext;

        private String jobType;

        private final EList<ContextType> context = new BasicEList<ContextType>();

        private final EList<NodeType> node = new BasicEList<NodeType>();

        private ParametersType parameters;

        public String getDefaultContext() {
            return defaultContext;
        }

        public void setDefaultContext(String value) {
            defaultContext = value;
        }

        public String getJobType() {
            return jobType;
        }

        public void setJobType(String value) {
            jobType = value;
        }

        public EList<ContextType> getContext() {
            return context;
        }

        public EList<NodeType> getNode() {
            return node;
        }

        public ParametersType getParameters() {
            return parameters;
        }

        public void setParameters(ParametersType value) {
            parameters = value;
        }
    }

    static class NodeTypeImpl extends MinimalEObjectImpl.Container implements NodeType {

        private String componentName;

        private final EList<ElementParameterType> elementParameter = new BasicEList<ElementParameterType>();

        public String getComponentName() {
            return componentName;
        }

        public void setComponentName(String value) {
            componentName = value;
        }

        public EList<ElementParameterType> getElementParameter() {
            return elementParameter;
        }
    }

    static class ContextTypeImpl extends MinimalEObjectImpl.Container implements ContextType {

        private String name;

        private final EList<ContextParameterType> contextParameter = new BasicEList<ContextParameterType>();

        public String getName() {
            return name;
        }

        public void setName(String value) {
            name = value;
        }

        public EList<ContextParameterType> getContextParameter() {
            return contextParameter;
        }
    }

    static class ContextParameterTypeImpl extends MinimalEObjectImpl.Container implements ContextParameterType {

        private String name;

        private String type;

        private String value;

        public String getName() {
            return name;
        }

        public void setName(String newName) {
            name = newName;
        }

        public String getType() {
            return type;
        }

        public void setType(String newType) {
            type = newType;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String newValue) {
            value = newValue;
        }
    }

    static class ElementParameterTypeImpl extends MinimalEObjectImpl.Container implements ElementParameterType {

        private String name;

        private String field;

        private String value;

        private boolean contextMode;

        public String getName() {
            return name;
        }

        public void setName(String newName) {
            name = newName;
        }

        public String getField() {
            return field;
        }

        public void setField(String newField) {
            field = newField;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String newValue) {
            value = newValue;
        }

        public boolean isContextMode() {
            return contextMode;
        }

        public void setContextMode(boolean newContextMode) {
            contextMode = newContextMode;
        }
    }

    static class ParametersTypeImpl extends MinimalEObjectImpl.Container implements ParametersType {

        private final EList<ElementParameterType> elementParameter = new BasicEList<ElementParameterType>();

        public EList<ElementParameterType> getElementParameter() {
            return elementParameter;
        }
    }
}
