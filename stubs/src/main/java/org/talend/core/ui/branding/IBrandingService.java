// Stand-in for the host studio's org.talend.core.ui.branding.IBrandingService (product branding).
package org.talend.core.ui.branding;

import org.talend.core.IService;

public interface IBrandingService extends IService {

    String getCorporationName();
}
