/*
 * Locates the ZIP end of central directory record at the tail of a file and reads or patches its
 * central-directory fields. findEocd reads the last bytes of the file into a little-endian buffer,
 * and findEocdOffset scans that buffer backwards for the signature. The result is a slice starting
 * at the record, paired with the record's absolute file offset. The getters and the setter then
 * read or write that slice at fixed offsets from its position, and each of them requires
 * little-endian order.
 */
package com.baidu.veloce.pm.apk.zip;

import android.util.Pair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class EocdReader {

    public static void checkLittleEndian(ByteBuffer buf) {
        if (buf.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    /**
     * Masks the signed int to its unsigned value, so a field that getInt reads as -2 comes back as
     * 4294967294. The offset is absolute, unlike writeUint32.
     */
    public static long readUint32(ByteBuffer buf, int offset) {
        return ((long) buf.getInt(offset)) & 4294967295L;
    }

    /**
     * Same widening for 16-bit fields such as the comment length, so a stored 65535 is not
     * returned as -1.
     */
    public static int readUint16(ByteBuffer buf, int offset) {
        return buf.getShort(offset) & 65535;
    }

    // The offset is relative to the buffer's current position.
    public static void writeUint32(ByteBuffer buf, int offset, long value) {
        if (value < 0 || value > 4294967295L) {
            throw new IllegalArgumentException("uint32 value of out range: " + value);
        }
        buf.putInt(buf.position() + offset, (int) value);
    }

    public static Pair<ByteBuffer, Long> findEocd(RandomAccessFile f) throws IOException {
        long fileSize = f.length();
        // 22 bytes is the record size with an empty comment, so a shorter file cannot hold one.
        if (fileSize < 22) {
            return null;
        }
        // Try a record without comment first, then allow the maximum comment size.
        Pair<ByteBuffer, Long> result = findEocdWithComment(f, 0);
        if (result != null) {
            return result;
        }
        // The first pass reads only 22 bytes, so the full 64 KiB tail is read only when the record
        // has a comment or is absent.
        return findEocdWithComment(f, 65535);
    }

    public static int findEocdOffset(ByteBuffer eocd) {
        checkLittleEndian(eocd);
        int capacity = eocd.capacity();
        if (capacity < 22) {
            return -1;
        }
        // Candidate i puts the record i bytes before the last 22, and it matches only if its
        // comment-length field equals i, so the comment ends exactly at the buffer end. With
        // capacity 32, i=0 checks offset 10 for an empty comment and i=10 checks offset 0 for a
        // 10-byte comment.
        int endOfCentralDirectoryRecordOffsetLowerBound = capacity - 22;
        for (int i = 0; i <= Math.min(endOfCentralDirectoryRecordOffsetLowerBound, 65535); i++) {
            int eocdOffset = endOfCentralDirectoryRecordOffsetLowerBound - i;
            // 0x06054b50 is the end of central directory signature; the comment length must match.
            if (eocd.getInt(eocdOffset) == 101010256 && readUint16(eocd, eocdOffset + 20) == i) {
                return eocdOffset;
            }
        }
        return -1;
    }

    public static Pair<ByteBuffer, Long> findEocdWithComment(RandomAccessFile f, int maxCommentLength) throws IOException {
        if (maxCommentLength < 0 || maxCommentLength > 65535) {
            throw new IllegalArgumentException("maxCommentSize: " + maxCommentLength);
        }
        long fileSize = f.length();
        if (fileSize < 22) {
            return null;
        }
        // Reads the record plus at most maxCommentLength bytes, capped by the file size. For a
        // 100-byte file and a 65535 limit the capacity is 100 and reading starts at file offset 0.
        int endOfCentralDirectoryBufCapacity = 22 + ((int) Math.min(maxCommentLength, fileSize - 22));
        long endOfCentralDirectoryPosInFile = fileSize - endOfCentralDirectoryBufCapacity;
        ByteBuffer buf = ByteBuffer.allocate(endOfCentralDirectoryBufCapacity);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        f.seek(endOfCentralDirectoryPosInFile);
        f.readFully(buf.array(), buf.arrayOffset(), buf.capacity());
        int eocdOffsetInBuf = findEocdOffset(buf);
        if (eocdOffsetInBuf == -1) {
            return null;
        }
        ((Buffer) buf).position(eocdOffsetInBuf);
        // slice() starts at the record but resets byte order to big-endian, hence the order is set
        // again. Its position is 0, so the getters read fields at 12 and 16.
        ByteBuffer eocdBuf = buf.slice();
        eocdBuf.order(ByteOrder.LITTLE_ENDIAN);
        // File offset is the record's offset in the buffer plus the file position the buffer was
        // read from.
        return Pair.create(eocdBuf, Long.valueOf(eocdOffsetInBuf + endOfCentralDirectoryPosInFile));
    }

    // Checks for the ZIP64 end of central directory locator signature (read big-endian) right before the record.
    public static final boolean hasEocdSignature(RandomAccessFile f, long eocdOffset) throws IOException {
        // The locator is 20 bytes long and would sit directly before the record, so a record
        // closer than that to the file start cannot have one.
        if (eocdOffset - 20 < 0) {
            return false;
        }
        f.seek(eocdOffset - 20);
        return f.readInt() == 1347094023;
    }

    /**
     * Central directory size sits at 12 and its offset at 16, both counted from the buffer's
     * position.
     */
    public static long getCentralDirectorySize(ByteBuffer eocd) {
        checkLittleEndian(eocd);
        return readUint32(eocd, eocd.position() + 12);
    }

    public static long getCentralDirectoryOffset(ByteBuffer eocd) {
        checkLittleEndian(eocd);
        return readUint32(eocd, eocd.position() + 16);
    }

    public static void setCentralDirectoryOffset(ByteBuffer eocd, long offset) {
        checkLittleEndian(eocd);
        // writeUint32 adds the buffer position itself, so 16 is passed as a relative offset;
        // values outside 0..4294967295 throw.
        writeUint32(eocd, 16, offset);
    }
}
