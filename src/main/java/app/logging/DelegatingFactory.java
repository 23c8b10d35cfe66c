/*
 * Serves as one Provider class for four kinds of object, chosen by the type given to the
 * constructor. Type 0 builds an AssetPackClient, 1 a SessionStore, 2 a SessionMonitor, and any
 * other value a ModuleFileStore. The four providers are positional, and what each must supply
 * depends on the type.
 */
package app.logging;

import android.content.Context;

import app.files.ModuleFileStore;
import app.internal.Checks;
import app.internal.LazyProvider;
import app.internal.Provider;
import app.internal.Providers;
import app.module.ContextModule;
import app.module.StatsManager;
import app.time.Clock;

import java.io.File;

public final class DelegatingFactory implements Provider {
    public final int type;
    public final Provider contextProvider;
    public final Provider firstProvider;
    public final Provider secondProvider;
    public final Provider thirdProvider;

    /**
     * Every call builds a new object and resolves the providers it needs again.
     */
    @Override
    public final Object get() {
        int factoryType = this.type;
        Provider p3 = this.thirdProvider;
        Provider p2 = this.secondProvider;
        Provider p1 = this.firstProvider;
        Provider p0 = this.contextProvider;
        switch (factoryType) {
            // Type 0 needs the first provider to be a ContextProvider; the other three supply the
            // service, the manager and the notifier.
            case 0: {
                Context context = ((ContextProvider) p0).getContext();
                Object s1 = p1.get();
                Object s2 = p2.get();
                Object s3 = p3.get();
                return new AssetPackClient(context, (PackService) s1,
                        (AssetPackManager) s2, (PackNotifier) s3);
            }
            case 1: {
                // Here the first provider slot supplies the PackService, and the second and fourth
                // slots are wrapped lazily instead of being resolved.
                Object s1 = p0.get();
                LazyProvider exec1 = Providers.lazy(p1);
                Object s2 = p2.get();
                LazyProvider exec2 = Providers.lazy(p3);
                return new SessionStore((PackService) s1, exec1,
                        (PackListener) s2, exec2);
            }
            case 2: {
                Object s0 = p0.get();
                Object s1 = p1.get();
                Object s2 = p2.get();
                Clock time = (Clock) p3.get();
                return new SessionMonitor((SessionStore) s0, (PackService) s1,
                        (PackExtractor) s2, time);
            }
            // Any type other than 0, 1 or 2 lands here. The first provider must then be a
            // ContextModule, and its held context is checked with Checks.notNull before use.
            default: {
                Context context = ((ContextModule) p0).holder.context;
                Checks.notNull(context);
                File file = (File) p1.get();
                StatsManager statsManager = (StatsManager) p2.get();
                LazyProvider ioExec = Providers.lazy(p3);
                return new ModuleFileStore(context, file, statsManager, ioExec);
            }
        }
    }

    public DelegatingFactory(Provider contextProvider, Provider firstProvider,
                             Provider secondProvider, Provider thirdProvider, int type) {
        this.type = type;
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
    }
}
