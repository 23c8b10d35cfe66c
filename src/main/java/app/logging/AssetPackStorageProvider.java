/*
 * Builds a PackStorage rooted in the app's external files directory, or in a subdirectory of it
 * when a directory name is supplied. Its state store, context and processor are resolved from
 * providers, and the executor provider is passed on lazily.
 */
package app.logging;

import android.content.Context;

import app.internal.LazyProvider;
import app.internal.Provider;
import app.internal.Providers;

import java.io.File;

public final class AssetPackStorageProvider implements Provider {

    public final Object dirNameProvider;
    public final Object stateProvider;
    public final Object listenerProvider;
    public final Object contextProvider;
    public final Object processorProvider;
    public final Object executorProvider;
    public final Object verifierProvider;

    @Override
    public final Object get() {
        String dirName = (String) ((Provider) dirNameProvider).get();
        Object state = ((Provider) stateProvider).get();
        Object listener = ((Provider) listenerProvider).get();
        // The context provider is read through ContextProvider.getContext rather than get, so it
        // must implement that interface.
        Context context = ((ContextProvider) (Provider) contextProvider).getContext();
        Object processor = ((Provider) processorProvider).get();
        LazyProvider executor = Providers.lazy((Provider) executorProvider);
        Object verifier = ((Provider) verifierProvider).get();
        Object logger = PackStorage.logger;
        PackStateStore stateObj = (PackStateStore) state;
        PackListener listenerObj = (PackListener) listener;
        PackProcessor processorObj = (PackProcessor) processor;
        PackVerifier verifierObj = (PackVerifier) verifier;
        File outerDir;
        // A null name means the storage uses the external files directory itself. A name of
        // "packs", for example, gives a packs directory inside it.
        if (dirName != null) {
            // getExternalFilesDir can return null when shared storage is unavailable. new
            // File(null, dirName) then gives a relative path made of dirName alone.
            File filesDir = context.getExternalFilesDir(null);
            outerDir = new File(filesDir, dirName);
        } else {
            outerDir = context.getExternalFilesDir(null);
        }
        return new PackStorage(outerDir, stateObj, context, processorObj, executor);
    }

    public AssetPackStorageProvider(Object dirNameProvider, Object stateProvider,
                                    Object listenerProvider, Object contextProvider,
                                    Object processorProvider, Object executorProvider,
                                    Object verifierProvider) {
        this.dirNameProvider = dirNameProvider;
        this.stateProvider = stateProvider;
        this.listenerProvider = listenerProvider;
        this.contextProvider = contextProvider;
        this.processorProvider = processorProvider;
        this.executorProvider = executorProvider;
        this.verifierProvider = verifierProvider;
    }
}
