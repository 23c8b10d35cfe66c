/*
 * Provides a shared one-argument Kotlin function that maps a `NavNode` to its `parent` field. The
 * argument is cast to `NavNode` and then checked, so a null argument throws.
 */
package app.navigation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ValueExtractor extends Lambda implements Function1 {
    public static final ValueExtractor INSTANCE;

    @Override
    public final Object invoke(Object object) {
        NavNode binding = (NavNode) object;
        Intrinsics.checkNotNullParameter(binding, "it");
        return binding.parent;
    }

    static {
        ValueExtractor instance = new ValueExtractor();
        INSTANCE = instance;
    }

    public ValueExtractor() {
        super(1);
    }
}
