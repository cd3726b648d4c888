package org.talend.commandline.util;

import org.talend.core.model.general.ConnectionBean;

/**
 * The helper class can help to create a bean related to the connection
 * 
 */
public final class ConnectionbeanHelper {

    private ConnectionbeanHelper() {

    }

    /**
     * Every bean starts incomplete. Each factory below marks it complete only after setting its
     * repository id.
     */
    private static ConnectionBean getCommonConnectionBean() {

        ConnectionBean connectionBean = new ConnectionBean();
        connectionBean.setComplete(false);
        return connectionBean;
    }
    
    public static ConnectionBean getLocalConnectionBean() {
        ConnectionBean connectionBean = getCommonConnectionBean();
        connectionBean.setRepositoryId("local"); //$NON-NLS-1$
        connectionBean.setComplete(true);
        return connectionBean;
    }
    
    /**
     * The administrator URL is stored in the dynamic fields under "url", as the JSON reader in
     * GenerateConnectionUtil also does for remote connections.
     */
    public static ConnectionBean getRemoteConnectionBean(String administratorUrlValue) {
        ConnectionBean connectionBean = getCommonConnectionBean();
        connectionBean.setRepositoryId("remote");//$NON-NLS-1$
        connectionBean.getDynamicFields().put("url", administratorUrlValue); //$NON-NLS-1$
        connectionBean.setComplete(true);
        return connectionBean;
    }

    
}
