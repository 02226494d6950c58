/*
 * Serializes objects into an in-memory buffer, then writes them to a file behind a length prefix.
 * Callers get an ObjectOutputStream from edit(), write their objects and then call apply();
 * calling apply() before edit() fails because the stream is still null.
 */
package com.daldato.optimizer.utils;

import lib.mobile.base.util.ByteConverter;
import lib.mobile.base.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class StorageChecker$Editor {
    public ObjectOutputStream objectOutputStream;
    public File file;
    public ByteArrayOutputStream byteArrayOutputStream;

    public StorageChecker$Editor(File file, ByteArrayOutputStream byteArryOutputStream) {
        this.file = file;
        this.byteArrayOutputStream = byteArryOutputStream;
    }

    public ObjectOutputStream edit() throws IOException {
        objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        return objectOutputStream;
    }

    public void apply() throws IOException {
        FileOutputStream fos = null;
        try {
            // Flushing first makes the size include every serialized object and the stream header.
            // A 120-byte buffer is written as the encoding of 120 followed by those 120 bytes,
            // replacing any earlier file content.
            objectOutputStream.flush();

            int bitSetMemoryLen = byteArrayOutputStream.size();
            fos = new FileOutputStream(file);
            fos.write(ByteConverter.intToBytes(bitSetMemoryLen));
            fos.write(byteArrayOutputStream.toByteArray());
            fos.flush();

        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(byteArrayOutputStream);
        }
    }
}
