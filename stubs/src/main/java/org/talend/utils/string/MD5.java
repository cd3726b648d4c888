// Stand-in for the host studio's org.talend.utils.string.MD5 (MD5 digest as hex text).
package org.talend.utils.string;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class MD5 {

    /**
     * @return the MD5 digest of the bytes, 32 lower-case hex digits
     */
    public static String getMD5(byte[] source) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(source)); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
