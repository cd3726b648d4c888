// Stand-in for the host studio's org.talend.core.model.process.IServerConfiguration (address of a remote server).
package org.talend.core.model.process;

/**
 * A named server address.
 */
public interface IServerConfiguration {

    String getName();

    String getHost();

    int getPort();
}
