// Stand-in for the host studio's org.talend.repository.remoteprovider.EncryptionHelper (password encoding for the admin server).
package org.talend.repository.remoteprovider;

import java.util.Base64;

/**
 * Encodes passwords sent to the administration server.
 */
public class EncryptionHelper {

    /**
     * @return the Base64 text of the bytes
     */
    public static String encode64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
