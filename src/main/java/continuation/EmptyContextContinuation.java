/*
 * Base for continuations restricted to the empty context: the constructor rejects any completion
 * whose context is not Preferences.EMPTY, and getContext always returns that value.
 */
package continuation;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.Preferences;

public abstract class EmptyContextContinuation extends BaseContinuation {
    public EmptyContextContinuation(Continuation<Object> completion) {
        super(completion);

        // A null completion skips the check; the comparison is by identity, so only that exact
        // instance passes.
        if(completion != null) {
            if(completion.getContext() != Preferences.EMPTY) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
            }
        }

    }

    @Override
    public final CoroutineContext getContext() {
        return Preferences.EMPTY;
    }
}
