/*
 * Shows a folder's screenshots or screen recordings in a horizontally paged media browser, and
 * deletes the item on screen. Static starters build the intent, and onCreate sizes the views and
 * checks media permissions before MediaLoadTask queries MediaStore off the main thread. The task's
 * result reaches showItems or the preview path, while BrowserHandler and a content observer cover
 * a launch file the store has not indexed yet. The first preview runs through onPreviewReady only
 * once three flags are all set: layoutReady, dataLoaded and emptyPath. The placeholder fades out
 * when the first pager page is built, and deletes on Android R and later may need a system
 * confirmation that returns through onActivityResult.
 */
package com.obvania.buttonmaster.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.service.ServiceFloatingBall;

import app.action.BaseActivity;
import app.action.BrowserAnimationListener;
import app.action.ButtonListItemClickListener;
import app.action.MediaBrowserClickListener;
import app.action.MediaBrowserImageCallback;
import app.action.MediaBrowserNavClickListener;
import app.action.MediaBrowserRemoveRunnable;
import app.backup.PermissionRequester;
import app.binding.MainScreenBinding;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.permission.DisplayUtils;
import app.settings.AppSettings;
import indicator.MediaViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("Registered")
public class ActivityMediaBrowser extends BaseActivity {
    /**
     * Intent extra keys shared by the static starters, which write them, and onCreate, which reads
     * them.
     */
    private static final String STR_MEDIA_FILE = "filePath";
    private static final String STR_MEDIA_FOLDER = "folderPath";
    private static final String STR_SHOW_SETTINGS = "settings";
    private static final String STR_IS_LAUNCHED = "launched";
    private static final String STR_VIDEO = "video";

    private static final String STR_DIRECT_LAUNCH = "directLaunch";

    private static final String STR_TAG = "ActivityMediaBrowser";

    public static final int errorCode = 0;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Milliseconds BrowserHandler waits after registerMediaObserver before it sets dataLoaded and
     * lets the preview go ahead without a list.
     */
    private final long delayTime = 5000L;

    /**
     * Pixel sizes worked out once in onCreate: contentWidth and contentHeight size each page and
     * the placeholder, and their ratio to screenWidth gives the pager's page width fraction.
     */
    public float contentHeight, contentWidth, screenWidth, orientedHeight, orientedWidth;
    public String currentFilePath;
    public String folderPath;
    public String launchFilePath;
    public String[] permissions = null;
    public ArrayList<MediaItem> items;
    public MediaViewPager viewPager;
    /**
     * Index into items of the page on screen, or -1 until showItems picks one.
     */
    public int currentIndex = -1;
    public boolean loadRequested = false;
    public boolean permissionRequested;
    public boolean videoMode = false;
    public boolean paused = false;
    public MediaPagerAdapter adapter;
    public BrowserHandler handler;
    public boolean layoutReady = false;
    public boolean emptyPath = false;
    public boolean previewStarted = false;
    public boolean dataLoaded = false;
    public boolean launched = false;
    public MainScreenBinding binding;
    public RelativeLayout controlsLayout;
    public ImageView imageView;
    public MediaObserver mediaObserver;
    /**
     * Fires on the first layout pass of the placeholder image, then unregisters itself so later
     * layouts do not repeat it.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            layoutReady = true;
            // Whichever of layout, data load or an empty preview path comes last triggers
            // onPreviewReady, so each of the three places checks the other two flags.
            if (emptyPath && dataLoaded) {
                onPreviewReady();
            }
        }
    };

    public PermissionRequester permissionRequester;
    public MediaLoadTask loadTask;
    public boolean showSettingsMenu = true;
    public boolean directLaunch;

    /**
     * Keeps currentFilePath and currentIndex in step with the pager, and hides the overlays while
     * a page is dragging.
     */
    public final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {
            // Scroll-state callbacks can arrive before showItems sets items or after onDestroy
            // clears it, so the pager index must not be used then.
            if (items == null || items.size() <= 0) {
                return;
            }
            currentFilePath = items.get(viewPager.getCurrentItem()).path;
            currentIndex = viewPager.getCurrentItem();

            // The argument is compared with SCROLL_STATE_IDLE, so it carries the scroll state. Any
            // non-idle state hides the overlays at once, and idle fades them back in.
            if (position != ViewPager.SCROLL_STATE_IDLE) {
                binding.listContainer.clearAnimation();
                binding.listContainer.setVisibility(View.INVISIBLE);
                ((ImageView) binding.rightIcon).clearAnimation();
                ((ImageView) binding.rightIcon).setVisibility(View.INVISIBLE);
                // The playback controls only exist for recordings, so image mode leaves
                // controlsLayout alone.
                if (videoMode) {
                    controlsLayout.clearAnimation();
                    controlsLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                fadeInView(binding.listContainer);
                fadeInView((ImageView) binding.rightIcon);
                if (videoMode) {
                    fadeInView(controlsLayout);
                }
            }
        }

        @Override
        public void onPageSelected(int state) {
        }

        @Override
        public void onPageScrolled(int offset, float positionOffset, int positionOffsetPixels) {
        }
    };
    public final PlaceholderLock placeholderLock = new PlaceholderLock(this);

