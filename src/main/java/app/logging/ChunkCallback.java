/*
 * Completes the pending task with the file descriptor of an extracted chunk, read from the
 * callback bundle after the base class has handled the callback.
 */
package app.logging;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.tasks.TaskCompletionSource;

public final class ChunkCallback extends PackCallback {
  @Override
  public final void onExtractChunk(Bundle bundle, Bundle extras) throws RemoteException {
    super.onExtractChunk(bundle, extras);
    completionSource.setResult(
        (ParcelFileDescriptor) bundle.getParcelable("chunk_file_descriptor"));
  }

  public ChunkCallback(AssetPackService service, TaskCompletionSource completionSource) {
    super(service, completionSource);
  }
}
