package org.talend.commandline.mode;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands out at most one line per read and claims nothing available, so that a reader made for one command line
 * takes no bytes of the next line (or of a file transfer) from the stream.
 */
class LineInputStream extends FilterInputStream {

    LineInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = 0;
        while (n < len) {
            int c = in.read();
            if (c < 0) {
                break;
            }
            b[off + n++] = (byte) c;
            if (c == '\n') {
                break;
            }
        }
        return n == 0 ? -1 : n;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public void close() {
        // the stream belongs to the console or the connection
    }
}