    /**
     * Opens the browser in image mode. Before the activity starts it calls
     * ServiceFloatingBall.sendFinishCapture, but only when the floating ball setting is on.
     */
    public static void startImageBrowser(Context context, String folderPath, String filePath,
                                         boolean directLaunch, boolean showSettings) {
        if (context == null) return;
        if (AppSettings.getInstance().isFloatingBallEnabled()) {
            ServiceFloatingBall.sendFinishCapture(context);
        }
        Intent intent = new Intent(context, ActivityMediaBrowser.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STR_MEDIA_FILE, filePath);
        intent.putExtra(STR_MEDIA_FOLDER, folderPath);
        intent.putExtra(STR_SHOW_SETTINGS, showSettings);
        // The launched extra always starts false here; onCreate writes true back into the same
        // intent after it has read the flag.
        intent.putExtra(STR_IS_LAUNCHED, false);
        intent.putExtra(STR_VIDEO, false);
        intent.putExtra(STR_DIRECT_LAUNCH, directLaunch);
        // NEW_TASK lets a non-activity context such as a service start the activity, and CLEAR_TOP
        // removes activities above an existing browser in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // A transition override only applies when the caller is an activity, so other contexts get
        // the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    public static void openImageFolder(Context context, String folderPath, String filePath,
                                       boolean directLaunch, boolean showSettings) {
        startImageBrowser(context, folderPath, filePath, directLaunch, showSettings);
    }

    public static void openVideoFolder(Context context, String folderPath, String filePath,
                                       boolean directLaunch, boolean showSettings) {
        startVideoBrowser(context, folderPath, filePath, directLaunch, showSettings);
    }

    public static void startBrowser(Context context, String folderPath, String filePath) {
        startImageBrowser(context, folderPath, filePath, false, true);
    }

    /**
     * Starts the single placeholder preview; previewStarted makes any later call a no-op.
     */
    public static void loadPreview(ActivityMediaBrowser activity) {
        if (!activity.previewStarted) {
            activity.previewStarted = true;
            // With no path to show, only emptyPath is recorded, and the preview is finished by
            // whichever of layout or data load completes last.
            if (TextUtils.isEmpty(activity.currentFilePath)) {
                activity.emptyPath = true;
                if (activity.layoutReady && activity.dataLoaded) {
                    activity.onPreviewReady();
                }
            } else if (!activity.destroyed) {
                // Glide loads the current file into the placeholder, and MediaBrowserImageCallback
                // receives the result.
                Glide.with(activity).load(activity.currentFilePath)
                        .listener(new MediaBrowserImageCallback(activity)
                ).into(activity.imageView);
            }
        }
    }

