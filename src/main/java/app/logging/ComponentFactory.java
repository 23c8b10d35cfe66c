/*
 * Builds one of several components from a source provider, chosen by the integer kind fixed at
 * construction. Kind 0 gives a ChunkFileOpener over a memoized source, kind 1 an AppContextHolder
 * from a ContextSupplier, kind 2 a SplitTaskFactory from the object the source creates, and kind 3
 * and every other value read the context from a ComponentHolder. Each case casts the source to a
 * different type, so a kind paired with the wrong source fails with ClassCastException.
 */
package app.logging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import app.core.ContextChecks;
import app.core.MemoizedProvider;
import app.core.Provider;
import app.core.ProviderFactory;
import app.local.ComponentHolder;
import app.local.LocalTestingPack;

import java.io.File;

public final class ComponentFactory implements Provider {

    public final int kind;
    public final Provider source;

    public ComponentFactory(Provider source, int kind){
        this.kind = kind;
        this.source = source;
    }

    // The kind selects which component this provider builds from its source.
    @Override
    public final Object create() {
        int kind = this.kind;
        Provider source = this.source;
        switch (kind) {
            case 0:
                MemoizedProvider memoized = ProviderFactory.memoize(source);
                return new ChunkFileOpener(memoized);
            case 1:
                Context context = ((ContextSupplier)source).getContext();
                return new AppContextHolder(context);
            case 2:
                Object packSource = source.create();
                return new SplitTaskFactory((PackSource)packSource);
            case 3:
                Context appContext = ((ComponentHolder)source).contextModule.context;
                ContextChecks.checkNotNull(appContext);
                // Kind 3 returns null when the app has no metadata, its package cannot be found,
                // or there is no local_testing_dir entry.
                File testingDir = null;

                BaseBundle metaData;
                try {
                    ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                    metaData = applicationInfo.metaData;
                    if (metaData == null) {
                        return testingDir;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    return testingDir;
                }

                String dirName = metaData.getString("local_testing_dir");
                if (dirName != null) {
                    // The directory name from metadata is resolved under the app's external files
                    // directory.
                    testingDir = new File(appContext.getExternalFilesDir(null), dirName);
                }

                return testingDir;
            // Any kind other than 0 to 3 builds a LocalTestingPack for the app's own package.
            default:
                Context packContext = ((ComponentHolder)source).contextModule.context;
                ContextChecks.checkNotNull(packContext);
                return new LocalTestingPack(packContext, packContext.getPackageName());
        }
    }
}
