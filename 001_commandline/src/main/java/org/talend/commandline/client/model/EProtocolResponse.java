package org.talend.commandline.client.model;

/**
 * The first word of each line the server writes in Java-protocol mode. A response is framed by
 * BEGIN and END lines.
 */
public enum EProtocolResponse {
    BEGIN,
    END,
    /** The request was refused; the rest of the line is the message. */
    BAD_REQUEST,
    /** The id of the queued command. */
    ADDED_COMMAND,
    /** A serialized CommandStatus (Base64). */
    COMMAND_STATUS,
    /** Text: serialized (Base64) or plain. */
    STRING,
    /** A serialized list of CommandLineCommandBean (Base64). */
    LIST_COMMAND,
    /** File transfer: the size in bytes. */
    FILE_SIZE,
    /** File transfer: exactly FILE_SIZE raw bytes follow this line. */
    FILE_CONTENT,
    /** File transfer: the MD5 digest (hex) of the bytes sent; ends the transfer. */
    FILE_MD5;

    public String getName() {
        return name();
    }

    /**
     * The response a line starts with, or null for any other line.
     */
    public static EProtocolResponse getResponse(String line) {
        int end = line.indexOf(' ');
        String token = end < 0 ? line : line.substring(0, end);
        for (EProtocolResponse response : values()) {
            if (response.getName().equals(token)) {
                return response;
            }
        }
        return null;
    }
}
