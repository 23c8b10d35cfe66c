/*
 * Groups stateless helpers for asset packs: a digest over a list of files, a converter from binder
 * to service, a failure listener that logs a warning, and two checks on integer pack statuses.
 * Shared static instances of the class are each used through a different interface.
 */
package app.logging;

import android.os.IBinder;
import android.os.IInterface;
import android.util.Base64;

import app.internal.AssetModuleService;
import app.internal.AssetModuleServiceProxy;
import app.internal.BinderConverter;
import app.internal.ServiceStub;
import app.internal.TaggedLogger;
import app.tasks.FailureListener;
import app.util.SwitchTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class AssetPackUtils implements IntMapper, FailureListener, BinderConverter {

    public static final AssetPackUtils serviceConverter = new AssetPackUtils();
    public static final AssetPackUtils packStateChecker = new AssetPackUtils();
    public static final SwitchTask lock = new SwitchTask(2);

    public static final AssetPackUtils intMapper = new AssetPackUtils();

    /**
     * Streams every file in list order through one MessageDigest, 8192 bytes at a time, so the
     * hash covers the concatenated contents. It is returned as Base64 text with the given flags.
     * If a read fails, the stream is closed, any error from closing is dropped, and the original
     * error is rethrown.
     */
    public static String computeSha256(List files) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("SHA256");
        byte[] buffer = new byte[8192];
        for (File file : (List<File>) files) {
            InputStream in = new FileInputStream(file);
            try {
                int readCount;
                do {
                    readCount = in.read(buffer);
                    if (readCount > 0) {
                        digest.update(buffer, 0, readCount);
                    }
                } while (readCount != -1);
            } catch (Throwable t) {
                try {
                    in.close();
                } catch (Throwable ignore) {

                }
                throw t;
            }
            in.close();
        }
        return Base64.encodeToString(digest.digest(), 11);
    }

    @Override
    public Object fromBinder(IBinder binder) {
        int marker = ServiceStub.marker;
        AssetModuleService service;
        if (binder == null) {
            service = null;
        } else {
            IInterface iface = binder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
            service = iface instanceof AssetModuleService
                    ? (AssetModuleService) iface
                    : new AssetModuleServiceProxy(binder);
        }
        return service;
    }

    @Override
    public void onFailure(Exception e) {
        TaggedLogger log = AssetPackManager.logger;
        String msg = String.format("Could not sync active asset packs. %s", e);
        AssetPackManager.logger.logWarning(msg, new Object[0]);
    }

    public static boolean isInProgress(int status) {
        return status == 2 || status == 7 || status == 3;
    }

    /**
     * Returns true when a move between two statuses is not allowed. From 5 the only move is to 5,
     * from 6 only to 6 or 5, and from 4 only to 4. From 3 a move to 2, 7, 1 or 8 is refused, and
     * from 2 a move to 1 or 8. Every other pair passes, so 3 to 5 gives false while 2 to 8 gives
     * true.
     */
    public static boolean isInvalidTransition(int from, int to) {
        if (from == 5) {
            if (to != 5) return true;
            from = 5;
        }
        if (from == 6) {
            if (to != 6 && to != 5) return true;
            from = 6;
        }
        if (from == 4 && to != 4) return true;
        if (from == 3) {
            if (to == 2 || to == 7 || to == 1 || to == 8) return true;
            from = 3;
        }
        if (from == 2 && (to == 1 || to == 8)) return true;
        return false;
    }

    @Override
    public int map(int status) {
        return status;
    }
}
