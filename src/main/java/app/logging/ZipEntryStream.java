/*
 * Reads a ZIP archive one entry at a time from another stream. getNextEntry parses the next local
 * header through the header parser and sets remaining to the entry size, and the read methods then
 * return at most that many bytes. Reading stops at the first central directory record or when the
 * stream runs out.
 */
package app.logging;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class ZipEntryStream extends FilterInputStream {

    public byte[] buffer;
    /**
     * Bytes of the current entry not yet returned; reads are capped by this value, and
     * getNextEntry drains it first.
     */
    public long remaining;
    public boolean streamEnded;
    public final ZipHeaderParser headerBuffer;
    public boolean centralDirectoryReached;

    public ZipEntryStream(InputStream inputStream) {
        super(inputStream);
        this.headerBuffer = new ZipHeaderParser();
        this.buffer = new byte[4096];
        this.streamEnded = false;
        this.centralDirectoryReached = false;
    }

    public final ZipEntryInfo getNextEntry() throws IOException {
        // Drains any unread data of the current entry so that the underlying stream sits at the
        // next header.
        if (this.remaining > 0) {
            // skip whatever is left of the current entry
            do {

            } while (read(buffer, 0, buffer.length) != -1);
        }
        if (streamEnded || centralDirectoryReached) {
            return new ZipEntryInfo(null, -1L, -1, false, false, null);
        }
        // 30 bytes is the fixed part of a ZIP local file header. A short read marks the stream as
        // ended and returns whatever entry the partial bytes give.
        if (!fillBuffer(30)) {
            streamEnded = true;
            return headerBuffer.currentEntry();
        }
        ZipEntryInfo entry = headerBuffer.currentEntry();
        if (entry.isCentralDirectory) {
            centralDirectoryReached = true;
            return entry;
        }
        if (entry.size == 4294967295L) {
            throw new ExtractionException("Files bigger than 4GiB are not supported.");
        }
        int fileAndExtraLength = headerBuffer.headerLength - 30;
        // The name and extra field may not fit the buffer, so its length is doubled until they do.
        // For a header of 5030 bytes, 5000 bytes remain, and 4096 grows once to 8192.
        if (((long) fileAndExtraLength) > buffer.length) {
            int newLength = buffer.length;
            while (((long) newLength) < fileAndExtraLength) {
                newLength += newLength;
            }
            buffer = Arrays.copyOf(buffer, newLength);
        }
        if (!fillBuffer(fileAndExtraLength)) {
            streamEnded = true;
            return headerBuffer.currentEntry();
        }
        ZipEntryInfo fullEntry = headerBuffer.currentEntry();
        remaining = fullEntry.size;
        return fullEntry;
    }

    /**
     * Reads until the required length is filled or the stream ends; if it falls short, the bytes
     * read so far are fed to the parser.
     */
    public final boolean fillBuffer(int requiredLength) throws IOException {
        int bytesRead = 0;
        while (bytesRead < requiredLength) {
            int additionalRead = super.read(buffer, bytesRead, requiredLength - bytesRead);
            if (additionalRead <= 0) {
                headerBuffer.feed(buffer, 0, bytesRead);
                return false;
            }
            bytesRead += additionalRead;
        }
        headerBuffer.feed(buffer, 0, requiredLength);
        return true;
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (remaining <= 0 || streamEnded) {
            return -1;
        }
        int maxRead = (int) Math.min(remaining, length);
        int bytesRead = Math.max(0, super.read(buffer, offset, maxRead));
        remaining -= bytesRead;
        // A read that yields nothing returns 0 and marks the stream ended, so the next call
        // returns -1 and the draining loop in getNextEntry stops.
        if (bytesRead == 0) {
            streamEnded = true;
            return 0;
        }
        return bytesRead;
    }
}
