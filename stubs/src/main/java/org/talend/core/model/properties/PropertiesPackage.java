// Stand-in for the host studio's org.talend.core.model.properties.PropertiesPackage (metadata of the repository model, EMF).
package org.talend.core.model.properties;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;

/**
 * The EMF package of the repository model, with the classes callers filter objects by. Each class has the model
 * interface as its instance class, so {@code EClass.isInstance} (and {@code EcoreUtil.getObjectsByType}) recognise
 * the beans.
 */
public final class PropertiesPackage {

    public static final String eNS_URI = "urn:repository:properties"; //$NON-NLS-1$

    public static final PropertiesPackage eINSTANCE = new PropertiesPackage();

    private final EPackage ePackage;

    private final EClass executionServer;

    private final EClass executionVirtualServer;

    private PropertiesPackage() {
        ePackage = EcoreFactory.eINSTANCE.createEPackage();
        ePackage.setName("properties"); //$NON-NLS-1$
        ePackage.setNsPrefix("properties"); //$NON-NLS-1$
        ePackage.setNsURI(eNS_URI);
        executionServer = createEClass("ExecutionServer", ExecutionServer.class); //$NON-NLS-1$
        executionVirtualServer = createEClass("ExecutionVirtualServer", ExecutionVirtualServer.class); //$NON-NLS-1$
    }

    private EClass createEClass(String name, Class<?> instanceClass) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setInstanceClass(instanceClass);
        ePackage.getEClassifiers().add(eClass);
        return eClass;
    }

    public EClass getExecutionServer() {
        return executionServer;
    }

    public EClass getExecutionVirtualServer() {
        return executionVirtualServer;
    }
}
