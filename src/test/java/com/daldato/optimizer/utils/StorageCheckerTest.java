/*
 * Writes objects through a StorageChecker.Editor, then reads the file back by hand. After apply,
 * the file holds a four-byte length followed by exactly that many bytes of object stream.
 */
package com.daldato.optimizer.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class StorageCheckerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editorSavesItsObjectsAfterTheirSizeAndTheyReadBack() throws Exception {
        File file = folder.newFile("storage");
        StorageChecker.Editor editor = new StorageChecker.Editor(file, new ByteArrayOutputStream());
        ObjectOutputStream out = editor.edit();
        out.writeObject(Arrays.asList("a", "b"));
        out.writeLong(42L);
        editor.apply();

        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int size = in.readInt();
            // The length prefix counts everything after itself: a 104-byte file gives 100, which
            // leaves nothing past the data.
            assertEquals(file.length() - 4, size);
            byte[] data = new byte[size];
            in.readFully(data);
            // The data is a plain object stream, read back in the order it was written: the list,
            // then the long.
            ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(data));
            assertEquals(Arrays.asList("a", "b"), objects.readObject());
            assertEquals(42L, objects.readLong());
        }
    }
}
