// Stand-in for the host studio's org.talend.commons.CommonsPlugin (runtime flags of the commons plug-in).
package org.talend.commons;

/**
 * Runtime flags. The command line runs headless on its own repository; debug mode is on when the JVM is started with
 * <code>-Dcommandline.debug=true</code>.
 */
public class CommonsPlugin {

    public static boolean isUseCommandLineRepository() {
        return true;
    }

    public static boolean isHeadless() {
        return true;
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("commandline.debug"); //$NON-NLS-1$
    }

    public static void setSameProjectLogonCommline(boolean sameProjectLogon) {
        // nothing here reads the flag
    }

    public static void setESBMicorservice(boolean esb) {
        // nothing here reads the flag
    }
}
