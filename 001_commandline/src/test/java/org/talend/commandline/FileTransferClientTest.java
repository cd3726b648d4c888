package org.talend.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.commandline.client.util.ResponseInterpreter;

/**
 * A corrupted upload (putFile): the bad digest is reported, not thrown, and the stream is left at
 * the next command line.
 */
public class FileTransferClientTest {

    @TempDir
    File dir;

    @Test
    public void corruptedUploadIsReported() throws Exception {
        InputStream in = new ByteArrayInputStream("FILE_SIZE 5\r\nFILE_CONTENT\r\nhelloFILE_MD5 0000\r\nlistJob\n".getBytes());
        ResponseInterpreter interpreter = new ResponseInterpreter();
        interpreter.setFilePath(new File(dir, "target.bin").getPath());
        interpreter.parse(in);
        assertNotNull(interpreter.getException());
        assertEquals("listJob\n", new String(in.readAllBytes()));
    }
}
