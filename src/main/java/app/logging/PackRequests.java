/*
 * Calls into the asset pack service: pack states and downloads are requested as Tasks, while
 * status, progress, completion, deletions and errors are one-way notifications.
 */
package app.logging;

import app.tasks.Task;

import java.util.HashMap;
import java.util.List;

public interface PackRequests {
  Task requestPackStates(HashMap packVersions);

  void notifyStatus(int status);

  void notifyDownloadProgress(int sessionId, int index, String packName, String tag);

  Task requestPackDownload(int sessionId, int index, String packName, String tag);

  void notifyComplete();

  void notifyPacksDeleted(List list);

  void notifyError(int errorCode, String message);
}
