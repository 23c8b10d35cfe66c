/*
 * Runnable that performs one of two asset pack storage jobs chosen by kind. Kind 0 walks the pack
 * directories and writes a staleness marker into the newest version folder when it differs from
 * the version code given by versionProvider; any other kind collects the installed packs that have
 * an assets folder, sends their versions through PackRequests.requestPackStates, and attaches two
 * CompletionForwarders to the returned Task. The task field holds an AssetPackStorage for kind 0
 * and an ExtractionTask otherwise, so the constructor's kind and object must match or the cast in
 * run fails.
 */
package app.logging;

import app.tasks.CompletionForwarder;
import app.tasks.Task;

import app.util.Dispatcher;

import app.core.MemoizedProvider;
import app.core.TagLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;

public final class TaskRunnable implements Runnable {

    public final int kind;

    public final Object task;

    @Override
    public final void run() {
        // Only kind 0 selects the storage cleanup; every other value falls to default and performs
        // the state request.
        switch (this.kind) {
            default:
                // Reports the versions of the installed packs to the service.
                ExtractionTask extractionTask = (ExtractionTask) this.task;
                PackRequests requests = (PackRequests) extractionTask.serviceProvider.get();
                AssetPackStorage storage = extractionTask.storage;
                HashMap packVersions = new HashMap();
                TagLogger logger = AssetPackStorage.logger;
                HashMap locations = new HashMap();

                try {
                    // An IOException, such as one from getCanonicalPath, ends the whole scan;
                    // packs already recorded in locations are still reported.
                    Iterator packDirs = storage.getPackDirectories().iterator();

                    while (packDirs.hasNext()) {
                        File packDir = (File) packDirs.next();
                        String packPath = storage.getPackPath(packDir.getName());
                        PackLocation location;
                        // A pack counts as installed only if it has a path and that path holds an
                        // assets directory; otherwise it is left out of the report.
                        if (packPath != null) {
                            File assetsDir = new File(packPath, "assets");
                            if (assetsDir.isDirectory()) {
                                location = new PackLocation(packPath, 0, assetsDir.getCanonicalPath());
                            } else {
                                logger.error("Failed to find assets directory: %s", assetsDir);
                                location = null;
                            }
                        } else {
                            location = null;
                        }

                        if (location != null) {
                            locations.put(packDir.getName(), location);
                        }
                    }
                } catch (IOException e) {
                    logger.error("Could not process directory while scanning installed packs: %s",
                            new Object[]{e});
                }

                Iterator names = locations.keySet().iterator();

                while (names.hasNext()) {
                    String name = (String) names.next();
                    packVersions.put(name, storage.getInstalledVersion(name));
                }

                Task stateTask = requests.requestPackStates(packVersions);
                MemoizedProvider executorProvider = extractionTask.executorProvider;
                Executor executor = (Executor) executorProvider.get();
                Dispatcher dispatcher = new Dispatcher(3, storage);
                // Two forwarders are attached to the same Task, each running on an executor from
                // executorProvider: first one driving a Dispatcher built with 3 and the storage,
                // then the packStateChecker.
                CompletionForwarder forwarder = new CompletionForwarder(executor, dispatcher);
                stateTask.listeners.add(forwarder);
                stateTask.notifyListeners();
                CompletionForwarder checker = new CompletionForwarder((Executor) executorProvider.get(),
                        PackStatusMapper.packStateChecker);
                stateTask.listeners.add(checker);
                stateTask.notifyListeners();
                return;
            case 0:
                // Marks pack versions that differ from the current one as stale.
                AssetPackStorage packStorage = (AssetPackStorage) this.task;
                Iterator dirs = packStorage.getPackDirectories().iterator();

                while (dirs.hasNext()) {
                    File dir = (File) dirs.next();
                    // listFiles returns null for a path that is not a readable directory, so such
                    // entries are skipped.
                    if (dir.listFiles() != null) {
                        AssetPackStorage.cleanDirectory(dir);
                        long version = AssetPackStorage.latestVersion(dir, false);
                        // E.g. if latestVersion returns 5 and the version code is 6, the empty
                        // file dir/5/stale.tmp is created; if it already exists createNewFile just
                        // returns false, and if dir/5 is missing the IOException is only logged.
                        if (packStorage.versionProvider.getVersionCode() != version) {
                            File marker = new File(
                                    new File(dir, String.valueOf(version)), "stale.tmp");

                            try {
                                marker.createNewFile();
                            } catch (IOException markerError) {
                                Object[] args = new Object[0];
                                AssetPackStorage.logger.error("Could not write staleness marker.", args);
                            }
                        }

                        // The directory is listed again after the marker step, so each child
                        // present at that point goes through cleanDirectory.
                        File[] versionDirs = dir.listFiles();
                        int count = versionDirs.length;

                        for (int index = 0; index < count; ++index) {
                            AssetPackStorage.cleanDirectory(versionDirs[index]);
                        }
                    }
                }
        }
    }

    public TaskRunnable(int kind, Object task) {
        this.kind = kind;
        this.task = task;
    }
}
