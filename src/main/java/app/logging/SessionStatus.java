/*
 * Error status that also carries a session status code, a byte total and a pack name; ExecutorTask
 * kind 0 forwards three of these.
 */
package app.logging;

import app.status.ErrorStatus;

public final class SessionStatus extends ErrorStatus {
  public final int status;

  public final String packName;

  public final long totalBytes;

  public SessionStatus(int errorCode, String message, int status, long totalBytes, String packName) {
    super(errorCode, message);
    this.status = status;
    this.totalBytes = totalBytes;
    this.packName = packName;
  }
}
