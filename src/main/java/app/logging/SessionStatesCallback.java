/*
 * Turns the session-state bundles returned by the service into a list and completes the pending
 * task with it. Each bundle becomes a map from pack name to AssetPackState, wrapped with the
 * bundle's total byte count, and one state from that map is kept if its status passes the filter
 * below.
 */
package app.logging;

import android.os.Bundle;

import app.tasks.TaskCompletionSource;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SessionStatesCallback extends PackCallback {
    public final AssetPackService service;

    @Override
    public final void onGetSessionStates(ArrayList list) {
        AssetPackState assetPackState;
        super.onGetSessionStates(list);
        ArrayList arrayList = new ArrayList();

        for (Bundle bundle : (ArrayList<Bundle>) list) {

            AssetPackService assetPackService = this.service;
            ArrayList errorPackNames = new ArrayList();
            PackStatusMapper serviceConverter = PackStatusMapper.serviceConverter;
            List packNames = bundle.getStringArrayList("pack_names");
            HashMap modState = new HashMap();
            int packCount = packNames.size();

            for (int index = 0; index < packCount; ++index) {
                String str = (String) packNames.get(index);
                modState.put(str, AssetPackState.i(bundle, str,
                        assetPackService.packConfig, assetPackService.packStateSource, serviceConverter));
            }

            for (String str : (ArrayList<String>) errorPackNames) {
                modState.put(str, AssetPackState.h(str, 4,
                        0, 0L, 0L, 0.0,
                        1, "", ""));
            }

            Long totalBytesToDownload = (long) bundle.getLong("total_bytes_to_download");
            // Bundle.getLong returns 0 when total_bytes_to_download is absent.
            PackStateMap stateMap = new PackStateMap(totalBytesToDownload.longValue(), modState);


            // Only one state per bundle is examined; when a bundle names several packs, which one
            // is taken depends on HashMap iteration order, not on the order in pack_names.
            assetPackState = (AssetPackState) stateMap.packStates.values().iterator().next();

            if (assetPackState == null) {
                AssetPackService.logger.error("onGetSessionStates: Bundle contained no pack.",
                        new Object[0]);
            }

            // Only packs whose status is 1, 7, 2 or 3 are reported.
            int status = assetPackState.d();
            boolean active = false;
            if (status == 1 || status == 7 || status == 2 || status == 3) {
                active = true;
            }

            if (active) {
                arrayList.add(assetPackState.c());
            }
        }

        // The result is set even when no bundle passes, so the task completes with an empty list;
        // e.g. a single bundle whose state has status 4 yields an empty list.
        completionSource.setResult(arrayList);
    }

    public SessionStatesCallback(AssetPackService service, TaskCompletionSource completionSource) {
        super(service, completionSource);
        this.service = service;
    }
}
