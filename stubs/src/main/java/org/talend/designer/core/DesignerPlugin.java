// Stand-in for the host studio's org.talend.designer.core.DesignerPlugin (designer plug-in accessor).
package org.talend.designer.core;

import org.talend.core.GlobalServiceRegister;
import org.talend.designer.codegen.ICodeGeneratorService;

/**
 * The designer plug-in: gives the code generator service registered with the host.
 */
public class DesignerPlugin {

    private static final DesignerPlugin PLUGIN = new DesignerPlugin();

    public static DesignerPlugin getDefault() {
        return PLUGIN;
    }

    public ICodeGeneratorService getCodeGeneratorService() {
        return (ICodeGeneratorService) GlobalServiceRegister.getDefault().getService(ICodeGeneratorService.class);
    }
}