    /**
     * Used when the load cannot yet show the launch file, or no launch file was given. It arms a
     * 5-second timer and a MediaStore observer for the current media type, and either may move the
     * browser on.
     */
    public static void registerMediaObserver(ActivityMediaBrowser activity) {
        if (activity.handler == null) {
            activity.handler = new BrowserHandler(Looper.getMainLooper(), activity);
        }
        // Removing any pending message 0 first means repeated calls restart the 5-second timer
        // rather than queue several timeouts.
        activity.handler.removeMessages(0);
        activity.handler.sendEmptyMessageDelayed(0, activity.delayTime);
        activity.mediaObserver = new MediaObserver(activity);
        try {
            if (activity.videoMode) {
                // The true argument also reports changes to descendant URIs, so changes to single
                // items under the collection are delivered.
                activity.getContentResolver().registerContentObserver(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, activity.mediaObserver);
            } else {
                activity.getContentResolver().registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, activity.mediaObserver);
            }
        } catch (SecurityException e) {
            ViewUtils.logError(STR_TAG, e.getMessage());
        }
    }

    /**
     * Video counterpart of startImageBrowser: it calls ServiceFloatingBall.sendFinishRecord
     * instead and sets the video extra to true.
     */
    public static void startVideoBrowser(Context context, String folderPath, String filePath,
                                         boolean directLaunch, boolean showSettings) {
        if (context == null) return;
        if (AppSettings.getInstance().isFloatingBallEnabled()) {
            ServiceFloatingBall.sendFinishRecord(context);
        }
        Intent intent = new Intent(context, ActivityMediaBrowser.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STR_MEDIA_FILE, filePath);
        intent.putExtra(STR_MEDIA_FOLDER, folderPath);
        intent.putExtra(STR_SHOW_SETTINGS, showSettings);
        intent.putExtra(STR_IS_LAUNCHED, false);
        intent.putExtra(STR_VIDEO, true);
        intent.putExtra(STR_DIRECT_LAUNCH, directLaunch);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * Removes one media file by absolute path, choosing a method by API level. On Q and later the
     * file's MediaStore row is found first; below Q the file is deleted directly and a media scan
     * is broadcast.
     */
    public void deleteMediaFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        try {
            final String fileName;
            // Takes the text after the last slash, e.g. "/a/b/shot.png" gives "shot.png"; a path
            // with no slash, or only a leading one, is used whole.
            int pos = path.lastIndexOf("/");
            if (pos > 0) {
                fileName = path.substring(pos + 1);
            } else {
                fileName = path;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = null;
                if (videoMode) {
                    String[] proj = {MediaStore.Video.Media._ID};
                    // Exact match on the DATA column, sorted newest first; the loop takes only the
                    // first row's _ID and breaks.
                    String selection = MediaStore.Video.Media.DATA + " = ?";
                    String[] selectionArgs = {path};
                    Cursor cursor = ButtonMasterUtils.appContext.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, selection,
                            selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC");
                    if (cursor != null && !cursor.isClosed()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(columnIndex);
                            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                            break;
                        }
                        // If no row matches, uri stays null and nothing is deleted on Q and later.
                        cursor.close();
                    }
                } else {
                    String[] proj = {MediaStore.Images.Media._ID};
                    String selection = MediaStore.Images.Media.DATA + " = ?";
                    String[] selectionArgs = {path};
                    Cursor cursor = ButtonMasterUtils.appContext.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection,
                            selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null && !cursor.isClosed()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(columnIndex);
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                            break;
                        }
                        cursor.close();
                    }
                }
                if (uri != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        File file = new File(path);
                        // A writable file is removed through the resolver, and the file is then
                        // deleted directly if it is still on disk.
                        if (file.canWrite()) {
                            getContentResolver().delete(uri, null, null);
                            file = new File(path);
                            if (file.exists()) {
                                if (!file.delete()) {
                                    ViewUtils.logError(STR_TAG, "fail to delete file");
                                }
                            }
                        } else {
                            ArrayList<android.net.Uri> collection = new ArrayList<>();
                            collection.add(uri);
                            // Without write access, a system delete confirmation is launched;
                            // request code 1000 is what onActivityResult checks to update the
                            // pager after the user agrees.
                            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(),
                                    collection);
                            startIntentSenderForResult(pendingIntent.getIntentSender(), 1000,
                                    null, 0, 0, 0);
                        }
                    } else {
                        // On Q, before R, the row is deleted through the resolver and then any
                        // file left on disk is removed.
                        getContentResolver().delete(uri, null, null);
                        File file = new File(path);
                        if (file.exists()) {
                            if (!file.delete()) {
                                ViewUtils.logError(STR_TAG, "fail to delete file");
                            }
                        }
                    }
                }
            } else {
                File file = new File(path);
                if (file.exists()) {
                    if (!file.delete()) {
                        ViewUtils.logError(STR_TAG, "fail to delete file");
                    }
                }
                // Below Q the broadcast asks the media scanner to recheck the path, so the store
                // can drop its entry for the deleted file.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            }
        } catch (Exception e) {
            ViewUtils.logError(STR_TAG, e.getMessage());
        }
    }

    /**
     * Swaps the list for the top panel with a library icon for the current mode, tinted with the
     * theme's colorOnSurface, or red if the attribute does not resolve.
     */
    public void showEmptyState() {
        binding.listContainer.setVisibility(View.GONE);
        ((RelativeLayout) binding.topPanel).setVisibility(View.VISIBLE);
        ImageView resultIcon = (ImageView) binding.leftIcon;
        if (videoMode) {
            resultIcon.setImageResource(R.drawable.ic_video_library);
        } else {
            resultIcon.setImageResource(R.drawable.ic_photo_library);
        }
        resultIcon.setColorFilter(ViewUtils.resolveThemeColor(this, R.attr.colorOnSurface, Color.RED),
                PorterDuff.Mode.SRC_IN);
    }

    public void fadeInView(View view) {
        if (view == null) return;
        // Skipping views that are already visible keeps repeated idle scroll callbacks from
        // restarting the 250 ms fade.
        if (view.getVisibility() == View.VISIBLE) return;
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        anim.setDuration(250L);
        // setFillBefore applies the start alpha before the first frame, so the view does not flash
        // fully opaque when it is made visible.
        anim.setFillBefore(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);
    }


    @Override
    public String getResultName() {
        // Both orientation branches return the same pair: ScreenRecordResult in video mode and
        // ScreenshotResult otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (videoMode) {
                return "ScreenRecordResult";
            }
            return "ScreenshotResult";
        }
        if (videoMode) {
            return "ScreenRecordResult";
        }
        return "ScreenshotResult";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            final String oldPath = currentFilePath;
            // With one item or none left, nothing is paged; the empty state is shown.
            if (items != null && items.size() > 1) {
                int listSize = items.size();
                int oldIndex = currentIndex;
                int nextIndex = oldIndex + 1;
                // A next index at or past the last slot is pulled back. For 5 items with
                // currentIndex 4, nextIndex 5 becomes 3; with 2 items it becomes 0. For 5 items at
                // index 1 it stays 2.
                if (nextIndex >= listSize - 1) {
                    if (listSize == 2) {
                        nextIndex = 0;
                    } else {
                        nextIndex = listSize - 2;
                    }
                }
                if (viewPager == null) {
                    return;
                }
                viewPager.setCurrentItem(nextIndex, true);
                Handler resultHandler = new Handler();
                // The 50 ms delay lets the smooth scroll to nextIndex start before
                // MediaBrowserRemoveRunnable removes the old path at oldIndex.
                resultHandler.postDelayed(new MediaBrowserRemoveRunnable(this, oldPath, oldIndex, 0), 50L);
            } else {
                showEmptyState();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // launchFilePath keeps the path the browser was opened with, while currentFilePath
            // later follows the pager.
            launchFilePath = currentFilePath = intent.getStringExtra(STR_MEDIA_FILE);
            folderPath = intent.getStringExtra(STR_MEDIA_FOLDER);
            videoMode = intent.getBooleanExtra(STR_VIDEO, false);
            launched = intent.getBooleanExtra(STR_IS_LAUNCHED, false);
            showSettingsMenu = intent.getBooleanExtra(STR_SHOW_SETTINGS, true);
            directLaunch = intent.getBooleanExtra(STR_DIRECT_LAUNCH, false);
        }
        if (videoMode) {
            setTitle(R.string.screen_recordings);
        } else {
            setTitle(R.string.screenshots);
        }
        binding = MainScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(ViewUtils.resolveThemeColor(this,
                    R.attr.colorSurface, Color.RED)));
        }
        // The folder is required: it filters the image query, and a null intent also ends here
        // because folderPath stays null.
        if (TextUtils.isEmpty(folderPath)) {
            finish();
            return;
        }
        // Marks the intent as launched; the launched field was read above, so it keeps the
        // incoming value for this instance.
        intent.putExtra(STR_IS_LAUNCHED, true);

        Resources res = getResources();
        Point point = DisplayUtils.getDisplaySize(this, true);
        screenWidth = point.x;
        // orientedWidth and orientedHeight are point's sides swapped in landscape, and are used
        // below to keep a fallback size at the display's aspect ratio.
        if (DisplayUtils.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            orientedWidth = point.y;
            orientedHeight = point.x;
        } else {
            orientedWidth = point.x;
            orientedHeight = point.y;
        }
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape height is the display height less system bars, two margins and the control
            // bar; if that is not positive, only the system bars are taken off.
            contentHeight = point.y - ButtonMasterUtils.getStatusBarHeight(false)
                    - ButtonMasterUtils.getActionBarHeight(this)
                    - ButtonMasterUtils.getNavigationBarHeight()
                    - res.getDimensionPixelSize(R.dimen.media_browser_margin) - res.getDimensionPixelSize(R.dimen.media_browser_bar_height)
                    - res.getDimensionPixelSize(R.dimen.media_browser_margin);
            if (contentHeight <= 0f) {
                contentHeight = point.y - ButtonMasterUtils.getStatusBarHeight(false)
                        - ButtonMasterUtils.getActionBarHeight(this)
                        - ButtonMasterUtils.getNavigationBarHeight();
            }
            // Width follows the display aspect. For contentHeight 800 with point.y 1080 and
            // point.x 2400, contentWidth is 800 * 1080 / 2400 = 360.
            contentWidth = contentHeight * point.y / point.x;
            // A width that is not positive or wider than the screen falls back to a third of
            // screenWidth, with the height scaled by the oriented ratio.
            if (contentWidth <= 0f) {
                contentWidth = screenWidth / 3;
                contentHeight = contentWidth * orientedWidth / orientedHeight;
            } else if ((contentWidth / screenWidth) > 1f) {
                contentWidth = screenWidth / 3;
                contentHeight = contentWidth * orientedWidth / orientedHeight;
            }
        } else {
            // Portrait also takes off 65 dp and the title height; if that leaves nothing, the
            // landscape deductions are used instead.
            contentHeight = point.y - ButtonMasterUtils.getStatusBarHeight(false)
                    - ButtonMasterUtils.getActionBarHeight(this)
                    - ButtonMasterUtils.getNavigationBarHeight()
                    - res.getDimensionPixelSize(R.dimen.media_browser_margin) - res.getDimensionPixelSize(R.dimen.media_browser_bar_height)
                    - res.getDimensionPixelSize(R.dimen.media_browser_margin)
                    - ButtonMasterUtils.dpToPx(65.0f)
                    - res.getDimensionPixelSize(R.dimen.media_browser_title_height);
            if (contentHeight <= 0f) {
                contentHeight = point.y - ButtonMasterUtils.getStatusBarHeight(false)
                        - ButtonMasterUtils.getActionBarHeight(this)
                        - ButtonMasterUtils.getNavigationBarHeight()
                        - res.getDimensionPixelSize(R.dimen.media_browser_margin) - res.getDimensionPixelSize(R.dimen.media_browser_bar_height)
                        - res.getDimensionPixelSize(R.dimen.media_browser_margin);
            }
            // For contentHeight 1600 on a 1080 x 2400 point, contentWidth is 1600 * 1080 / 2400 =
            // 720, which later gives the pager a width fraction of 720 / 1080, about 0.67.
            contentWidth = contentHeight * point.x / point.y;
            if (contentWidth <= 0f) {
                contentWidth = screenWidth / 3;
                contentHeight = contentWidth * orientedHeight / orientedWidth;
            } else if ((contentWidth / screenWidth) > 1f) {
                contentWidth = screenWidth / 3;
                contentHeight = contentWidth * orientedHeight / orientedWidth;
            }
        }

        // Every layout param below is truncated from the float sizes, so the panel, icon, controls
        // and placeholder all get the same pixel box.
        RelativeLayout relativeLayout = (RelativeLayout) binding.middlePanel;

        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        params.height = (int) contentHeight;
        relativeLayout.setLayoutParams(params);

        ViewGroup.LayoutParams iconParam = ((ImageView) binding.rightIcon).getLayoutParams();
        iconParam.height = (int) contentHeight;
        iconParam.width = (int) contentWidth;
        ((ImageView) binding.rightIcon).setLayoutParams(iconParam);

        controlsLayout = (RelativeLayout) binding.headerLayout;

        ViewGroup.LayoutParams rlParams = controlsLayout.getLayoutParams();
        rlParams.height = (int) contentHeight;
        rlParams.width = (int) contentWidth;
        controlsLayout.setLayoutParams(rlParams);

        imageView = (ImageView) binding.logoImage;
        ViewGroup.LayoutParams placeParams = imageView.getLayoutParams();
        placeParams.height = (int) contentHeight;
        placeParams.width = (int) contentWidth;
        imageView.setLayoutParams(placeParams);
        // The placeholder's first layout pass sets layoutReady through layoutListener.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        if (videoMode) {
            // The edit button is shown only when ButtonMasterUtils returns an edit intent;
            // otherwise secondButton keeps its layout visibility and has no listener.
            boolean hasEditVideo = ButtonMasterUtils.buildEditVideoIntent(null) != null;
            if (hasEditVideo) {
                ((View) binding.secondButton).setVisibility(View.VISIBLE);
                ((View) binding.secondButton).setOnClickListener(new MediaBrowserNavClickListener(this, 0));
            }
        } else {
            boolean hasEditImage = ButtonMasterUtils.buildEditImageIntent(null) != null;
            if (hasEditImage) {
                ((View) binding.secondButton).setVisibility(View.VISIBLE);
                ((View) binding.secondButton).setOnClickListener(new MediaBrowserClickListener(this, 0));
            }
        }
        ((View) binding.actionButton).setOnClickListener(new MediaBrowserNavClickListener(this, 1));
        ((View) binding.firstButton).setOnClickListener(new MediaBrowserClickListener(this, 1));

        // Below Android 13 the shared storage group is required; from 13 on, only the permission
        // for the current media type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionRequester.PermissionGroups.storagePermissions;
        } else if (videoMode) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        permissionRequester = new PermissionRequester(this);
        // When a permission is missing, loading waits for onRequestPermissionsResult; otherwise
        // the spinner is shown and the query starts now.
        if (permissions != null && PermissionRequester.hasMissingPermission(permissions)) {
            permissionRequested = true;
            permissionRequester.requestPermissions(permissions, false);
        } else {
            showLoading(null, true);
            loadTask = new MediaLoadTask(this, this.folderPath);
            loadTask.execute();
        }
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_browser, menu);
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        if (deleteItem != null) {
            deleteItem.setVisible(showSettingsMenu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (mediaObserver != null) {
            try {
                // Unregistering is wrapped because registration may have failed in
                // registerMediaObserver, and any error here is ignored.
                getContentResolver().unregisterContentObserver(mediaObserver);
            } catch (Exception ignore) {
            }
            mediaObserver = null;
        }
        if (viewPager != null) {
            FrameLayout contentFrame = (FrameLayout) binding.contentFrame;
            contentFrame.removeView(viewPager);
            viewPager.setAdapter(null);
            adapter = null;
        }
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_delete) {
            if (videoMode) {
                Intent intent = new Intent(this, ActivityScreenRecorderSettings.class);
                intent.putExtra("listVisibility", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ActivityScreenshotSettings.class);
                intent.putExtra("listVisibility", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a request started in onCreate is acted on, and the flag is cleared so a later
        // callback cannot start a second load.
        if (permissionRequested) {
            permissionRequested = false;
            if (this.permissions == null || !PermissionRequester.hasMissingPermission(this.permissions)) {
                // The null check on loadTask keeps the load from starting twice if it is already
                // running.
                if (loadTask == null) {
                    showLoading(null, true);
                    loadTask = new MediaLoadTask(this, this.folderPath);
                    loadTask.execute();
                }
            } else {
                // Closing the browser is the only response to a refused permission.
                finish();
            }
        }
    }

    /**
     * Replaces any existing pager with a new one over the given list, picks the start page and
     * fades the list in. index is used only when currentFilePath is empty.
     */
    public void showItems(int index, ArrayList<MediaItem> items) {
        this.items = items;
        FrameLayout contentPanel = (FrameLayout) binding.contentFrame;
        if (viewPager != null) {
            if (adapter != null) {
                // The old adapter is detached before the view is removed, so the old pager holds
                // no pages bound to the replaced list.
                viewPager.setAdapter(null);
                adapter = null;
            }
            contentPanel.removeView(viewPager);
            viewPager = null;
        }
        adapter = new MediaPagerAdapter(this, items);
        viewPager = new MediaViewPager(this);
        contentPanel.addView(viewPager);
        viewPager.setScrollMode(MediaViewPager.ScrollMode.HORIZONTAL);
        try {
            // The page width fraction is contentWidth / screenWidth; an IllegalArgumentException
            // from the pager is logged and rethrown, so it still stops this call.
            viewPager.setMultiScreen(contentWidth / screenWidth);
        } catch (IllegalArgumentException e) {
            ViewUtils.logError(STR_TAG, e.getMessage());
            throw e;
        }
        viewPager.setMaxHeight((int) contentHeight);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
        // A known path wins: it is matched ignoring case, and if it is no longer in the list the
        // first item and its path are used instead.
        if (!TextUtils.isEmpty(currentFilePath)) {
            currentIndex = -1;
            for (int i = 0; i < this.items.size(); i++) {
                if (currentFilePath.equalsIgnoreCase(this.items.get(i).path)) {
                    this.currentIndex = i;
                    break;
                }
            }
            if (currentIndex < 0) {
                currentIndex = 0;
                currentFilePath = this.items.get(currentIndex).path;
            }
        } else {
            int firstIndex = index;
            int listSize = this.items.size();
            // Otherwise index is clamped into the list. For 5 items, 7 becomes 4 and -2 becomes 0,
            // and a single-item list always uses 0.
            if (listSize <= 1) {
                firstIndex = 0;
            } else if (firstIndex > listSize - 1) {
                firstIndex = listSize - 1;
            }
            if (firstIndex < 0) {
                firstIndex = 0;
            }
            this.currentFilePath = this.items.get(firstIndex).path;
            this.currentIndex = firstIndex;
        }
        viewPager.setCurrentItem(currentIndex);

        // The 300 ms fade-in reports to BrowserAnimationListener when the list appears.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new BrowserAnimationListener(this));
        binding.listContainer.startAnimation(animation);
    }

    /**
     * Reached only once layout, data load and an empty preview path are all in place. It posts
     * UiTaskDispatcher task 22 after 50 ms on a handler for the current thread's looper.
     */
    public void onPreviewReady() {
        Handler handler = new Handler();
        handler.postDelayed(new callbacks.UiTaskDispatcher(22, this), 50L);
    }

    @Override
    public adcore.AdConfig getThemeBackground() {
        return ButtonMasterUtils.buildAdRequest();
    }

    @Override
    public ViewGroup getSnackbarParent() {
        return (ViewGroup) binding.sidePanel;
    }

    /**
     * Builds one page per MediaItem and holds the activity through a WeakReference, so cached
     * pages do not keep a finished activity alive.
     */
    public static final class MediaPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        public final ArrayList<MediaItem> items;
        public final WeakReference<ActivityMediaBrowser> activityRef;

        public MediaPagerAdapter(ActivityMediaBrowser context, ArrayList<MediaItem> items) {
            activityRef = new WeakReference<>(context);
            this.items = items;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            final ActivityMediaBrowser activity = activityRef.get();
            // Once the activity has been collected, no page is inflated and the container itself
            // is returned as the page object.
            if (activity == null) {
                return container;
            }
            LayoutInflater inflater = LayoutInflater.from(activity);
            View layout = inflater.inflate(R.layout.media_browser_page, null, false);
            container.addView(layout);
            // A tap on a page passes its position and 1 to ButtonListItemClickListener.
            layout.setOnClickListener(new ButtonListItemClickListener(activity, position, 1));
            MediaItem item = items.get(position);
            // Only video items carry a uri. TARGET_FRAME 0 asks Glide's video decoder for the
            // frame at time 0 as the thumbnail, and images load straight from their path.
            if (item.uri != null) {
                RequestOptions options = (new RequestOptions()).set(VideoDecoder.TARGET_FRAME, 0L);
                Glide.with(activity).load(item.uri).apply(options)
                        .into((ImageView) layout.findViewById(R.id.media_view));
            } else {
                Glide.with(activity).load(item.path)
                        .into((ImageView) layout.findViewById(R.id.media_view));
            }
            // Building page 0 starts fading out the placeholder, unless it is already invisible;
            // FadeAnimationListener gets the activity's placeholderLock.
            if (position == 0) {
                final ImageView image = activity.imageView;
                if (!(image.getVisibility() == View.INVISIBLE)) {
                    Animation animation = AnimationUtils.loadAnimation(ButtonMasterUtils.appContext,
                            android.R.anim.fade_out);
                    animation.setFillBefore(true);
                    animation.setAnimationListener(new FadeAnimationListener(activity.placeholderLock));
                    image.startAnimation(animation);
                }
            }
            // The duration label stays hidden unless the load task could read and format a
            // duration.
            if (!TextUtils.isEmpty(item.duration)) {
                TextView durationText = layout.findViewById(R.id.text_duration);
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(item.duration);
            }
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are matched by identity, since instantiateItem returns the inflated layout
            // itself.
            return view == object;
        }
    }

    /**
     * One browser entry: path is always set by the load task, while uri and duration are filled
     * only in video mode.
     */
    public static final class MediaItem {
        public String path;
        public Uri uri;
        public String duration;
    }

    /**
     * Runs on the main looper and holds the activity weakly, so a pending timeout does not keep a
     * destroyed activity alive.
     */
    public static final class BrowserHandler extends Handler {
        public final WeakReference<ActivityMediaBrowser> activityRef;

        public BrowserHandler(Looper looper, ActivityMediaBrowser context) {
            super(looper);
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message 0 is the 5-second timeout from registerMediaObserver. It marks the data as
            // loaded and runs the same preview path as a successful load.
            if (msg.what == 0) {
                final ActivityMediaBrowser activity = activityRef.get();
                if (activity != null) {
                    activity.dataLoaded = true;
                    if (activity.emptyPath && activity.layoutReady) {
                        activity.onPreviewReady();
                    } else if (!activity.emptyPath) {
                        loadPreview(activity);
                    }
                }
            }
        }
    }

    /**
     * Queries MediaStore on a background thread for the items to browse, newest first, and hands
     * the list back on the main thread.
     */
    public static final class MediaLoadTask extends AsyncTask {

        public final String folderPath;
        public final WeakReference<ActivityMediaBrowser> browserRef;

        public MediaLoadTask(ActivityMediaBrowser activity, String fullPath) {
            browserRef = new WeakReference<>(activity);
            folderPath = fullPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] p) {
            ArrayList<MediaItem> retItems = new ArrayList<>();
            // If the activity is gone before the query, an empty list is returned and
            // onPostExecute does nothing further.
            final ActivityMediaBrowser browser = browserRef.get();
            if (browser == null) {
                return retItems;
            }
            MediaItem item;
            if (browser.videoMode) {
                try {
                    //  Selection data points to the video file path
                    String duration;

                    // _data is the MediaStore DATA column, which holds the absolute file path read
                    // below.
                    final String MEDIA_PATH = "_data";

                    final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    String[] proj = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
                    String selection = MediaStore.Video.Media.DATA + " like ?";
                    // Video mode matches any path containing the recorder's save folder, not the
                    // folderPath this task was built with.
                    String[] selectionArgs = {"%" + ScreenRecorderConfig.saveFolder + "%"};
                    Cursor cursor = ButtonMasterUtils.appContext.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, selection,
                            selectionArgs, MediaStore.Video.Media.DATE_ADDED + " DESC");
                    if (cursor != null && !cursor.isClosed()) {
                        int columnIndex = cursor.getColumnIndex(MEDIA_PATH);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(columnIndex);
                            duration = null;
                            try {
                                // If one file's metadata cannot be read, it is logged and the item
                                // is still added without a duration.
                                mmr.setDataSource(path);
                                String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Duration metadata is in milliseconds, and
                                // ButtonMasterUtils.formatDuration turns it into the page label.
                                long timeInMilliseconds = Long.parseLong(time);
                                duration = ButtonMasterUtils.formatDuration(timeInMilliseconds);
                            } catch (Exception e) {
                                ViewUtils.logError(STR_TAG, e.getMessage());
                            }
                            item = new MediaItem();
                            item.path = path;
                            // The file Uri marks the item as a video for the adapter, which then
                            // asks Glide for a frame.
                            item.uri = Uri.fromFile(new File(item.path));
                            if (!TextUtils.isEmpty(duration)) {
                                item.duration = duration;
                            }
                            retItems.add(item);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    ViewUtils.logError(STR_TAG, e.getMessage());
                }

            } else {
                try {
                    //  Selection data points to the image file path
                    final String MEDIA_PATH = "_data";

                    String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
                    String selection = MediaStore.Images.Media.DATA + " like ?";
                    // Images match any path that contains folderPath, so files in its subfolders
                    // are included too.
                    String[] selectionArgs = {"%" + folderPath + "%"};
                    Cursor cursor = ButtonMasterUtils.appContext.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection,
                            selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null && !cursor.isClosed()) {
                        int columnIndex = cursor.getColumnIndex(MEDIA_PATH);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(columnIndex);
                            item = new MediaItem();
                            item.path = path;
                            retItems.add(item);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    ViewUtils.logError(STR_TAG, e.getMessage());
                }
            }
            return retItems;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object obj) {
            ArrayList<MediaItem> items = (ArrayList<MediaItem>) obj;

            final ActivityMediaBrowser browser = browserRef.get();
            if (browser == null) {
                return;
            }
            // A direct launch accepts the list as it is and goes on to the preview without looking
            // for the launch file.
            if (browser.directLaunch) {
                browser.items = items;
                browser.dataLoaded = true;
                if (browser.emptyPath && browser.layoutReady) {
                    browser.onPreviewReady();
                } else if (!browser.emptyPath) {
                    loadPreview(browser);
                }
                return;
            }

            // With no launch file, the list is stored but dataLoaded stays false until the timeout
            // from registerMediaObserver sets it.
            if (TextUtils.isEmpty(browser.launchFilePath)) {
                browser.items = items;
                registerMediaObserver(browser);
                return;
            }
            boolean existLaunchFile = false;
            if (items != null && items.size() > 0) {
                for (MediaItem item : items) {
                    // The launch file is looked up ignoring case, matching how showItems later
                    // finds its page.
                    if (browser.launchFilePath.equalsIgnoreCase(item.path)) {
                        existLaunchFile = true;
                        break;
                    }
                }
            }
            if (existLaunchFile) {
                browser.items = items;
                browser.dataLoaded = true;
                if (browser.emptyPath && browser.layoutReady) {
                    browser.onPreviewReady();
                } else if (!browser.emptyPath) {
                    loadPreview(browser);
                }
            } else {
                // A launch file not yet in MediaStore leaves the list unset; the observer and the
                // 5-second timeout decide what happens next.
                registerMediaObserver(browser);
            }
        }
    }

}
