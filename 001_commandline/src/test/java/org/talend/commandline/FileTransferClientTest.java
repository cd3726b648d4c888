package org.talend.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.client.util.FileTransferHandler;
import org.talend.commandline.client.util.ResponseInterpreter;

/**
 * File upload as the server reads it (putFile): the file is written, a bad digest is reported,
 * and the stream is left at the next command line.
 */
public class FileTransferClientTest {

    @TempDir
    File dir;

    private static InputStream upload(File source, String md5) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("FILE_SIZE " + FileTransferHandler.getFileSize(source.getPath()) + "\r\nFILE_CONTENT\r\n").getBytes());
        FileTransferHandler.sendFile(source.getPath(), out);
        out.write(("FILE_MD5 " + md5 + "\r\nlistJob\n").getBytes());
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void uploadStopsAtItsEnd() throws Exception {
        File source = new File(dir, "source.bin");
        Files.write(source.toPath(), "line1\nFILE_MD5 x\n\u00e9".getBytes(StandardCharsets.UTF_8));
        File target = new File(dir, "sub/target.bin");

        InputStream in = upload(source, FileTransferHandler.getMD5(source.getPath()));
        ResponseInterpreter interpreter = new ResponseInterpreter();
        interpreter.setFilePath(target.getPath());
        interpreter.parse(in);
        assertNull(interpreter.getException());
        assertEquals(new String(Files.readAllBytes(source.toPath())), new String(Files.readAllBytes(target.toPath())));
        assertEquals("listJob\n", new String(in.readAllBytes()));

        interpreter = new ResponseInterpreter();
        interpreter.setFilePath(target.getPath());
        in = upload(source, "0000");
        interpreter.parse(in);
        assertNotNull(interpreter.getException());
        assertEquals("listJob\n", new String(in.readAllBytes()));
    }
}
