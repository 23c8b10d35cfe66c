package app.tasks;

/** Listener for task success. */
public interface OnSuccessListener<ResultT> {
  /** Called if the task succeeded with a result of the matching type. */
  void onSuccess(ResultT result);
}
