/*
 * Runs a sound-effect dialog around a background HandlerThread. onCreate starts that thread, loads
 * the saved sound settings and posts message 0 or 2 to WorkerHandler. The handler reads the
 * notification stream volume, sizes the volume slider on the UI thread and, for messages 1 and 2,
 * plays a preview. A new sound comes from pickSoundEffect (request 1000) or from the document
 * picker in SoundPickerListener (request 2000). onActivityResult updates soundUri, soundName and
 * fromDefault, then posts 1 or 2 so the choice is heard. Saving happens in
 * SoundEffectListener.onNegative or, if the effect was enabled when the dialog was created, in
 * onDestroy, which also releases the player and stops the thread.
 */
package app.dialog;


import com.obvania.buttonmaster.R;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.ui.ActivityLockScreenSettings;

import androidx.fragment.app.FragmentActivity;
import app.backup.PermissionRequester;
import app.logging.ViewUtils;
import app.notice.AudioPlayer;
import app.notice.ButtonMasterUtils;
import app.settings.LockScreenSettings;
import app.ui.events.ImportResultTask;
import app.ui.click.ClickRouter;
import app.ui.events.ExportResultTask;

/**
 * 音效设置 Dialog Fragment
 * 功能：选择音效（系统铃声选择器 or 本地音频文件）、设置音量、预览播放。
 *
 * 流程：
 *   选择系统铃声 → RINGTONE_PICKER（请求码 1000）
 *   选择音频文件 → OPEN_DOCUMENT + audio/*（请求码 2000）
 *   选择回调（onActivityResult）→ 解析音效 URI + 名称 → 发送 Handler 消息预览播放
 *   音效已启用时，销毁 Fragment 会保存音效配置并刷新设置列表
 *
 * 音频预览在后台线程执行（Handler + HandlerThread）
 */
public class SoundSettingsFragment extends AlertDialogFragment {
    public static final int DEFAULT_INDEX = 0;
    public Slider volumeSlider;           // 音量滑块
    public String soundUri;               // 选择的音效 URI（系统铃声 URI 或文件 content URI）
    /**
     * The worker replaces -1 with the stream's current volume the first time it runs, so the
     * slider has a real starting point.
     */
    public int volume;                    // 音量，-1 表示尚未设置
    public String soundName;              // 音效显示名称
    /**
     * Stays -1 until a preview has played, and is saved as it stands.
     */
    public int duration;                  // 音效时长，预览播放后回写
    public String[] requiredPermissions;  // 需要申请的权限（根据 API 级别不同）
    /**
     * Chooses the first message in onCreate: true sends 0, which sizes the slider without playing;
     * false sends 2, which also plays a preview.
     */
    public boolean fromDefault;           // 是否来自系统铃声选择器
    public View contentView;              // 对话框内容视图
    /**
     * Read once in onCreate. It decides which buttons appear and whether onDestroy saves the
     * settings.
     */
    public boolean soundEnabled;          // 音效是否已启用
    public final IconSizeSliderListener volumeChangeListener;  // 音量滑块变化监听
    /**
     * Created lazily on the worker thread by message 3 and reused by later previews; onDestroy
     * releases its MediaPlayer.
     */
    public AudioPlayer previewPlayer;     // 预览播放器
    public PermissionRequester permissionHelper;  // 权限申请辅助类
    public HandlerThread workerThread = null;    // 后台线程（音频播放不阻塞 UI）
    /**
     * 后台线程的 Handler，处理四种消息：
     *   0: 刷新音量滑块并停止当前播放
     *   1: 同 0，随后发送消息 3
     *   2: 标记为非系统铃声，刷新音量滑块并停止当前播放，随后发送消息 3
     *   3: 播放当前 URI 的预览
     */
    public WorkerHandler handler = null;
    
