/*
 * Opens one chunk of an asset pack as an input stream. It gets a PackRequests object from the
 * memoized provider, requests the chunk by session, chunk number, pack name and slice id, waits
 * for that task, and wraps the returned descriptor in a stream that closes the descriptor when the
 * stream is closed. Each failure is rethrown as a ChunkTransferException carrying the session id.
 */
package app.logging;

import android.os.ParcelFileDescriptor;

import app.tasks.Task;
import app.tasks.Tasks;
import app.core.MemoizedProvider;

import java.util.concurrent.ExecutionException;

public final class ChunkFileOpener {

    public final MemoizedProvider serviceProvider;

    public ChunkFileOpener(MemoizedProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public final ParcelFileDescriptor.AutoCloseInputStream openChunkFile(int sessionId, int chunkNumber, String packName, String sliceId) {
        Task task = ((PackRequests)serviceProvider.create()).requestPackDownload(sessionId, chunkNumber, packName, sliceId);

        try {
            ParcelFileDescriptor descriptor = (ParcelFileDescriptor)Tasks.await(task);
            // A null descriptor, or one whose underlying file descriptor is null, is reported as
            // corrupted rather than returned.
            if (descriptor != null && descriptor.getFileDescriptor() != null) {
                return new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
            } else {
                throw new ChunkTransferException(String.format("Corrupted ParcelFileDescriptor, session %s packName %s sliceId %s, chunkNumber %s", sessionId, packName, sliceId, chunkNumber), sessionId);
            }
        } catch (ExecutionException e) {
            throw new ChunkTransferException(String.format("Error opening chunk file, session %s packName %s sliceId %s, chunkNumber %s", sessionId, packName, sliceId, chunkNumber), e, sessionId);
        } catch (InterruptedException e) {
            throw new ChunkTransferException("Extractor was interrupted while waiting for chunk file.", e, sessionId);
        }
    }

}
