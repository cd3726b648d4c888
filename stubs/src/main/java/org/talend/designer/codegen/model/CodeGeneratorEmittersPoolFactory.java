// Stand-in for the host studio's org.talend.designer.codegen.model.CodeGeneratorEmittersPoolFactory (code generator readiness).
package org.talend.designer.codegen.model;

/**
 * Readiness of the code generator. The stand-in's generator needs no templates, so it is ready as soon as
 * initialization is asked for.
 */
public class CodeGeneratorEmittersPoolFactory {

    private static volatile boolean initializeStart;

    private static volatile boolean initialized;

    public static void initialize() {
        initializeStart = true;
        initialized = true;
    }

    public static boolean isInitializeStart() {
        return initializeStart;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
