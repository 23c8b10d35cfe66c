package androidx.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.item.ButtonItem;

import app.logging.AssetPackUtils;
import assetpack.ChunkInfo;
import assetpack.PackService;
import assetpack.PackSession;
import assetpack.PackState;
import assetpack.SessionStore;
import assetpack.SliceInfo;
import assetpack.StoreOperation;
import app.logging.ViewUtils;

import app.notice.ButtonMasterUtils;
import di.InstanceProvider;
import di.LazyProvider;
import di.ProviderResults;
import app.backup.ButtonIconCache;
import install.InstallErrorReport;
import provided.ProvidedInstance;
import sdk.SdkSettings;
import sdk.ValueLoader;
import sessiontask.SessionTask;
import app.permission.JsonHelper;
import app.permission.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * One class serving several roles chosen by f: constructors set f to 0, 2 or 7, or to any
 * caller-given code. Each method assumes g and h hold the types its role stores, so calling one
 * for another role fails with a ClassCastException.
 */
public final class i_2 implements StoreOperation, InstanceProvider {
    // Selects which role this instance plays in a()
    public final int f;

    public Object g;
    public Object h;

    /**
     * h must already hold a Map, otherwise this throws. The map is wrapped read-only and stored
     * back, so later changes through h fail, while g must hold an Integer.
     */
    public final InstallErrorReport m() {
        if (this.h == null) {
            throw new IllegalStateException("Property \"splitInstallErrorCodeByModule\" has not been set");
        }
        Map unmodifiable = Collections.unmodifiableMap((Map) this.h);
        if (unmodifiable == null) {
            throw new NullPointerException("Null splitInstallErrorCodeByModule");
        }
        this.h = unmodifiable;
        return new InstallErrorReport((Integer) this.g, (Map) this.h);
    }

    /**
     * Generic role constructor: the caller supplies the role code and both slots, for example a
     * SessionStore plus a Bundle for role 3.
     */
    public i_2(Object value, int hashcode, Object obj) {
        this.f = hashcode;
        this.g = value;
        this.h = obj;
    }

    /**
     * Every role code except 5 starts with two empty HashMaps in g and h. Role 5 leaves both null.
     */
    public i_2(int i) {
        this.f = i;
        if (i != 5) {
            g = new HashMap<>();
            h = new HashMap<>();
            return;
        }
    }

    public i_2(Context context) {
        this.f = 7;
        this.g = context;
        this.h = new PrefsStore(context, "ButtonActionSettings");
    }

    /**
     * The set compares by identity, so two equal but distinct objects are both kept.
     */
    public i_2(n_2 database) {
        this.f = 0;
        this.g = database;
        Set newSetFromMap = Collections.newSetFromMap(new IdentityHashMap<>());
        this.h = newSetFromMap;
    }

    /**
     * The latch starts at one so waiters block until the loader task counts it down. The task runs
     * on the SDK executor, not the calling thread.
     */
    public i_2(ValueLoader loader) {
        this.f = 2;
        this.h = new CountDownLatch(1);
        Executor executor = SdkSettings.getExecutor();
        FutureTask futuretask = new FutureTask<>(new com.facebook.internal.m_2(this, loader));
        executor.execute(futuretask);
    }