    public SoundSettingsFragment() {
        this.requiredPermissions = null;
        this.volume = -1;        // -1 表示从未设置过
        this.fromDefault = true;
        this.duration = -1;
        this.workerThread = null;
        this.handler = null;
        // The listener is final, so it is built here and later attached to the slider in onCreate.
        this.volumeChangeListener = new IconSizeSliderListener(2, this);
    }

    /**
     * 打开系统铃声选择器（通知铃声类型）
     * 缺少权限时先申请权限；com.android.providers.media 能处理时以它为 package
     */
    public final void pickSoundEffect() {
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        if (this.permissionHelper == null) {
            this.permissionHelper = new PermissionRequester(activity);
        }
        // From API 33 the single READ_MEDIA_AUDIO permission is checked; lower levels use
        // PermissionRequester's storage permission group.
        if (Build.VERSION.SDK_INT < 33) {
            this.requiredPermissions = PermissionRequester.PermissionGroups.storagePermissions;
        }
        else {
            this.requiredPermissions = new String[] { "android.permission.READ_MEDIA_AUDIO" };
        }
        // When a permission is missing, this call only requests it and returns without opening the
        // picker.
        if (!PermissionRequester.hasMissingPermission(this.requiredPermissions)) {
            final Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
            // intent2 only probes whether the media provider package can handle the picker. If it
            // can, the real intent is pinned to that package; otherwise any picker may answer.
            final Intent intent2 = new Intent("android.intent.action.RINGTONE_PICKER");
            intent2.setPackage("com.android.providers.media");
            try {
                if (activity.getPackageManager().resolveActivity(intent2, 0x0) != null) {
                    intent.setPackage("com.android.providers.media");
                }
            }
            catch (SecurityException ex) {}
            // Type 2 restricts the picker to notification sounds, and the two flags below hide its
            // default and silent entries.
            intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
            intent.putExtra("android.intent.extra.ringtone.TITLE", this.getString(R.string.sound_effect_picker_title));
            intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", false);
            intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);
            try {
                // 0x3E8 is 1000, the request code handled by the first case in onActivityResult.
                this.startActivityForResult(intent, 0x3E8);
            }
            catch (SecurityException ex2) {
                // If the launch is refused, only a warning is logged and the current selection
                // stays as it was.
                ViewUtils.logWarning("s", "launchDefaultSoundEffectChooser no default ringtone picker " + ex2.getMessage());
            }
        }
        else {
            this.permissionHelper.requestPermissions(this.requiredPermissions, false);
        }
    }
    
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the returned intent is examined; a null intent (for example after the picker is
        // cancelled) leaves the selection unchanged.
        switch (requestCode) {
            case 1000: {
                if (data == null) {
                    break;
                }
                final FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    return;
                }
                final Uri uri = (Uri)data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
                if (uri == null) {
                    return;
                }
                if (TextUtils.isEmpty(uri.toString())) {
                    return;
                }
                this.soundUri = uri.toString();
                if (TextUtils.isEmpty(this.soundUri)) {
                    this.soundUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                }
                // The ringtone's title becomes the display name; if no Ringtone can be made for
                // the URI, the previous name is kept.
                final Ringtone ringtone = RingtoneManager.getRingtone(activity, Uri.parse(this.soundUri));
                if (ringtone != null) {
                    this.soundName = ringtone.getTitle(activity);
                }
                this.fromDefault = true;
                // Message 1 refreshes the slider and then queues message 3, so the newly picked
                // sound plays. handler exists from onCreate onwards.
                this.handler.sendEmptyMessage(0x1);
                break;
            }
            case 2000: {
                if (data == null) {
                    return;
                }
                Uri uri2 = data.getData();
                Context context = this.getActivity();
                if (context == null) {
                    return;
                }
                if (uri2 != null) {
                    // Keeps only the read and write grant bits, the ones
                    // takePersistableUriPermission accepts.
                    final int flags = data.getFlags() & 0x3;
                    try {
                        // A persisted grant lets the same URI be opened after this session ends.
                        // If it fails, the URI is still used for now and only a warning is logged.
                        this.getActivity().getContentResolver().takePersistableUriPermission(uri2, flags);
                    }
                    catch (SecurityException ex) {
                        ViewUtils.logWarning("s", "REQUEST_PICK_VIBRATE_SOUND_FROM_FILE fail to request permission " + ex.getMessage());
                    }
                    this.soundUri = uri2.toString();
                    if (TextUtils.isEmpty(this.soundUri)) {
                        break;
                    }
                    uri2 = Uri.parse(this.soundUri);
                    Context appContext = ButtonMasterUtils.appContext;
                    String displayName = null;
                    // content URI：从 _display_name 列读取文件名
                    if (uri2.getScheme().equals("content")) {
                        // The cursor is closed in finally, so it is released even if reading the
                        // name throws.
                        final Cursor query = context.getContentResolver().query(uri2, null, null, null, null);
                        if (query != null) {
                            try {
                                if (query.moveToFirst()) {
                                    final int columnIndex = query.getColumnIndex("_display_name");
                                    if (columnIndex >= 0) {
                                        displayName = query.getString(columnIndex);
                                    }
                                }
                            }
                            finally {
                                query.close();
                            }
                        }
                    }
                    // 否则取路径最后一段作为名称
                    if (displayName == null) {
                        displayName = uri2.getPath();
                        final int lastIndex = displayName.lastIndexOf(47);
                        if (lastIndex != -1) {
                            displayName = displayName.substring(lastIndex + 1);
                        }
                    }
                    this.soundName = displayName;
                    // Message 2 also sets fromDefault to false, sizes the slider and plays the
                    // chosen file.
                    this.handler.sendEmptyMessage(0x2);
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (this.workerThread = new HandlerThread(this.getClass().getSimpleName().concat("-NoneUIHandlerThread"))).start();
        this.handler = new WorkerHandler(this.workerThread.getLooper());
        this.contentView = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_sound_effect, null);
        this.soundEnabled = LockScreenSettings.getInstance().store.getBoolean("SoundEffectEnabled", false);
        this.titleRes = R.string.sound_effect_title;
        this.customView = this.contentView;
        // When already enabled, the positive button only closes and onDestroy saves. When not
        // enabled, the positive button closes without saving, and the added "turn on" negative
        // button saves through SoundEffectListener.onNegative.
        if (this.soundEnabled) {
            this.positiveListener = new SoundEffectListener(this);
        }
        else {
            this.positiveListener = new SoundPickerListener(this);
        }
        this.positiveTextRes = (this.soundEnabled ? R.string.done : 17039360);
        if (!this.soundEnabled) {
            this.setNegativeButton(R.string.action_turn_on, new SoundEffectListener(this), true);
        }
        ((TextView)this.contentView.findViewById(R.id.sound_dialog_sound_label)).setText(R.string.sound_effect_sound);
        ((Button)this.contentView.findViewById(R.id.sound_dialog_pick)).setOnClickListener(new ClickRouter(5, this));
        ((TextView)this.contentView.findViewById(R.id.sound_dialog_volume_label)).setText(R.string.sound_effect_volume);
        (this.volumeSlider = (Slider)this.contentView.findViewById(R.id.sound_dialog_volume)).addOnChangeListener(this.volumeChangeListener);
        // Labels show the volume as a percentage of the slider maximum, for example 5 of 7 as
        // "71%".
        this.volumeSlider.setLabelFormatter(new SoundEffectListener(this));
        // Loads the saved selection, defaulting to the system default notification sound and an
        // unknown (-1) volume.
        this.soundUri = LockScreenSettings.getInstance().store.getString("SoundEffectUri", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        this.volume = LockScreenSettings.getInstance().store.getInt("SoundEffectVolume", -1);
        this.fromDefault = LockScreenSettings.getInstance().store.getBoolean("SoundEffectFromDefault", true);
        this.soundName = LockScreenSettings.getInstance().store.getString("SoundEffectName", "");
        // An empty saved URI falls back to the default notification sound and takes that sound's
        // current title as its name.
        if (TextUtils.isEmpty(this.soundUri)) {
            this.soundUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
            final Ringtone ringtone = RingtoneManager.getRingtone(this.getActivity(), Uri.parse(this.soundUri));
            if (ringtone != null) {
                this.soundName = ringtone.getTitle(this.getActivity());
            }
        }
        else if (this.soundUri.equalsIgnoreCase(Settings.System.DEFAULT_NOTIFICATION_URI.toString())) {
            final Ringtone ringtone2 = RingtoneManager.getRingtone(this.getActivity(), Uri.parse(this.soundUri));
            if (ringtone2 != null) {
                this.soundName = ringtone2.getTitle(this.getActivity());
            }
        }
        // This runs after all fields are loaded, because the worker reads volume and soundUri from
        // them.
        if (this.fromDefault) {
            this.handler.sendEmptyMessage(0x0);
        }
        else {
            this.handler.sendEmptyMessage(0x2);
        }
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Saves only when the effect was enabled at creation and a URI exists; the slider position
        // becomes the stored volume.
        if (this.soundEnabled && !TextUtils.isEmpty(this.soundUri)) {
            this.volume = (int)this.volumeSlider.getValue();
            LockScreenSettings.getInstance().store.putString("SoundEffectUri", this.soundUri);
            LockScreenSettings.getInstance().store.putInt(this.volume, "SoundEffectVolume");
            LockScreenSettings.getInstance().store.putInt(this.duration, "SoundEffectDuration");
            LockScreenSettings.getInstance().store.putBoolean("SoundEffectFromDefault", this.fromDefault);
            LockScreenSettings.getInstance().store.putBoolean("SoundEffectEnabled", true);
            LockScreenSettings.getInstance().store.putString("SoundEffectName", this.soundName);
            final FragmentActivity activity = this.getActivity();
            if (activity instanceof ActivityLockScreenSettings) {
                final ActivityLockScreenSettings obj = (ActivityLockScreenSettings)activity;
                if (obj.settingsList != null) {
                    final View viewWithTag = obj.settingsList.findViewWithTag("SOUND_EFFECT");
                    if (viewWithTag != null) {
                        obj.bindSoundEffectRow(viewWithTag);
                    }
                }
            }
        }
        // The MediaPlayer is released and marked unprepared before the reference is dropped, so no
        // player outlives the fragment.
        if (this.previewPlayer != null) {
            if (this.previewPlayer.mediaPlayer != null) {
                this.previewPlayer.mediaPlayer.release();
                this.previewPlayer.isPrepared = false;
            }
            this.previewPlayer = null;
        }
        // Pending messages are removed so no queued preview starts after teardown. quit then stops
        // the worker looper and the field is cleared.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.workerThread != null) {
            this.workerThread.quit();
            this.workerThread = null;
        }
    }
    
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The helper only exists if pickSoundEffect has run; otherwise the result goes only to the
        // superclass.
        if (this.permissionHelper != null) {
            this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    /**
     * Runs on workerThread's looper, so volume reads and playback stay off the main thread. Slider
     * changes are posted back with runOnUiThread.
     */
    public final class WorkerHandler extends Handler
    {
        public WorkerHandler(final Looper looper) {
            super(looper);
        }

        /**
         * On the UI thread (ImportResultTask 2, ExportResultTask 1): the slider spans the stream's
         * volume range and shows the current volume.
         */
        public final void showVolume(final int streamMaxVolume) {
            final SoundSettingsFragment fragment = SoundSettingsFragment.this;
            if (fragment.volumeSlider == null) {
                return;
            }
            fragment.volumeSlider.setValueTo(streamMaxVolume);
            // The upper bound is set first so the value fits the new range. Example: volume 9 with
            // a maximum of 7 shows 7, and an unset -1 shows 0.
            fragment.volumeSlider.setValue(Math.max(0, Math.min(fragment.volume, streamMaxVolume)));
        }
        
        /**
         * 读取通知音量并刷新音量滑块，停止当前播放；
         * playAfterwards 为 true 时随后发送消息 3 开始播放
         */
        public final void playPreview(final boolean playAfterwards) {
            final SoundSettingsFragment fragment = SoundSettingsFragment.this;
            final FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            final AudioManager audioManager = (AudioManager)activity.getApplicationContext().getSystemService("audio");
            // Falls back to a maximum of 7 when no AudioManager is available; volume then stays as
            // it was, possibly -1.
            int streamMaxVolume = 7;
            if (audioManager != null) {
                if (fragment.volume == -1) {
                    fragment.volume = audioManager.getStreamVolume(5);
                }
                streamMaxVolume = audioManager.getStreamMaxVolume(5);
            }
            // Views must be touched on the UI thread, so the slider update is posted there instead
            // of being run on this worker.
            activity.runOnUiThread(new ImportResultTask(streamMaxVolume, this, 2));
            if (fragment.previewPlayer != null && fragment.previewPlayer.isPlaying()) {
                fragment.previewPlayer.stop();
            }
            // Message 3 queues behind this one on the same thread, so playback starts only after
            // the stop above.
            if (playAfterwards && fragment.handler != null) {
                fragment.handler.sendEmptyMessage(3);
            }
        }
        
        @Override
        public final void handleMessage(final Message message) {
            switch (message.what) {
                case 0: {
                    this.playPreview(false);
                    break;
                }
                case 1: {
                    this.playPreview(true);
                    break;
                }
                // Same steps as playPreview(true), except that it first marks the sound as a file
                // choice and uses ExportResultTask for the slider update.
                case 2: {
                    final SoundSettingsFragment fragment = SoundSettingsFragment.this;
                    final FragmentActivity activity = fragment.getActivity();
                    if (activity == null) {
                        return;
                    }
                    fragment.fromDefault = false;
                    final AudioManager audioManager = (AudioManager)activity.getApplicationContext().getSystemService("audio");
                    int streamMaxVolume = 7;
                    if (audioManager != null) {
                        if (fragment.volume == -1) {
                            fragment.volume = audioManager.getStreamVolume(5);
                        }
                        streamMaxVolume = audioManager.getStreamMaxVolume(5);
                    }
                    activity.runOnUiThread(new ExportResultTask(streamMaxVolume, this, 1));
                    if (fragment.previewPlayer != null && fragment.previewPlayer.isPlaying()) {
                        fragment.previewPlayer.stop();
                    }
                    if (fragment.handler != null) {
                        fragment.handler.sendEmptyMessage(3);
                    }
                    break;
                }
                // Plays soundUri at the current volume. Both branches stop and then play, so a
                // running preview restarts from the start. The player is stored back so later
                // messages and onDestroy can reach it.
                case 3: {
                    final SoundSettingsFragment fragment = SoundSettingsFragment.this;
                    final FragmentActivity activity = fragment.getActivity();
                    if (activity == null) {
                        return;
                    }
                    final String soundUri = fragment.soundUri;
                    if (TextUtils.isEmpty(soundUri)) {
                        return;
                    }
                    AudioPlayer previewPlayer = fragment.previewPlayer;
                    if (previewPlayer == null) {
                        previewPlayer = new AudioPlayer(activity);
                    }
                    if (previewPlayer.isPlaying()) {
                        previewPlayer.stop();
                        previewPlayer.play(Uri.parse(soundUri), fragment.volume);
                        // The player's duration after play becomes the value that is saved as
                        // SoundEffectDuration.
                        fragment.duration = previewPlayer.duration;
                    }
                    else {
                        previewPlayer.stop();
                        previewPlayer.play(Uri.parse(soundUri), fragment.volume);
                        fragment.duration = previewPlayer.duration;
                    }
                    fragment.previewPlayer = previewPlayer;
                    break;
                }
            }
        }
    }
}
