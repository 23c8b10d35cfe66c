package app.tasks;

/** Listener for task failure. */
public interface OnFailureListener {
  /** Called if the task failed with an exception. */
  void onFailure(Exception e);
}
