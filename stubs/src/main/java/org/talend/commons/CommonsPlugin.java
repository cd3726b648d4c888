// Stand-in for the host studio's org.talend.commons.CommonsPlugin (runtime flags of the commons plug-in).
package org.talend.commons;

/**
 * Runtime flags. The command line runs headless on its own repository; debug mode is on when the JVM is started with
 * <code>-Dtalend.debug=true</code>.
 */
public class CommonsPlugin {

    private static boolean sameProjectLogonCommline;

    private static boolean esbMicroservice;

    public static boolean isUseCommandLineRepository() {
        return true;
    }

    public static boolean isHeadless() {
        return true;
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("talend.debug"); //$NON-NLS-1$
    }

    public static void setSameProjectLogonCommline(boolean sameProjectLogon) {
        sameProjectLogonCommline = sameProjectLogon;
    }

    public static void setESBMicorservice(boolean esb) {
        esbMicroservice = esb;
    }
}
