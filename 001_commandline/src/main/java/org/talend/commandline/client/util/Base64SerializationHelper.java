/*
 * encode writes one object through an ObjectOutputStream into memory and returns the bytes as
 * standard Base64 text. decode reverses this, first trimming surrounding whitespace such as a line
 * end.
 */
package org.talend.commandline.client.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Java serialization in Base64, one line per object, as the line-based protocol needs.
 */
public class Base64SerializationHelper {

    public String encode(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            // Closing flushes the object stream's buffered data into the byte array, so it must
            // happen before the bytes are taken below.
            out.close();
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public Object decode(String text) throws IOException, ClassNotFoundException {
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim())));
        } catch (IllegalArgumentException e) {
            // The Base64 decoder throws IllegalArgumentException on malformed text. Rewrapping it
            // as IOException keeps failures within the declared exceptions.
            throw new IOException(e.getMessage(), e);
        }
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
