/*
 * Describes a user shortcut as a Gson-serialized record of an id, an icon URI string, an intent
 * URI string and a name, stored in the app shortcut settings under its id. create draws the next
 * id from a counter kept in the same store. Setters turn an Intent, Uri, Bitmap or icon resource
 * into strings, and getters parse them back, returning null for empty or unparsable values.
 * Several methods are plain aliases, so label and name share one field.
 */
package shortcut;

import app.notice.ButtonMasterUtils;
import app.permission.JsonHelper;
import app.permission.PrefsStore;
import app.settings.AppShortcutsSettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import com.google.gson.annotations.SerializedName;

public final class ShortcutBuilder {
    /**
     * Each field has a readable JSON key plus a one-letter alternate that is still accepted when
     * reading.
     */
    @SerializedName(value = "id",alternate = "a")
    private int id;
    @SerializedName(alternate = "b",value = "iconUri")
    private String iconUri;
    @SerializedName(alternate = "c",value = "launchIntent")
    private String launchIntent;
    @SerializedName(alternate = "d",value = "name")
    private String name;

    /**
     * With no stored counter the first id is 10001 and the next is 10002, because each call writes
     * its new id back as the counter.
     */
    public static ShortcutBuilder create() {
        ShortcutBuilder shortcutBuilder = new ShortcutBuilder();
        PrefsStore store = AppShortcutsSettings.getInstance().store;
        shortcutBuilder.id = store.getInt("IncrementId",10000) + 1;
        store.setInt(shortcutBuilder.id,"IncrementId");
        return shortcutBuilder;
    }

    public final Uri getIconUri() {
        if (TextUtils.isEmpty(iconUri)) {
            return null;
        } else {
            return Uri.parse(iconUri);
        }
    }

    /**
     * Parsing uses flag 0, the same flag setLaunchIntent passes to toUri, so a stored string
     * round-trips; a malformed string yields null rather than an exception.
     */
    public final Intent getLaunchIntent() {
        if (TextUtils.isEmpty(launchIntent)) {
            return null;
        } else {
            try {
                return Intent.parseUri(launchIntent, 0);
            } catch (URISyntaxException e) {
                return null;
            }
        }
    }

    /**
     * Overwrites any record with the same id; the key is the id as decimal text, for example
     * "10001".
     */
    public final void save() {
        AppShortcutsSettings.getInstance().store.setString(String.valueOf(id), JsonHelper.getInstance().toJson(this));
    }

    /**
     * Only a live bitmap is written; a null or recycled one leaves iconUri unchanged.
     */
    public final void saveIcon(Bitmap icon) {
        if (icon != null && !icon.isRecycled()) {
            Context context = ButtonMasterUtils.appContext;
            // The file name carries the current time in milliseconds, for example
            // files/buttonmaster/<millis>_shortcut_icon.
            String iconPath = context.getFilesDir() + "/buttonmaster/" + System.currentTimeMillis() + "_shortcut_icon";
            File pathDir = new File((context.getFilesDir() + "/buttonmaster/"));
            if (!pathDir.exists()) {
                pathDir.mkdirs();
            }

            try {
                FileOutputStream outputStream = new FileOutputStream(iconPath);
                // Marks the bitmap as having alpha so the PNG keeps transparency; PNG is lossless,
                // so the quality value of 100 has no effect.
                icon.setHasAlpha(true);
                icon.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                // The bitmap is recycled after writing, so callers must not use it afterwards.
                icon.recycle();
            } catch (IOException e) {
                // If writing fails, iconUri keeps its previous value.
                return;
            }

            // Stores a file URI that points at the PNG just written.
            this.iconUri = Uri.fromFile(new File(iconPath)).toString();
        }
    }

    /**
     * Turns a resource from another package into an android.resource URI; any lookup failure
     * leaves iconUri as it was.
     */
    public final void setIconResource(Intent.ShortcutIconResource iconResource) {
        if (iconResource == null) {
            return;
        }
        PackageManager pack = ButtonMasterUtils.appContext.getPackageManager();
        String packageName = iconResource.packageName;
        int resourceId;

        try {
            // getIdentifier with a null type and package expects resourceName in the full
            // package:type/name form, and it returns 0 when the resource is not found.
            resourceId = pack.getResourcesForApplication(packageName)
                    .getIdentifier(iconResource.resourceName, null, null);
            if (resourceId <= 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            Resources resources = ButtonMasterUtils.appContext.createPackageContext(packageName, 0).getResources();
            this.iconUri = (new Uri.Builder()).scheme("android.resource").authority(packageName)
                    .path(resources.getResourceTypeName(resourceId)).path(resources.getResourceEntryName(resourceId))
                    .path(String.valueOf(resourceId)).build().toString();
        } catch (PackageManager.NameNotFoundException e) {
            // the icon stays unchanged when the package cannot be opened
        }
    }

    public final void setIconUri(Uri iconUri) {
        // Null clears the stored icon, unlike setLaunchIntent, where null keeps the old value.
        if(iconUri == null) {
            this.iconUri = null;
        } else {
            this.iconUri = iconUri.toString();
        }

    }

    public final int getId() {
        return this.id;
    }

    public final void setLaunchIntent(Intent launchIntent) {
        // A null intent keeps the previous value instead of clearing it.
        if(launchIntent == null) {
            return;
        }

        this.launchIntent = launchIntent.toUri(0);
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Each call builds a new instance and advances the stored id counter.
     */
    public static ShortcutBuilder getInstance() {
        return create();
    }

    /**
     * The label accessors read and write the name field.
     */
    public final String getLabel() {
        return this.name;
    }

    public final void setLabel(String label) {
        this.name = label;
    }

    /**
     * Each alias delegates directly, with the same side effects; for example, setBitmap writes and
     * then recycles the bitmap.
     */
    public final void setBitmap(Bitmap icon) {
        saveIcon(icon);
    }

    public final void setIntent(Intent intent) {
        setLaunchIntent(intent);
    }

    public final Intent buildIntent() {
        return getLaunchIntent();
    }

    public final Uri buildIconUri() {
        return getIconUri();
    }

    /**
     * Writes the record to the store at once.
     */
    public final void prepare() {
        save();
    }

    /**
     * Returns the same value as getId.
     */
    public final int getCustomId() {
        return this.id;
    }
}
