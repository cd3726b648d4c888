/*
 * Moves file bytes over a stream that also carries protocol text. The sender reports getFileSize
 * and getMD5, then writes the bytes with sendFile. The receiver reads exactly the announced count
 * with receiveFile, which returns the digest of what arrived for the caller to check against the
 * sender's. All digests are MD5, printed as 32 lower-case hex digits.
 */
package org.talend.commandline.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sends and receives the raw bytes of a file transfer (FILE_SIZE, FILE_CONTENT, the bytes,
 * FILE_MD5).
 */
public final class FileTransferHandler {

    private static final int BUFFER_SIZE = 8192;

    private FileTransferHandler() {
    }

    public static long getFileSize(String path) throws IOException {
        File file = new File(path);
        // isFile is false for both a missing path and a folder, so a size is reported only for a
        // regular file.
        if (!file.isFile()) {
            throw new IOException("File not found: " + path); //$NON-NLS-1$
        }
        return file.length();
    }

    /**
     * Writes the file's bytes and flushes, since text follows on the same stream.
     */
    public static void sendFile(String path, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        out.flush();
    }

    /**
     * Reads exactly size bytes into the file (parent folders created) and returns their MD5.
     */
    public static String receiveFile(InputStream in, long size, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        MessageDigest digest = newDigest();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            long left = size;
            while (left > 0) {
                // Asks for no more than what is left, so bytes that follow the file on the same
                // stream, such as the FILE_MD5 line, are not consumed. With 10000 bytes left, the
                // first read asks for 8192 and the next for at most 1808.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                // -1 means the stream ended before size bytes arrived. The bytes written so far
                // remain in the file when the exception leaves.
                if (read < 0) {
                    throw new IOException("Connection closed after " + (size - left) + " of " + size + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                out.write(buffer, 0, read);
                digest.update(buffer, 0, read);
                left -= read;
            }
        } finally {
            out.close();
        }
        // Signum 1 makes BigInteger read the 16 digest bytes as a positive number, and %032x pads
        // with leading zeros. A digest starting with a zero byte still gives 32 digits.
        return String.format("%032x", new BigInteger(1, digest.digest())); //$NON-NLS-1$
    }

    /**
     * The MD5 digest of the file, in lower-case hex.
     */
    public static String getMD5(String path) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return String.format("%032x", new BigInteger(1, digest.digest())); //$NON-NLS-1$
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5"); //$NON-NLS-1$
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
