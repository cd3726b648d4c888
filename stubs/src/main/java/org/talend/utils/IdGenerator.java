// Stand-in for the host studio's org.talend.utils.IdGenerator (random identifiers).
package org.talend.utils;

import java.security.SecureRandom;

public class IdGenerator {

    private static final String ASCII = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; //$NON-NLS-1$

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return a random string of ASCII letters and digits
     */
    public static String getAsciiRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ASCII.charAt(RANDOM.nextInt(ASCII.length())));
        }
        return builder.toString();
    }
}
