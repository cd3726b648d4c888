package org.talend.commandline.client.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.talend.commandline.client.command.CommandStatus;
import org.talend.commandline.client.model.EProtocolResponse;

/**
 * Reads one Java-protocol message from a stream: a response framed by BEGIN and END (other lines,
 * such as STRING output, are skipped), or a bare file transfer (FILE_SIZE, FILE_CONTENT, the
 * bytes, FILE_MD5), as a client uploads it. The stream is read byte by byte and never past the
 * end of the message, because it carries the next messages too. Errors are recorded in
 * getException, not thrown.
 */
public class ResponseInterpreter {

    private String filePath;

    private Exception exception;

    private Integer addedCommandId;

    private CommandStatus commandStatus;

    /**
     * Where a transferred file is written.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void parse(InputStream in) throws IOException {
        boolean framed = false;
        long fileSize = -1;
        String receivedMD5 = null;
        String line;
        while ((line = readLine(in)) != null) {
            EProtocolResponse response = EProtocolResponse.getResponse(line);
            String payload = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1); //$NON-NLS-1$
            if (response == null) {
                // plain text (a prompt, a listing printed as is) is skipped
                continue;
            }
            switch (response) {
            case BEGIN:
                framed = true;
                break;
            case END:
                return;
            case BAD_REQUEST:
                exception = new IllegalStateException(payload);
                break;
            case ADDED_COMMAND:
                addedCommandId = Integer.valueOf(payload.trim());
                break;
            case COMMAND_STATUS:
                commandStatus = (CommandStatus) decode(payload);
                break;
            case FILE_SIZE:
                if (EProtocolResponse.getResponse(payload) == EProtocolResponse.BAD_REQUEST) {
                    // the server refused the download: the rest of the line is its message
                    exception = new IllegalStateException(payload.substring(payload.indexOf(' ') + 1));
                } else {
                    fileSize = Long.parseLong(payload.trim());
                }
                break;
            case FILE_CONTENT:
                if (fileSize < 0 || filePath == null) {
                    exception = new IllegalStateException("No file size or destination for the file content"); //$NON-NLS-1$
                    return;
                }
                receivedMD5 = FileTransferHandler.receiveFile(in, fileSize, filePath);
                break;
            case FILE_MD5:
                if (receivedMD5 == null || !receivedMD5.equalsIgnoreCase(payload.trim())) {
                    exception = new IllegalStateException("The file was not transferred correctly (MD5 mismatch)"); //$NON-NLS-1$
                }
                if (!framed) {
                    return;
                }
                break;
            default:
                break;
            }
        }
        if (exception == null) {
            exception = new IOException("Connection closed"); //$NON-NLS-1$
        }
    }

    /**
     * The refused request, transfer error or lost connection, null when all went well.
     */
    public Exception getException() {
        return this.exception;
    }

    /**
     * The id from ADDED_COMMAND, null if none came.
     */
    public Integer getAddedCommandId() {
        return this.addedCommandId;
    }

    public CommandStatus getCommandStatus() {
        return this.commandStatus;
    }

    private Object decode(String payload) throws IOException {
        try {
            return new Base64SerializationHelper().decode(payload);
        } catch (ClassNotFoundException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * One UTF-8 line without its line separator (\n or \r\n); null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return bytes.size() == 0 ? null : bytes.toString(StandardCharsets.UTF_8.name());
            }
            bytes.write(b);
        }
        String line = bytes.toString(StandardCharsets.UTF_8.name());
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line; //$NON-NLS-1$
    }
}
