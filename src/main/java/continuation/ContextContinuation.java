/*
 * Couples a completion continuation with a coroutine context and releases any intercepted wrapper
 * through that context's interceptor. Subclasses pass the context into the constructor. Both
 * getContext and releaseIntercepted fail through Checks when the context is null.
 * releaseIntercepted always ends by storing the completed marker in intercepted.
 */
package continuation;

import coroutines.Continuation;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;
import runtime.Checks;

public abstract class ContextContinuation extends BaseContinuation {
    public final CoroutineContext context;
    public transient Continuation<Object> intercepted;

    public ContextContinuation(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    /**
     * This constructor never yields an instance: `throw null` always raises a NullPointerException
     * after the super call.
     */
    public ContextContinuation() {
        super(null);
        throw null;
    }

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext coroutineContext = this.context;
        Checks.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    @Override
    public final void releaseIntercepted() {
        Continuation<Object> intercepted = this.intercepted;
        // Release is skipped when nothing was intercepted or when the continuation intercepted to
        // itself.
        if (intercepted != null && intercepted != this) {
            CoroutineContext localCoroutineContext = this.context;
            Checks.checkNotNull(localCoroutineContext);

            int interceptorId = ContinuationInterceptor.ID;
            CoroutineContext.Element continuationInterceptor = localCoroutineContext.get(ContinuationInterceptor.Key.INSTANCE);
            // The context must carry an interceptor whenever a distinct intercepted continuation
            // exists, or this check fails.
            Checks.checkNotNull(continuationInterceptor);
            ((ContinuationInterceptor) continuationInterceptor).releaseInterceptedContinuation(intercepted);
        }
        // This runs on both paths, so intercepted holds the completed marker afterwards.
        this.intercepted = CompletedContinuation.INSTANCE;
    }
}
