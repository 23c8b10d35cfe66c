/*
 * Holds the state of one chunk in a session: the superclass takes the current chunk and slice id,
 * and this class adds status, size, path and hash.
 */
package app.logging;

import app.status.ErrorStatus;

public final class ChunkSessionState extends ErrorStatus {
    public final int status;
    public final long size;
    public final String path;
    public final String hash;

    public ChunkSessionState(int currentChunk, String sliceId, int status, long size, String path, String hash) {
        super(currentChunk, sliceId);

        this.status = status;
        this.size = size;
        this.path = path;
        this.hash = hash;
    }
}
