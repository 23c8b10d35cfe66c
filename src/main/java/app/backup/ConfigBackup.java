/*
 * Backs up app configuration to a zip archive and restores it, using document picks returned to a
 * fragment. The constructor registers two activity-result launchers. When a pick returns a usable
 * URI, a launcher posts message 1000 (export) or 2000 (import) with that URI to a BackupHandler
 * running on its own HandlerThread, so all file and zip I/O runs off the main thread. Export
 * collects image files and shared-preferences XML paths, zips them with writeZipFile, then tries
 * to map the target URI to a file path for a share task. Import runs restoreFromZip. Progress and
 * results go back to the main thread as tasks posted on uiHandler, and writeZipFile reports
 * success only through the zipWriteOk field.
 */
package app.backup;

import app.notice.ButtonMasterUtils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.obvania.buttonmaster.ui.FragmentAdvancedSettings;

import app.logging.ViewUtils;
import app.permission.DisplayUtils;
import app.settings.AppFeatureSettings;
import app.ui.events.ExportResultTask;
import app.ui.events.ImportResultTask;
import app.dispatch.ShareFileTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ConfigBackup {

    /**
     * Taken from the fragment in the constructor, so it is null if the fragment has no context
     * yet; writeZipFile and the export case check for that.
     */
    public Context context;
    /**
     * Bound to the main looper, so every result, progress and share task posted through it runs on
     * the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Started in the constructor; its looper drives workerHandler, which runs the backup and
     * restore work one message at a time.
     */
    public HandlerThread workerThread;
    /**
     * Receives message 1000 or 2000 from the launcher callbacks, each with the picked URI under
     * the key "uri".
     */
    public BackupHandler workerHandler;
    public BackupListener listener;
    public Fragment fragment;
    /**
     * Launched by the owner with a document-picking intent; its callback turns the picked URI into
     * a restore request on the worker thread.
     */
    public final ActivityResultLauncher<Intent> restoreLauncher;
    public final ActivityResultLauncher<Intent> exportLauncher;
    /**
     * Set by writeZipFile and read by the export case right after that call, on the same worker
     * thread, to decide between reporting -100 and going on to share.
     */
    private boolean zipWriteOk;

    /**
     * Both launchers are registered here, and the activity-result library only accepts
     * registration before the fragment is started, so this object has to be built during fragment
     * setup.
     */
    public ConfigBackup(Fragment fragment, BackupListener listener) {
        // Initialize launchers for restore and export
        this.restoreLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                Intent resultIntent = result.getData();
                // A cancelled pick, or a result without data or a URI, is reported as -100.
                if (result.getResultCode() == Activity.RESULT_OK && resultIntent != null && resultIntent.getData() != null) {
                    Uri uri = resultIntent.getData();
                    if (uri != null) {
                        // URIs from the two authorities matched by isCloudStorageUri are refused
                        // with -102 before any work is queued.
                        if (ConfigBackup.isCloudStorageUri(uri)) {
                            ConfigBackup.this.reportImportResult(-102);
                        } else if (ConfigBackup.this.workerHandler != null) {
                            // What 2000 selects the restore branch of BackupHandler.handleMessage,
                            // which reads the URI back from the bundle key "uri".
                            Message msg = ConfigBackup.this.workerHandler.obtainMessage(2000);
                            Bundle data = new Bundle();
                            data.putParcelable("uri", uri);
                            msg.setData(data);
                            ConfigBackup.this.workerHandler.sendMessage(msg);
                        }
                    } else {
                        ConfigBackup.this.reportImportResult(-100);
                    }
                } else {
                    ConfigBackup.this.reportImportResult(-100);
                }
            }
        });
        this.exportLauncher = fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                Intent resultIntent = result.getData();
                if (result.getResultCode() == Activity.RESULT_OK && resultIntent != null && resultIntent.getData() != null) {
                    Uri uri = resultIntent.getData();
                    if (uri != null) {
                        // Same refusal as for restore, but reported through the export result
                        // path.
                        if (ConfigBackup.isCloudStorageUri(uri)) {
                            ConfigBackup.this.reportExportResult(-102);
                        } else if (ConfigBackup.this.workerHandler != null) {
                            // What 1000 selects the export branch of BackupHandler.handleMessage.
                            Message msg = ConfigBackup.this.workerHandler.obtainMessage(1000);
                            Bundle data = new Bundle();
                            data.putParcelable("uri", uri);
                            msg.setData(data);
                            ConfigBackup.this.workerHandler.sendMessage(msg);
                        }
                    } else {
                        ConfigBackup.this.reportExportResult(-100);
                    }
                } else {
                    ConfigBackup.this.reportExportResult(-100);
                }
            }
        });
        // Read after the launchers are set up; the callbacks only use it later, on the worker
        // thread.
        this.context = fragment.getContext();
        this.listener = listener;
        this.fragment = fragment;
        this.workerThread = new HandlerThread(ConfigBackup.class.getSimpleName() + "-NoneUIHandlerThread");
        // The thread must be started before getLooper, because its looper only exists once the
        // thread runs.
        this.workerThread.start();
        this.workerHandler = new BackupHandler(this.workerThread.getLooper());
    }

    /**
     * Queries the "_data" column of the first row for the URI and returns it as a string. It
     * returns null when the cursor is null, has no rows or the query throws, and the exception
     * message is logged. The cursor is closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            String[] projection = {"_data"};
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            ViewUtils.log("b", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies bytes until read returns -1, which ZipInputStream does at the end of the current
     * entry, so one call writes exactly one entry. Bytes are read and written one at a time, with
     * no buffer. Any existing file at the destination is overwritten. Errors are logged and
     * swallowed, so the caller cannot tell that a copy failed.
     */
    public static void copyStreamToFile(ZipInputStream inputStream, String destinationPath) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(destinationPath);
            while (true) {
                int byteRead = inputStream.read();
                if (byteRead == -1) {
                    break;
                }
                fileOutputStream.write(byteRead);
            }
            fileOutputStream.close();
        } catch (Exception e) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            ViewUtils.log("b", e.getMessage());
        }
    }

    /**
     * For id 10001, adds shared_prefs/MenuSettings10001.xml and Theme10001.xml if they exist, and
     * filesDir/buttonmaster/10001_menu_bk.jpg if that file exists.
     */
    public void addQuickMenuFiles(ArrayList<String> arrayList, long quickMenuId) {
        this.addPrefsFile(arrayList, "MenuSettings" + quickMenuId);
        this.addPrefsFile(arrayList, "Theme" + quickMenuId);
        String quickMenuImagePath =
                "" + this.context.getFilesDir() + "/buttonmaster/" + quickMenuId + "_menu_bk.jpg";
        File quickMenuImageFile = new File(quickMenuImagePath);
        if (quickMenuImageFile.exists()) {
            arrayList.add(quickMenuImagePath);
        }
    }

    /**
     * Example: "AppSettings" becomes dataDir/shared_prefs/AppSettings.xml. The path is added only
     * if the file exists, so settings that were never written are left out of the archive without
     * any error.
     */
    public void addPrefsFile(ArrayList<String> arrayList, String prefsFileName) {
        ApplicationInfo appInfo = this.context.getApplicationInfo();
        if (appInfo == null) {
            return;  // Early return to avoid further processing if appInfo is null
        }

        File prefsFile = new File(appInfo.dataDir, "shared_prefs/" + prefsFileName + ".xml");
        if (prefsFile.exists()) {
            arrayList.add(prefsFile.getPath());
        }
    }

    /**
     * Creates the shared_prefs folder if it is missing. If creation fails, this is only logged and
     * the path is still returned. It returns "" when there is no ApplicationInfo, and
     * restoreFromZip then resolves that against the working directory.
     */
    public String getPrefsDirPath() {
        ApplicationInfo appInfo = this.context.getApplicationInfo();
        if (appInfo == null) {
            return "";
        }

        File prefsDir = new File(appInfo.dataDir, "shared_prefs");
        if (!prefsDir.exists() && !prefsDir.mkdir()) {
            ViewUtils.log("b", "fail to create folder " + prefsDir.getPath());
        }

        return prefsDir.getPath();
    }

    /**
     * Returns filesDir/buttonmaster and creates both levels if they are missing. This is the same
     * folder that the export scan and addQuickMenuFiles read image files from, and where
     * restoreFromZip writes image entries.
     */
    public String getAppDirPath() {
        File filesDir = new File(this.context.getFilesDir().getPath());
        try {
            if (!filesDir.exists()) {
                filesDir.mkdir();
            }
        } catch (Exception e) {
            ViewUtils.log("b", e.getMessage());
        }

        File appDir = new File(filesDir, "buttonmaster");
        if (!appDir.exists() && !appDir.mkdir()) {
            ViewUtils.log("b", "fail to create folder " + appDir.getPath());
        }

        return appDir.getPath();
    }

    /**
     * Passes the code through unchanged to an ExportResultTask that runs on the main thread; the
     * worker thread never touches the UI directly.
     */
    public void reportExportResult(int i) {
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.post(new ExportResultTask(i, this, 2));
        }
    }

    /**
     * Import counterpart of reportExportResult: the code reaches an ImportResultTask posted to the
     * main thread.
     */
    public void reportImportResult(int i) {
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.post(new ImportResultTask(i, this, 3));
        }
    }

    /**
     * Reads the archive twice, because ZipInputStream can only move forward. The first pass looks
     * for an AppSettings entry, and the descriptor is then closed and reopened for the extraction
     * pass. It returns true when extraction reaches the end of the archive, even if some entries
     * were skipped. It returns false when the descriptor cannot be opened, the check fails or
     * extraction throws.
     */
    public boolean restoreFromZip(Uri uri) {
        ParcelFileDescriptor pfd3 = null;
        try {
            pfd3 = this.context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd3 == null) {
                if (pfd3 != null) {
                    try {
                        pfd3.close();
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }

            // Only accept archives that carry the app settings
            boolean containsAppSettings = false;
            // A read error is logged and leaves containsAppSettings as it was, so an archive that
            // cannot be read before the marker entry is rejected.
            try {
                FileInputStream fis = new FileInputStream(pfd3.getFileDescriptor());
                ZipInputStream zis = new ZipInputStream(fis);
                while (true) {
                    ZipEntry zipEntry = zis.getNextEntry();
                    if (zipEntry == null) {
                        break;
                    }
                    String entryName = zipEntry.getName();
                    if (!TextUtils.isEmpty(entryName) && entryName.contains("AppSettings")) {
                        containsAppSettings = true;
                        break;
                    }
                    zis.closeEntry();
                }
                zis.close();
                fis.close();
            } catch (Exception e) {
                ViewUtils.log("b", e.getMessage());
            }
            try {
                pfd3.close();
            } catch (Exception ignored) {
            }

            // Rejection happens before any file is written, so an unrelated zip leaves the current
            // settings untouched.
            if (!containsAppSettings) {
                return false;
            }

            String prefsDirPath = null;
            String appDirPath = null;

            try {
                // Canonical forms are needed for the prefix checks below to compare resolved
                // paths. If resolving throws, the variable stays null.
                prefsDirPath = new File(getPrefsDirPath()).getCanonicalPath();
            } catch (Exception ignored) {
            }

            try {
                appDirPath = new File(getAppDirPath()).getCanonicalPath();
            } catch (Exception ignored) {
            }

            // A fresh descriptor is needed because the first pass consumed and closed the earlier
            // stream.
            pfd3 = this.context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd3 == null) {
                if (pfd3 != null) {
                    try {
                        pfd3.close();
                    } catch (Exception ignored) {
                    }
                }
                return false;
            }

            try {
                FileInputStream fis = new FileInputStream(pfd3.getFileDescriptor());
                ZipInputStream zis = new ZipInputStream(fis);
                while (true) {
                    ZipEntry zipEntry = zis.getNextEntry();
                    if (zipEntry == null) {
                        break;
                    }
                    if (zipEntry.isDirectory()) {
                        File dir = new File(zipEntry.getName());
                        if (!dir.isDirectory()) {
                            dir.mkdirs();
                        }
                    } else {
                        // Entries whose names contain _custom_icon, _menu_bk or _shortcut_icon go
                        // to the app image folder, and all other files go to the preferences
                        // folder. This matches the names that export writes.
                        boolean isBackupFile = appDirPath != null && zipEntry.getName().contains("_custom_icon")
                                || zipEntry.getName().contains("_menu_bk")
                                || zipEntry.getName().contains("_shortcut_icon");

                        // Entries are only extracted when they resolve inside the target folder
                        if (isBackupFile) {
                            // Example: with the folder /data/x/files/buttonmaster, the entry
                            // "../evil.xml" resolves to /data/x/files/evil.xml, fails the prefix
                            // test and is skipped. Appending the separator also stops a sibling
                            // folder such as buttonmaster2 from passing.
                            String canonicalPath = new File(appDirPath, zipEntry.getName()).getCanonicalPath();
                            if (!TextUtils.isEmpty(canonicalPath)) {
                                if (canonicalPath.startsWith(appDirPath + File.separator)) {
                                    copyStreamToFile(zis, appDirPath + "/" + zipEntry.getName());
                                }
                            }
                        } else if (prefsDirPath != null) {
                            String canonicalPath = new File(prefsDirPath, zipEntry.getName()).getCanonicalPath();
                            if (!TextUtils.isEmpty(canonicalPath)) {
                                if (canonicalPath.startsWith(prefsDirPath + File.separator)) {
                                    copyStreamToFile(zis, prefsDirPath + "/" + zipEntry.getName());
                                    // Opened again in multi-process mode, the cached preferences
                                    // of this file reload it, so the restored values apply now.
                                    context.getSharedPreferences(zipEntry.getName().replace(".xml", ""), Context.MODE_MULTI_PROCESS);
                                }
                            }
                        }
                    }
                    // Skips whatever was not read from the current entry, including the whole
                    // entry when it was not copied, so getNextEntry starts at the next header.
                    zis.closeEntry();
                }
                zis.close();
                fis.close();
            } catch (Exception e) {
                // Entries already extracted before the exception stay on disk, so a failed restore
                // can leave settings partly replaced.
                ViewUtils.log("b", e.getMessage());
                return false;
            } finally {
                try {
                    pfd3.close();
                } catch (Exception ignored) {
                }
            }
            return true;
        } catch (Exception e) {
            ViewUtils.log("b", e.getMessage());
            return false;
        } finally {
            // Covers the paths that return before the inner finally runs. An error from closing an
            // already closed descriptor is ignored.
            if (pfd3 != null) {
                try {
                    pfd3.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Clears zipWriteOk first, so an earlier successful export cannot leave a stale true behind.
     * Each entry is named after the file's basename: ".../shared_prefs/AppSettings.xml" becomes
     * "AppSettings.xml", which is what restoreFromZip's name checks and folder routing rely on.
     * Two paths with the same basename make ZipOutputStream throw a duplicate-entry exception, and
     * the flag stays false.
     */
    public void writeZipFile(String[] filePaths, Uri uri) {
        this.zipWriteOk = false;
        if (this.context == null) {
            return;
        }

        ParcelFileDescriptor pfd = null;
        try {
            // Mode "w" opens the picked document for writing.
            pfd = this.context.getContentResolver().openFileDescriptor(uri, "w");
            if (pfd == null) {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }

            FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            byte[] buffer = new byte[2048];

            for (String filePath : filePaths) {
                // A missing or unreadable file throws here and ends the whole export, not just
                // that one entry.
                FileInputStream fis = new FileInputStream(filePath);
                BufferedInputStream bis = new BufferedInputStream(fis, 2048);
                zos.putNextEntry(new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1)));

                int bytesRead;
                while ((bytesRead = bis.read(buffer, 0, 2048)) != -1) {
                    zos.write(buffer, 0, bytesRead);
                }

                bis.close();
                fis.close();
            }

            // Closing the zip stream writes its central directory, and the flag is set only after
            // that, so true means the archive was completed.
            zos.close();
            fos.close();
            this.zipWriteOk = true;
        } catch (Exception e) {
            ViewUtils.log("b", e.getMessage());
            e.printStackTrace();
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Compares the authority against two fixed strings. Callers pass a non-null URI, and both
     * launchers refuse matches before queuing work.
     */
    public static boolean isCloudStorageUri(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority()) ||
                "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority());
    }

    /**
     * Runs on workerThread's looper, so an export and an import never run at the same time; a
     * second request waits until the first returns.
     */
    public final class BackupHandler extends Handler {
        public BackupHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1000:
                    // Reads back the URI that the export launcher put under "uri".
                    Uri uri = message.getData().getParcelable("uri");
                    ConfigBackup configBackup = ConfigBackup.this;
                    Cursor cursor = null;
                    if (configBackup.context == null) {
                        // Without a context no paths can be built, so the export fails at once
                        // with -100.
                        configBackup.reportExportResult(-100);
                        return;
                    }
                    Handler handler = configBackup.uiHandler;
                    if (handler != null) {
                        // SettingsRunnable with 0 is posted before the long-running work starts;
                        // the restore case posts the same kind of task.
                        handler.post(new SettingsRunnable(configBackup, 0));
                    }
                    ArrayList<String> arrayList = new ArrayList<>();
                    try {
                        // Collects the custom icon file for each id that DisplayUtils reports; ids
                        // whose file is missing are skipped. An exception stops the loop but keeps
                        // the paths already added.
                        for (Integer iconId : DisplayUtils.getUserIconSet(configBackup.context)) {
                            int user = iconId;
                            String userIconPath = ButtonMasterUtils.customIconPath(configBackup.context, user);
                            if (new File(userIconPath).exists()) {
                                arrayList.add(userIconPath);
                            }
                        }
                    } catch (Exception e) {
                        ViewUtils.log("b", e.getMessage());
                    }
                    try {
                        // Uses ButtonMasterUtils.appContext rather than configBackup.context to
                        // find filesDir, then adds every file in buttonmaster whose name contains
                        // _shortcut_icon.
                        File filesDir = ButtonMasterUtils.appContext.getFilesDir();
                        if (!(filesDir == null || !filesDir.isDirectory())) {
                            File file = new File(filesDir + "/buttonmaster/");
                            if (file.isDirectory()) {
                                String[] listFiles = file.list();
                                String path = file.getPath();
                                if (listFiles != null) {
                                    for (String str : listFiles) {
                                        if (str.contains("_shortcut_icon")) {
                                            arrayList.add(path + "/" + str);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e2) {
                        ViewUtils.log("b", e2.getMessage());
                    }
                    try {
                        // Each preferences file is added only if it exists. If anything in this
                        // block throws, the rest of the additions are skipped, but earlier entries
                        // stay and are still exported.
                        configBackup.addPrefsFile(arrayList, "AppSettings");
                        configBackup.addPrefsFile(arrayList, "AppFeatureSettings");
                        configBackup.addPrefsFile(arrayList, "AppShortcutsSettings");
                        configBackup.addPrefsFile(arrayList, "AppWidgetSettings");
                        configBackup.addPrefsFile(arrayList, "LockTouchScreenSettingMgr");
                        configBackup.addPrefsFile(arrayList, "BadgeSettings");
                        configBackup.addPrefsFile(arrayList, "UserIconsSettings");
                        configBackup.addPrefsFile(arrayList, "FakePowerOffScreenSettings");
                        configBackup.addPrefsFile(arrayList, "FBMultipleIconsSettings");
                        configBackup.addPrefsFile(arrayList, "FlipCoverSettings");
                        configBackup.addPrefsFile(arrayList, "FloatingBtnSettings");
                        configBackup.addPrefsFile(arrayList, "ButtonActionSettings");
                        configBackup.addPrefsFile(arrayList, "IconInfoFloatingButton");
                        configBackup.addPrefsFile(arrayList, "IconInfoNotificationButton");
                        configBackup.addPrefsFile(arrayList, "LockScreenSettings");
                        configBackup.addPrefsFile(arrayList, "ProximitySettings");
                        configBackup.addPrefsFile(arrayList, "RecordScreenSettings");
                        configBackup.addPrefsFile(arrayList, "ScreenshotSettings");
                        configBackup.addPrefsFile(arrayList, "ShakePhoneSettings");
                        configBackup.addPrefsFile(arrayList, "WeatherSettings");
                        configBackup.addPrefsFile(arrayList, "MenuSettings");
                        configBackup.addPrefsFile(arrayList, "Theme");
                        // With the default of 10000 the loop runs zero times, because j starts at
                        // 10001. With a stored 10003 it adds files for ids 10001, 10002 and 10003.
                        long app_features_settings_menu_count = AppFeatureSettings.getInstance().prefs.getLong("QuickMenuIncrementKey", 10000L);
                        for (long j = 10001; j <= app_features_settings_menu_count; j++) {
                            configBackup.addQuickMenuFiles(arrayList, j);
                        }
                        // Fixed ids, checked in addition to the counted range; each contributes
                        // only the files that exist.
                        configBackup.addQuickMenuFiles(arrayList, 1007);
                        configBackup.addQuickMenuFiles(arrayList, 1009);
                        configBackup.addQuickMenuFiles(arrayList, 1010);
                        configBackup.addQuickMenuFiles(arrayList, 1011);
                        configBackup.addQuickMenuFiles(arrayList, 1012);
                        configBackup.addQuickMenuFiles(arrayList, 1013);
                        configBackup.addQuickMenuFiles(arrayList, 1014);
                        configBackup.addQuickMenuFiles(arrayList, 1015);
                        configBackup.addQuickMenuFiles(arrayList, 0);
                        configBackup.addQuickMenuFiles(arrayList, 1000);
                        configBackup.addQuickMenuFiles(arrayList, 1001);
                        configBackup.addQuickMenuFiles(arrayList, 1002);
                        configBackup.addQuickMenuFiles(arrayList, 1003);
                        configBackup.addQuickMenuFiles(arrayList, 1004);
                        configBackup.addQuickMenuFiles(arrayList, 1005);
                        configBackup.addQuickMenuFiles(arrayList, 1006);
                    } catch (Exception e3) {
                        ViewUtils.log("b", e3.getMessage());
                    }
                    // An empty list means nothing could be found, and it is reported as -100
                    // without touching the picked document.
                    if (arrayList.size() > 0) {
                        if (ConfigBackup.isCloudStorageUri(uri)) {
                            configBackup.writeZipFile(arrayList.toArray(new String[0]), uri);
                        }
                        else
                        {
                            configBackup.writeZipFile(arrayList.toArray(new String[0]), uri);
                        }
                        // zipWriteOk was just set by writeZipFile on this same thread. On failure
                        // the break skips the path lookup and the share task.
                        if (!configBackup.zipWriteOk) {
                            configBackup.reportExportResult(-100);
                            break;
                        }

                        // Resolve a readable file path for the exported archive
                        String extPath = null;
                        Context context = configBackup.context;
                        // Tries several known provider layouts to turn the document URI into a
                        // file path. extPath stays null when no branch matches or a lookup finds
                        // nothing.
                        if (DocumentsContract.isDocumentUri(context, uri)) {
                            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                                // Example: document id "primary:Backups/cfg.zip" becomes the
                                // external storage directory plus "/Backups/cfg.zip". Ids for
                                // other volumes leave extPath null.
                                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                                if ("primary".equalsIgnoreCase(split[0])) {
                                    extPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                                }
                            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                                String id = DocumentsContract.getDocumentId(uri);
                                if (id != null) {
                                    // Example: "raw:/storage/emulated/0/Download/cfg.zip" loses
                                    // its four-character prefix and is used as the path directly.
                                    if (id.startsWith("raw:")) {
                                        try {
                                            extPath = id.substring(4);
                                        } catch (Exception e4) {
                                        }
                                    } else {
                                        try {
                                            // Example: "msf:42" becomes "42"; an id without a
                                            // colon is used as is.
                                            String[] parts = id.split(":");
                                            id = parts[parts.length - 1];
                                        } catch (Exception unused) {
                                        }

                                        // Tries the public_downloads, my_downloads and
                                        // all_downloads tables in that order, and the first
                                        // non-empty "_data" value wins.
                                        String downloadsPath = ConfigBackup.getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
                                        if (TextUtils.isEmpty(downloadsPath)) {
                                            downloadsPath = ConfigBackup.getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), Long.parseLong(id)), null, null);
                                            if (TextUtils.isEmpty(downloadsPath)) {
                                                downloadsPath = ConfigBackup.getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/all_downloads"), Long.parseLong(id)), null, null);
                                                if (!TextUtils.isEmpty(downloadsPath)) {
                                                    extPath = downloadsPath;
                                                } else {
                                                    // Last fallback: takes the document's display name
                                                    // and uses external storage /Download/<name>, but
                                                    // only if that file actually exists.
                                                    String[] strArr5 = {"_display_name"};
                                                    String fileName = null;
                                                    cursor = null;
                                                    try {
                                                        cursor = context.getContentResolver().query(uri, strArr5, null, null, null);
                                                        if (cursor != null && cursor.moveToFirst()) {
                                                            fileName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                                                        }
                                                    } catch (Exception e5) {
                                                        e5.printStackTrace();
                                                    } finally {
                                                        if (cursor != null) {
                                                            cursor.close();
                                                        }
                                                    }

                                                    if (TextUtils.isEmpty(fileName)) {
                                                        extPath = null;
                                                    } else {
                                                        String str2 = String.format("%s/Download/%s", Environment.getExternalStorageDirectory().toString(), fileName);
                                                        try {
                                                            File file2 = new File(str2);
                                                            if (file2.exists()) {
                                                                extPath = str2;
                                                            }
                                                        } catch (Exception unused3) {
                                                            extPath = null;
                                                        }
                                                    }
                                                }
                                            } else {
                                                extPath = downloadsPath;
                                            }
                                        } else {
                                            extPath = downloadsPath;
                                        }
                                    }
                                }
                            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                                // Example: "image:17" queries the images table with _id=17; the
                                // part before the colon picks the table.
                                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                                String str4 = split2[0];
                                Uri uri60 = null;
                                if ("image".equals(str4)) {
                                    uri60 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                } else if ("video".equals(str4)) {
                                    uri60 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                } else if ("audio".equals(str4)) {
                                    uri60 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                }
                                extPath = ConfigBackup.getDataColumn(context, uri60, "_id=?", new String[]{split2[1]});
                            } else if (ConfigBackup.isCloudStorageUri(uri)) {
                                try {
                                    Cursor resolverCursor = context.getContentResolver().query(uri, null, null, null, null);
                                    if (resolverCursor != null) {
                                        try {
                                            if (resolverCursor.moveToFirst()) {
                                                String displayName2 = resolverCursor.getString(resolverCursor.getColumnIndexOrThrow("_display_name"));
                                                // getName strips any folder parts from the display
                                                // name, so "a/b.zip" becomes cacheDir/b.zip.
                                                File file42 = new File(context.getCacheDir(), new File(displayName2).getName());
                                                InputStream inputStream2 = context.getContentResolver().openInputStream(uri);
                                                // Files.newOutputStream exists only from API 26, so
                                                // older versions use FileOutputStream.
                                                OutputStream outputStream = Build.VERSION.SDK_INT >= 26 ? Files.newOutputStream(file42.toPath()) : new FileOutputStream(file42);
                                                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream2, 2048);
                                                int available = inputStream2.available();
                                                byte[] bArr = new byte[Math.min(available, 2048)];
                                                while (true) {
                                                    int read = bufferedInputStream.read(bArr, 0, 2048);
                                                    if (read == -1) {
                                                        break;
                                                    }
                                                    outputStream.write(bArr, 0, read);
                                                }
                                                inputStream2.close();
                                                outputStream.close();
                                                bufferedInputStream.close();
                                                extPath = file42.getPath();
                                            }
                                        } catch (Throwable th) {
                                            try {
                                                resolverCursor.close();
                                            } catch (Throwable th2) {
                                                th.addSuppressed(th2);
                                            }
                                            throw th;
                                        }
                                        resolverCursor.close();
                                    }
                                } catch (Exception unused4) {
                                }
                            }
                        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                                extPath = uri.getLastPathSegment();
                            } else {
                                extPath = ConfigBackup.getDataColumn(context, uri, null, null);
                            }
                        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                            // A file URI already carries the path.
                            extPath = uri.getPath();
                        }
                        Handler uiHandler = configBackup.uiHandler;
                        if (uiHandler != null) {
                            // Posted after a 2000 ms delay; extPath may still be null when every
                            // lookup failed.
                            uiHandler.postDelayed(new ShareFileTask(configBackup, extPath, 11), 2000);
                        }
                    } else {
                        configBackup.reportExportResult(-100);
                    }
                    break;

                case 2000:
                    // Reads back the URI that the restore launcher put under "uri".
                    Uri uri2 = message.getData().getParcelable("uri");
                    ConfigBackup configBackup2 = ConfigBackup.this;
                    Handler handler2 = configBackup2.uiHandler;
                    if (handler2 != null) {
                        handler2.post(new SettingsRunnable(configBackup2, 0));
                    }
                    try {
                        // A false result, which includes an archive without AppSettings, is
                        // reported as -103; an exception is reported as -100. Success reports no
                        // import code here and instead posts SettingsRunnable with 1 after 2000
                        // ms.
                        if (!configBackup2.restoreFromZip(uri2)) {
                            configBackup2.reportImportResult(-103);
                            return;
                        }
                    } catch (Exception e6) {
                        ViewUtils.log("b", e6.getMessage());
                        configBackup2.reportImportResult(-100);
                        return;
                    }
                    Handler handler3 = configBackup2.uiHandler;
                    if (handler3 != null) {
                        handler3.postDelayed(new SettingsRunnable(configBackup2, 1), 2000);
                    }
                    break;
            }
        }
    }

    /**
     * Empty marker type; BackupListener extends it, and the constructor stores the listener for
     * the posted tasks.
     */
    public interface Listener {}

    /**
     * Told of the results; FragmentAdvancedSettings.BackupCallback is the one in use.
     */
    public interface BackupListener extends Listener {}
}
