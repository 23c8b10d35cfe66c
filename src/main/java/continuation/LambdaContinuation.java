/*
 * Lambda counterpart of EmptyContextContinuation, so construction enforces the empty-context rule;
 * arity is fixed at 2 and toString switches on whether a completion exists.
 */
package continuation;

import coroutines.Continuation;
import runtime.Lambda;
import runtime.LambdaRenderer;

public abstract class LambdaContinuation extends EmptyContextContinuation implements Lambda<Object> {
    public final int arity;

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        String text;
        // Without a completion the lambda renderer produces the text; otherwise the base
        // continuation's text is used.
        if(this.completion == null) {
            text = LambdaRenderer.render(this);
            return text;
        } else {
            text = super.toString();
            return text;
        }
    }

    public LambdaContinuation(Continuation completion) {
        super(completion);
        this.arity = 2;
    }
}