    @Override public final Object a() {
        switch (this.f) {
            // Keeps, for each requested pack name, the session with the highest sessionId. The -1
            // seed means any session with id 0 or more replaces an empty slot. Packs not in the
            // list are skipped, and names with no session are absent from the result.
            case 4:
                SessionStore sessionStore = (SessionStore) g;
                List packNames = (List) h;
                HashMap latestSessions = new HashMap();
                Iterator sessionIterator = sessionStore.sessions.values().iterator();
                while (sessionIterator.hasNext()) {
                    PackSession session = (PackSession) sessionIterator.next();
                    String packName = session.packState.name;
                    if (packNames.contains(packName)) {
                        PackSession existing = (PackSession) latestSessions.get(packName);
                        int i;
                        if (existing == null) {
                            i = -1;
                        } else {
                            i = existing.sessionId;
                        }
                        // Strictly greater, so on equal ids the session met first in iteration
                        // wins.
                        if (i < session.sessionId) {
                            latestSessions.put(packName, session);
                        }
                    }
                }
                return latestSessions;
            case 3:
                SessionStore packStore = (SessionStore) g;
                Bundle bundle = (Bundle) h;
                int sessionId = bundle.getInt("session_id");
                // A missing or zero session_id means the bundle describes no session, and nothing
                // is recorded.
                if (sessionId == 0) {
                    Boolean false1 = Boolean.valueOf(false);
                    return false1;
                } else if (!packStore.sessions.containsKey(Integer.valueOf(sessionId))) {
                    String packName = SessionStore.getPackName(bundle);
                    long version = bundle.getLong(ViewUtils.buildKey("pack_version", packName));
                    String versionTag = bundle.getString(ViewUtils.buildKey("pack_version_tag", packName), "");
                    int status = bundle.getInt(ViewUtils.buildKey("status", packName));
                    long totalBytes = bundle.getLong(ViewUtils.buildKey("total_bytes_to_download", packName));
                    List sliceIds = bundle.getStringArrayList(ViewUtils.buildKey("slice_ids", packName));
                    // A bundle without slice ids yields a pack with no slices, not an error.
                    if (sliceIds == null) sliceIds = Collections.emptyList();
                    ArrayList slices = new ArrayList();
                    Iterator sliceIterator = sliceIds.iterator();
                    while (sliceIterator.hasNext()) {
                        String sliceId = (String) sliceIterator.next();
                        List intents = bundle.getParcelableArrayList(ViewUtils.buildChunkKey("chunk_intents", packName, sliceId));
                        ArrayList chunks = new ArrayList();
                        // Each chunk intent yields one ChunkInfo, marked available only when the
                        // intent is non-null. Chunk order follows the intent list, which the
                        // update branch relies on by index.
                        if (intents == null) intents = Collections.emptyList();
                        Iterator intentIterator = intents.iterator();
                        while (true) {
                            if (!intentIterator.hasNext()) {
                                String hashKey = ViewUtils.buildChunkKey("uncompressed_hash_sha256", packName, sliceId);
                                String hash = bundle.getString(hashKey);
                                String sizeKey = ViewUtils.buildChunkKey("uncompressed_size", packName, sliceId);
                                long size = bundle.getLong(sizeKey);
                                String patchKey = ViewUtils.buildChunkKey("patch_format", packName, sliceId);
                                int patchFormat = bundle.getInt(patchKey, 0);
                                SliceInfo slice;
                                // Patch and compression formats are exclusive. A nonzero patch
                                // format forces compression to 0, and compression is read only
                                // when no patch format is set.
                                if (patchFormat != 0) {
                                    slice = new SliceInfo(sliceId, hash, size, chunks, 0, patchFormat);
                                } else {
                                    String compressionKey = ViewUtils.buildChunkKey("compression_format", packName, sliceId);
                                    int compressionFormat = bundle.getInt(compressionKey, 0);
                                    slice = new SliceInfo(sliceId, hash, size, chunks, compressionFormat, 0);
                                }
                                slices.add(slice);
                                break;
                            } else {
                                Intent intent = (Intent) intentIterator.next();
                                ChunkInfo chunk = new ChunkInfo(intent != null);
                                chunks.add(chunk);
                            }
                        }
                    }
                    PackState packState = new PackState(packName, version, status, totalBytes, slices, versionTag);
                    PackSession session = new PackSession(sessionId, bundle.getInt("app_version_code"), packState);
                    packStore.sessions.put(Integer.valueOf(sessionId), session);
                    Boolean true1 = Boolean.valueOf(true);
                    return true1;
                } else {
                    // Known session: an update is applied only if the status transition is valid.
                    PackState packState = packStore.getSession(sessionId).packState;
                    int newStatus = bundle.getInt(ViewUtils.buildKey("status", packState.name));
                    int oldStatus = packState.status;
                    boolean stale = AssetPackUtils.isInvalidTransition(oldStatus, newStatus);
                    String name = packState.name;
                    // On a stale update the stored status stays unchanged. The service is told to
                    // finish (old status 4), close (5) or remove the pack (6), and true is still
                    // returned.
                    if (stale) {
                        SessionStore.logger.log(
                                "Found stale update for session %s with status %d.",
                                new Object[] { Integer.valueOf(sessionId), Integer.valueOf(packState.status) });
                        oldStatus = packState.status;
                        LazyProvider serviceProvider = packStore.serviceProvider;
                        if (oldStatus == 4) {
                            ((PackService) serviceProvider.a()).finishPack(sessionId, name);
                        } else if (oldStatus == 5) {
                            ((PackService) serviceProvider.a()).closeSession(sessionId);
                        } else if (oldStatus == 6) {
                            List names = Arrays.asList(new String[] {name});
                            ((PackService) serviceProvider.a()).removePacks(names);
                        }
                        Boolean staleHandled = Boolean.valueOf(true);
                        return staleHandled;
                    } else {
                        // The new status is stored before branching, so both paths below see it.
                        packState.status = newStatus;
                        // Statuses 4, 5 and 6 take the final-state branch. Any other status only
                        // refreshes chunk availability.
                        if (newStatus != 5 && newStatus != 6 && newStatus != 4) {
                            Iterator sliceIterator = packState.slices.iterator();
                            while (sliceIterator.hasNext()) {
                                SliceInfo slice = (SliceInfo) sliceIterator.next();
                                String chunkKey = ViewUtils.buildChunkKey("chunk_intents", name, slice.sliceId);
                                List intents = bundle.getParcelableArrayList(chunkKey);
                                if (intents != null) {
                                    // Position i2 in the bundle list maps to chunk i2 of the
                                    // slice. A longer list than the stored chunks throws
                                    // IndexOutOfBoundsException. Availability is only ever set to
                                    // true here, never cleared.
                                    for (int i2 = 0; i2 < intents.size(); i2++) {
                                        if (intents.get(i2) != null && ((Intent) intents.get(i2)).getData() != null) {
                                            ((ChunkInfo) slice.chunks.get(i2)).available = true;
                                        }
                                    }
                                }
                            }
                            Boolean true2 = Boolean.valueOf(true);
                            return true2;
                        } else {
                            // Final state: the session task is queued before the pack handler is
                            // notified for this pack name.
                            packStore.execute(new SessionTask(packStore, sessionId));
                            packStore.packHandler.handle(name);
                            Boolean true3 = Boolean.valueOf(true);
                            return true3;
                        }
                    }
                }
            default:
                // Delegates to the provider held in h, and the result is checked before it is
                // returned.
                ProvidedInstance provided = (ProvidedInstance)((InstanceProvider) this.h).a();
                ProviderResults.checkResult(provided);
                return provided;
        }
    }

