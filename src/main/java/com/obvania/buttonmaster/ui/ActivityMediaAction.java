/*
 * Reads the action, the path and the video flag from the starting intent, then looks up the file's
 * MediaStore uri. For VIEW, EDIT or SHARE it builds an intent for another app, falling back to a
 * file uri when the file is not indexed. DELETE removes the MediaStore row and then the file, or
 * first asks the system for consent, in which case the activity stays open until onActivityResult.
 * The path and video fields hold the current request, so delete must run after onCreate has set
 * them. Every exit uses a zero transition, so the redirect is never seen.
 */
package com.obvania.buttonmaster.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvania.buttonmaster.R;

import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Transparent redirect for a captured file: the VIEW, EDIT, SHARE and DELETE actions fired by the
 * media browser and by the "video saved" notification. Each one carries the file path ("path")
 * and whether it is a video ("video"), hands the file to another app (or deletes it) and finishes.
 */
public class ActivityMediaAction extends Activity {
    public static final String ACTION_VIEW = "com.obvania.buttonmaster.action.SCREEN_CAPTURE_VIEW_REDIRECT";
    public static final String ACTION_EDIT = "com.obvania.buttonmaster.action.SCREEN_CAPTURE_EDIT_REDIRECT";
    public static final String ACTION_SHARE = "com.obvania.buttonmaster.action.SCREEN_CAPTURE_SHARE_REDIRECT";
    public static final String ACTION_DELETE = "com.obvania.buttonmaster.action.SCREEN_CAPTURE_DELETE_REDIRECT";
    /**
     * NEW_TASK lets the redirect start outside an existing task, and CLEAR_TOP reuses an instance
     * already on top instead of stacking another.
     */
    public static final int DEFAULT_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    /** Id of the "video saved" result notification (RecordResultNotifier). */
    public static final int RESULT_NOTIFICATION_ID = 2131886298;
    /**
     * This matches the request in delete only to onActivityResult; no other request is started
     * here.
     */
    private static final int REQUEST_DELETE = 1000;
    private static final String STR_TAG = "ActivityMediaAction";

    /**
     * These are set once in onCreate from the intent extras; delete reads path, so it must not be
     * called before onCreate.
     */
    public String path;
    public boolean video;

    /** Opens the file in an editor through the EDIT redirect. */
    public static void startRedirect(Activity activity, String path, boolean video) {
        // Only the EDIT action is sent from here; the VIEW, SHARE and DELETE intents come from
        // elsewhere with the same extras.
        Intent intent = new Intent(activity, ActivityMediaAction.class);
        intent.setAction(ACTION_EDIT);
        intent.putExtra("path", path);
        intent.putExtra("video", video);
        intent.addFlags(DEFAULT_FLAGS);
        activity.startActivity(intent);
        // Switching off the transition for the caller's start keeps the pass through this
        // transparent activity from showing.
        activity.overridePendingTransition(0, 0);
    }

    /** The MediaStore content uri of the file, or null when it is not indexed. */
    public static Uri findContentUri(String path, boolean video) {
        // Images and videos are separate MediaStore collections, so the video flag picks the table
        // to search.
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = null;
        // This matches on the DATA column, so only a row whose stored path equals this string
        // exactly is found; the try closes the cursor.
        try (Cursor cursor = ButtonMasterUtils.appContext.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{path}, null)) {
            // A null cursor or no rows leave uri null; when rows share a path, only the first one
            // is used.
            if (cursor != null && cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        } catch (Exception e) {
            // Query failures, for example a missing storage permission, are logged and treated as
            // not indexed.
            ViewUtils.logError(STR_TAG, e.getMessage());
        }
        return uri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null intent, or one without the extras, falls through to the empty check below and
        // finishes at once.
        String action = intent == null ? null : intent.getAction();
        path = intent == null ? null : intent.getStringExtra("path");
        video = intent != null && intent.getBooleanExtra("video", false);
        // Without a path there is nothing to act on, and without an action no branch would match,
        // so both end here.
        if (TextUtils.isEmpty(path) || action == null) {
            finish();
            return;
        }
        String mime = video ? "video/*" : "image/*";
        // The lookup happens before the branch because delete needs the content uri too, and it
        // may legitimately be null there.
        Uri uri = findContentUri(path, video);
        if (ACTION_DELETE.equals(action)) {
            // When delete returns false, a system consent dialog is in front; finishing now would
            // lose its result, so onActivityResult finishes instead.
            if (delete(uri)) {
                finish();
            }
            overridePendingTransition(0, 0);
            return;
        }
        if (uri == null) {
            // An unindexed file is still passed on as a file uri, so the receiving app may still
            // open it.
            uri = Uri.fromFile(new File(path));
        }
        Intent target = null;
        if (ACTION_VIEW.equals(action)) {
            target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(uri, mime);
        } else if (ACTION_EDIT.equals(action)) {
            target = ButtonMasterUtils.buildEditIntent(uri, mime);
        } else if (ACTION_SHARE.equals(action)) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(mime);
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser wraps the send intent; the grant flag on the inner intent is what gives
            // the chosen app read access to the stream.
            target = Intent.createChooser(send, getString(R.string.media_action_share));
        }
        if (target != null) {
            // The grant flag covers the content uri passed in data, and NEW_TASK places the target
            // app in its own task.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // With no app able to handle the intent, the framework throws, and the toast
                // replaces a crash.
                startActivity(target);
            } catch (RuntimeException e) {
                Toast.makeText(this, R.string.media_action_no_app, Toast.LENGTH_SHORT).show();
            }
        }
        // Finishing happens even when nothing was started, for example when the action string is
        // unknown.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Deletes the file and its MediaStore row and clears the result notification. Returns false
     * while the system delete request (Android 11+, a file this app cannot write) is pending.
     */
    public boolean delete(Uri uri) {
        // The request comes from path, the field set in onCreate, not from the uri argument, which
        // may be null.
        File file = new File(path);
        try {
            // Only when the file is indexed, the device runs Android 11 or newer and the file is
            // not writable here does the user get asked; otherwise deletion is done directly.
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !file.canWrite()) {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                PendingIntent request = MediaStore.createDeleteRequest(getContentResolver(), uris);
                // The result comes back to onActivityResult with REQUEST_DELETE, which finishes
                // the activity.
                startIntentSenderForResult(request.getIntentSender(), REQUEST_DELETE, null, 0, 0, 0);
                return false;
            }
            if (uri != null) {
                // The row goes first so that the media browser no longer lists a file that is
                // about to vanish.
                getContentResolver().delete(uri, null, null);
            }
            // The exists check keeps an already-removed file, for instance one the row delete
            // already took away, from being logged as a failure.
            if (file.exists() && !file.delete()) {
                ViewUtils.logError(STR_TAG, "fail to delete file");
            }
        } catch (Exception e) {
            ViewUtils.logError(STR_TAG, e.getMessage());
        }
        // This is reached after any caught exception too, so the notification is cleared whether
        // or not the file really went.
        cancelResultNotification();
        return true;
    }

    public void cancelResultNotification() {
        // This cancels the "video saved" notification so that it stops offering actions on a file
        // that is gone.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(RESULT_NOTIFICATION_ID);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused consent still finishes the redirect, but the notification stays because the
        // file still exists.
        if (requestCode == REQUEST_DELETE) {
            if (resultCode == RESULT_OK) {
                cancelResultNotification();
            }
            finish();
        }
    }
}
