/*
 * Tests EocdReader on the ZIP end-of-central-directory record, which is 22 bytes plus a comment of
 * up to 65535 bytes. Two archives are written with ZipOutputStream: an empty one with no comment,
 * and one with a single entry and a comment of that maximum length. The record must be found in
 * both, and eocd.second is its offset in the file. A separate test round-trips the central
 * directory offset field through a buffer.
 */
package com.baidu.veloce.pm.apk.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The ZIP end record: found with no comment and with the longest comment, and its central
 * directory offset written in place.
 */
@RunWith(RobolectricTestRunner.class)
public class EocdReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A null comment writes an empty archive holding only the end record. A non-null one adds one
     * entry and sets the comment.
     */
    private File zip(String comment) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            if (comment != null) {
                out.putNextEntry(new ZipEntry("a.txt"));
                out.write("a".getBytes());
                out.closeEntry();
                out.setComment(comment);
            }
        }
        return file;
    }

    @Test
    public void theRecordIsFoundAtEitherEndOfTheCommentRange() throws Exception {
        File empty = zip(null);
        assertEquals(22, empty.length());
        try (RandomAccessFile f = new RandomAccessFile(empty, "r")) {
            // With a maximum comment length of 0, the record of the 22-byte file is found at
            // offset 0.
            Pair<ByteBuffer, Long> eocd = EocdReader.findEocdWithComment(f, 0);
            assertNotNull(eocd);
            assertEquals(0L, (long) eocd.second);
        }

        char[] longest = new char[65535];
        Arrays.fill(longest, 'c');
        File commented = zip(new String(longest));
        try (RandomAccessFile f = new RandomAccessFile(commented, "r")) {
            Pair<ByteBuffer, Long> eocd = EocdReader.findEocd(f);
            assertNotNull(eocd);
            // ASCII 'c' takes one byte each, so the record starts 22 + 65535 bytes before the end.
            // findEocd must therefore scan back over the whole comment range.
            assertEquals(commented.length() - 22 - 65535, (long) eocd.second);
        }
    }

    @Test
    public void theCentralDirectoryOffsetIsWrittenAtTheRecordsField() {
        ByteBuffer buf = ByteBuffer.allocate(40).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // A little-endian buffer whose position is 10, not 0. The value 1234 must survive the
        // write and the read with this non-zero start.
        buf.position(10);
        EocdReader.setCentralDirectoryOffset(buf, 1234);
        assertEquals(1234, EocdReader.getCentralDirectoryOffset(buf));
    }
}
