// Stand-in for the host studio's org.talend.core.services.ICoreTisService (licence, updates and subscription features).
package org.talend.core.services;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;

public interface ICoreTisService extends IService {

    /**
     * @return the registered service, or null
     */
    static ICoreTisService get() {
        return (ICoreTisService) GlobalServiceRegister.getDefault().getService(ICoreTisService.class);
    }

    boolean isLicenseExpired();

    boolean isTheSameType(String user, String password, String adminUrl);

    boolean needUpdate(String user, String password, String adminUrl);

    void downLoadAndInstallUpdates(String user, String password, String adminUrl);

    File getLicenseFile();

    String generateSignerSessionId();

    void exportAsCWM(URI itemResourceUri, String destDir);
}
