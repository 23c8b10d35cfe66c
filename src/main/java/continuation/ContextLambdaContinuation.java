/*
 * A lambda-style continuation that takes its context from its completion, reports a fixed arity of
 * 2, and picks its string form by whether a completion exists.
 */
package continuation;

import coroutines.Continuation;
import runtime.Lambda;
import runtime.LambdaRenderer;

public abstract class ContextLambdaContinuation extends ContextContinuation implements Lambda<Object> {
    public final int arity;

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        String text;
        // Without a completion the lambda renderer formats the text; with one, the base class's
        // text is used.
        if(this.completion == null) {
            text = LambdaRenderer.render(this);
            return text;
        } else {
            text = super.toString();
            return text;
        }
    }

    public ContextLambdaContinuation(Continuation completion) {
        // A null completion gives a null context, which getContext later rejects.
        super(completion, completion != null ? completion.getContext() : null);
        this.arity = 2;
    }
}