    /**
     * Each getter below follows one rule. An empty or missing preference gives a default button.
     * Stored JSON that cannot be parsed gives an empty item. A custom icon of type 1 gets its
     * image replaced from ButtonIconCache.
     */
    public final ButtonItem b() {
        // Key "Assistant" uses button id 12.
        String s = ((PrefsStore) this.h).getString("Assistant", "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s)) {
            buttonitem = ButtonItem.createButton(12, -1, 1);
        } else {
           buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(s, ButtonItem.class);
           if (buttonitem == null) {
               buttonitem = ButtonItem.createEmptyItem(12, -1);
           }
           ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
           if (buttonicon != null && buttonicon.type == 1) {
               buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
               buttonitem.getCustomIcon().image = buttonicon.image;
           }
        }
        return buttonitem;
    }

    public final ButtonItem c(int i) {
        // Key is "Double" plus the index, for example "Double3".
        String s1 = ((PrefsStore) h).getString("Double" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            buttonitem = ButtonItem.createButton(i, -1, 0);
        } else
        {
            buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.type == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
                buttonitem.getCustomIcon().image = buttonicon.image;
            }
        }
        return buttonitem;
    }

    public final ButtonItem d(int mode) {
        String s1 = ((PrefsStore) h).getString("Long" + mode, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            // Only mode 1 gets a preset long-press default. Other modes get -1.
            if (mode == 1)
            {
                buttonitem = ButtonItem.createButton(mode, 2002, 8);
            } else
            {
                buttonitem = ButtonItem.createButton(mode, -1, 0);
            }
        } else
        {
            buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(mode, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.type == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
                buttonitem.getCustomIcon().image = buttonicon.image;
            }
        }
        return buttonitem;
    }

    public final ButtonItem e() {
        String s3 = ((PrefsStore) h).getString("QuickSettings1", "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s3)) {
            // Key "QuickSettings1" uses button id 18.
            buttonitem = ButtonItem.createButton(18, -1, 1);
        } else
        {
            buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(s3, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(18, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.type == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
                buttonitem.getCustomIcon().image = buttonicon.image;
            }
        }
        return buttonitem;
    }

    public final ButtonItem f() {
        String s2 = ((PrefsStore) h).getString("Shake", "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s2)) {
            // Key "Shake" uses button id 13.
            buttonitem = ButtonItem.createButton(13, -1, 1);
        } else
        {
            buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(s2, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(13, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.type == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
                buttonitem.getCustomIcon().image = buttonicon.image;
            }
        }
        return buttonitem;
    }

    public final ButtonItem g(int mode) {
        String sk = ((PrefsStore) h).getString("Single" + mode, "");
        ButtonItem buttonitem;
        // Modes 20 to 23 each have their own default, and mode 22 defaults to an empty item. Every
        // other mode gets the 2000 preset.
        if (TextUtils.isEmpty(sk))
            if (mode == 23)
                buttonitem = ButtonItem.createButton(mode, 2009, 1);
            else
            if (mode == 20)
                buttonitem = ButtonItem.createButton(mode, 2013, 8);
            else
            if (mode == 21)
                buttonitem = ButtonItem.createButton(mode, 2014, 11);
            else
            if (mode == 22)
                buttonitem = ButtonItem.createEmptyItem(mode, 2015);
            else
            buttonitem = ButtonItem.createButton(mode, 2000, 1);
        else
        {
            buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(sk, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(mode, -1);
            // Modes 20 to 23 load their custom icon with false, and all others with true.
            boolean flag = false;
            if (mode != 23 && mode != 20 && mode != 21 && mode != 22)
                flag = true;
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(flag);
            if (buttonicon != null && buttonicon.type == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
                buttonitem.getCustomIcon().image = buttonicon.image;
            }
        }
        return buttonitem;
    }

    public final ButtonItem h(int i) {
        String s1 = ((PrefsStore) h).getString("SwipeDown" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            // Swipe defaults differ by direction: down 2004, left 2006, right 2005, up -1.
            buttonitem = ButtonItem.createButton(i, 2004, 0);
        } else
        {
            buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.type == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
                buttonitem.getCustomIcon().image = buttonicon.image;
            }
        }
        return buttonitem;
    }

    public final ButtonItem i(int i) {
        String s1 = ((PrefsStore) h).getString("SwipeLeft" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            buttonitem = ButtonItem.createButton(i, 2006, 0);
        } else
        {
            buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.type == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
                buttonitem.getCustomIcon().image = buttonicon.image;
            }
        }
        return buttonitem;
    }

    public final ButtonItem j(int i) {
        String s1 = ((PrefsStore) h).getString("SwipeRight" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            buttonitem = ButtonItem.createButton(i, 2005, 0);
        } else
        {
            buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.type == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
                buttonitem.getCustomIcon().image = buttonicon.image;
            }
        }
        return buttonitem;
    }

    public final ButtonItem k(int i) {
        String s1 = ((PrefsStore) h).getString("SwipeUp" + i, "");
        ButtonItem buttonitem;
        if (TextUtils.isEmpty(s1)) {
            buttonitem = ButtonItem.createButton(i, -1, 0);
        } else
        {
            buttonitem = (ButtonItem) JsonHelper.getInstance().fromJson(s1, ButtonItem.class);
            if (buttonitem == null)
                buttonitem = ButtonItem.createEmptyItem(i, -1);
            ButtonIcon buttonicon = buttonitem.loadCustomIcon(true);
            if (buttonicon != null && buttonicon.type == 1)
            {
                buttonicon = ButtonIconCache.getInstance().getIcon(ButtonMasterUtils.appContext, buttonicon.iconId);
                buttonitem.getCustomIcon().image = buttonicon.image;
            }
        }
        return buttonitem;
    }

    public final void l(int i, ButtonItem buttonitem) {
        String s = null;
        // A null item stores "", which g() reads as unset and so returns the default again.
        if (buttonitem == null)
        {
            s = "Single" + i;
            ((PrefsStore) h).setString(s, "");
        } else
        {
            // The key must match the "Single" plus index key that g() reads.
            String prefName = android.support.v4.media.a_2.c("Single", i);
            String key = JsonHelper.getInstance().toJson(buttonitem);
            ((PrefsStore) h).setString(prefName, key);
        }
    }
}
