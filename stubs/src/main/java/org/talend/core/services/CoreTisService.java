// Stand-in for the host studio's subscription service: there is no valid licence, no update site and no signing.
package org.talend.core.services;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;

/**
 * Reports no valid licence: the licence counts as expired, of another type; updates can't be looked for without the
 * administration server; nothing is signed and the licensed exports are refused.
 */
public class CoreTisService implements ICoreTisService {

    @Override
    public boolean isLicenseExpired() {
        return true;
    }

    @Override
    public boolean isTheSameType(String user, String password, String adminUrl) {
        return false;
    }

    @Override
    public boolean needUpdate(String user, String password, String adminUrl) {
        // the update site is asked through the administration server, which this host has not
        throw new IllegalStateException("Cannot connect to the administration server " + adminUrl //$NON-NLS-1$
                + ": no administration server is available to this installation"); //$NON-NLS-1$
    }

    @Override
    public void downLoadAndInstallUpdates(String user, String password, String adminUrl) {
        throw new IllegalStateException("No update site is available"); //$NON-NLS-1$
    }

    /**
     * @return the file "license" of the workspace
     */
    @Override
    public File getLicenseFile() {
        return ResourcesPlugin.getWorkspace().getRoot().getLocation().append("license").toFile(); //$NON-NLS-1$
    }

    /**
     * @return null: without a licence there is no signing session
     */
    @Override
    public String generateSignerSessionId() {
        return null;
    }

    @Override
    public void exportAsCWM(URI itemResourceUri, String destDir) {
        throw new IllegalStateException("Export as CWM needs a valid licence"); //$NON-NLS-1$
    }
}
