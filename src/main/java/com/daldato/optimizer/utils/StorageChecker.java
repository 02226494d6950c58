/*
 * Writes serialised objects to a file behind a length header: edit wraps the in-memory buffer in
 * an ObjectOutputStream for the caller to fill, then apply saves the buffered bytes and closes the
 * file stream and buffer.
 */
package com.daldato.optimizer.utils;

import lib.mobile.base.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class StorageChecker {

    public static class Editor {
        public File file;
        public ByteArrayOutputStream byteArrayOutputStream;
        public ObjectOutputStream objectOutputStream;

        public Editor(File file, ByteArrayOutputStream byteArrayOutputStream) {
            this.file = file;
            this.byteArrayOutputStream = byteArrayOutputStream;
        }

        /**
         * Must precede apply; otherwise objectOutputStream is still null when apply flushes it.
         */
        public ObjectOutputStream edit() throws IOException {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            return objectOutputStream;
        }

        public void apply() throws IOException {
            FileOutputStream fileOutputStream = null;
            try {
                // Flushing moves pending block data into the buffer, so the size read next covers
                // every written object plus the stream header.
                objectOutputStream.flush();
                int size = byteArrayOutputStream.size();
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(ByteUtils.toBytes(size));
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.flush();
            } finally {
                IoUtils.close(fileOutputStream);
                IoUtils.close(byteArrayOutputStream);
            }
        }
    }
}
