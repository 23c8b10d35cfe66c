package app.tasks;

/** Called back when a Task completes. */
public interface OnCompleteListener {
  /**
   * Called once the task is complete, with the task itself so its result or exception can be read.
   */
  void onComplete(Task<?> task);
}
