/*
 * Holds every parameter of one screen recording and is passed as a Parcelable. create fills it
 * from RecordScreenSettings preferences. It maps the chosen CamcorderProfile quality id to a
 * portrait size, copies bitrate and frame rate from the matching profile, and builds a timestamped
 * .mp4 path. The static helpers turn quality ids into sizes and labels, pick the best profile that
 * fits the screen, and filter options for a resolution picker. Throughout, -1000 means "use the
 * screen's own size". writeToParcel and the Parcel constructor read and write fields in the same
 * order, so both must be edited together.
 */
package com.obvania.buttonmaster.screenrecorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import app.notice.ButtonMasterUtils;
import app.settings.RecordScreenSettings;
import app.permission.DisplayUtils;

import com.obvania.buttonmaster.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 录屏配置
*/
public class ScreenRecorderConfig implements Parcelable {

    /**
     * Required by Parcelable. It rebuilds instances through the Parcel constructor, so its read
     * order is what matters.
     */
    public static final Creator<ScreenRecorderConfig> CREATOR = new Creator<ScreenRecorderConfig>() {
        @Override
        public ScreenRecorderConfig createFromParcel(Parcel in) {
            return new ScreenRecorderConfig(in);
        }

        @Override
        public ScreenRecorderConfig[] newArray(int size) {
            return new ScreenRecorderConfig[size];
        }
    };
    
    /**
     * Evaluated once when the class loads. The three constants after it hold the same string.
     */
    public static final String saveDirectory = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/ScreenRecorder";
    public static final String DEFAULT_PATH = saveDirectory;
    public static final String saveFolder = saveDirectory;
    public static final String outputFolder = saveDirectory;

    /**
     * Alias of create.
     */
    public static ScreenRecorderConfig load(Context context) {
        return create(context);
    }

    /**
     * Alias of getProfileName.
     */
    public static String getResolutionLabel(int profileId) {
        return getProfileName(profileId);
    }

    /**
     * Alias of addProfileIfSupported.
     */
    public static void addResolution(ArrayList<ProfileOption> profileOptionList, int profileId, int maxWidth, int maxHeight) {
        addProfileIfSupported(profileOptionList, profileId, maxWidth, maxHeight);
    }
            
    /**
     * Each call builds a new config with a new file name. The timestamp has one-second resolution,
     * so two calls within the same second produce the same filePath.
     */
    public static ScreenRecorderConfig create(Context context) {
        ScreenRecorderConfig config = new ScreenRecorderConfig();
        config.title = context.getString(R.string.rec_notification_recording_title);
        config.subtitle = context.getString(R.string.action_tap_to_stop);
        config.countDownMillis = RecordScreenSettings.getInstance().getCountdown();
        // A missing "Resolution" preference falls back to -1000, the screen-size mode.
        config.profileId = RecordScreenSettings.getInstance().preferences.getInt("Resolution", -1000);
        // Sizes come back portrait, with x as the short side. For example, QUALITY_720P gives
        // width 720 and height 1280.
        Point videoSize = getResolution(config.profileId);
        config.width = videoSize.x;
        config.height = videoSize.y;
        config.stopOnScreenOff = RecordScreenSettings.getInstance().preferences.getBoolean("ScreenOffStop", false);
        // Only a stored value of 1 (MediaRecorder.AudioSource.MIC) turns audio on. Any other value
        // disables audio and stores -1 as the source.
        int audioSource = RecordScreenSettings.getInstance().preferences.getInt("AudioSource", 1);
        if (audioSource == 1) {
            config.audioSource = 1;
            config.audioEnabled = true;
        } else {
            config.audioSource = -1;
            config.audioEnabled = false;
        }
        // Only bitrate and frame rate come from the profile. Any exception, or a null profile,
        // keeps the field defaults of 40000000 bps and 30 fps.
        try {
            int profileId = config.profileId;
            // In screen-size mode the size comes from the display, but the bitrate is taken from
            // whatever quality findBestProfile picks.
            android.media.CamcorderProfile camcorderProfile = profileId == -1000
                    ? android.media.CamcorderProfile.get(findBestProfile())
                    : android.media.CamcorderProfile.get(profileId);
            if (camcorderProfile != null) {
                config.videoBitRate = camcorderProfile.videoBitRate;
                config.frameRate = camcorderProfile.videoFrameRate;
            }
        } catch (Exception ignored) {
        }
        // Locale.US keeps the digits of the yyyy-MM-dd-HH-mm-ss stamp ASCII whatever the device
        // language is.
        config.fileName = "ScreenRecord_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
        String basePath;
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Without mounted external storage,
        // the file goes to the app's private files directory.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            basePath = saveDirectory;
            File directory = new File(saveDirectory);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } else {
            basePath = context.getFilesDir().toString();
        }
        config.filePath = new StringBuilder(basePath).append("/").append(config.fileName).toString();
        return config;
    }

    /**
     * Maps a CamcorderProfile quality id to a portrait size, with x as the short side. -1000 asks
     * DisplayUtils for the screen size instead.
     */
    public static Point getResolution(int profileId) {
        Point point = new Point();
        // -1000 stands for the screen's own resolution
        if (profileId != -1000) {
            switch (profileId) {
                case CamcorderProfile.QUALITY_QCIF:
                    point.x = 144;
                    point.y = 176;
                    break;
                case CamcorderProfile.QUALITY_CIF:
                    point.x = 288;
                    point.y = 352;
                    break;
                case CamcorderProfile.QUALITY_480P:
                    point.x = 480;
                    point.y = 720;
                    break;
                case CamcorderProfile.QUALITY_720P:
                    point.x = 720;
                    point.y = 1280;
                    break;
                case CamcorderProfile.QUALITY_1080P:
                    point.x = 1080;
                    point.y = 1920;
                    break;
                case CamcorderProfile.QUALITY_QVGA:
                    point.x = 240;
                    point.y = 320;
                    break;
                case CamcorderProfile.QUALITY_2160P:
                    point.x = 2160;
                    point.y = 3840;
                    break;
                case CamcorderProfile.QUALITY_VGA:
                    point.x = 480;
                    point.y = 640;
                    break;
                case CamcorderProfile.QUALITY_4KDCI:
                    point.x = 2160;
                    point.y = 4096;
                    break;
                case CamcorderProfile.QUALITY_QHD:
                    point.x = 1440;
                    point.y = 2560;
                    break;
                case CamcorderProfile.QUALITY_2K:
                    point.x = 1080;
                    point.y = 2048;
                    break;
                // Any unlisted id, including QUALITY_LOW (0) and QUALITY_HIGH (1), falls back to
                // the 720P size.
                default:
                    point.x = 720;
                    point.y = 1280;
                    break;
            }
            return point;
        }
        return DisplayUtils.getScreenSize(1, ButtonMasterUtils.appContext, true, true);
    }

    /**
     * Labels list the long side first, for example "720P (1280 x 720)", while getResolution
     * returns 720x1280. The auto label prints point.y before point.x to keep that order.
     */
    public static String getProfileName(int profileId) {
        if (profileId != -1000) {
            switch (profileId) {
                case CamcorderProfile.QUALITY_480P:
                    return "480P (720 x 480)";
                case CamcorderProfile.QUALITY_720P:
                    return "720P (1280 x 720)";
                case CamcorderProfile.QUALITY_1080P:
                    return "1080P (1920 x 1080)";
                case CamcorderProfile.QUALITY_2160P:
                    return "2160P (3840x2160)";
                case CamcorderProfile.QUALITY_QHD:
                    return "QHD (2560 x 1440)";
                case CamcorderProfile.QUALITY_QCIF:
                    return "QCIF (176 x 144)";
                case CamcorderProfile.QUALITY_QVGA:
                    return "QVGA (320x240)";
                case CamcorderProfile.QUALITY_VGA:
                    return "VGA (640 x 480)";
                case CamcorderProfile.QUALITY_CIF:
                    return "CIF (352 x 288)";
                case CamcorderProfile.QUALITY_4KDCI:
                    return "4K (4096 x 2160)";
                case CamcorderProfile.QUALITY_2K:
                    return "2K (2048 x 1080)";
                default:
                    return "720P (1280 x 720)";
            }
        }
        Point point = DisplayUtils.getScreenSize(1, ButtonMasterUtils.appContext, true, true);
        return ButtonMasterUtils.appContext.getResources().getString(R.string.rec_resolution_auto_title)
                + " (" + point.y + " x " + point.x + ")";
    }

    /**
     * Tries quality ids from largest to smallest and returns the first the device has whose size
     * fits the screen. The order is 4KDCI (10), 2160P (8), QHD (11), 2K (12), 1080P (6), 720P (5),
     * 480P (4), VGA (9), QVGA (7), CIF (3), QCIF (2), and finally QUALITY_HIGH (1). Ids 9 to 12
     * are tried only on API 30+. Example: for a 1080x2400 screen, the first three are too wide, so
     * 2K (1080x2048) wins if the device supports it.
     */
    public static int findBestProfile() {
        Point point = DisplayUtils.getScreenSize(1, ButtonMasterUtils.appContext, true, true);
        int maxWidth = point.x;
        int maxHeight = point.y;
        if (Build.VERSION.SDK_INT >= 30 && isProfileSupported(10, maxWidth, maxHeight)) {
            return 10;
        }
        if (isProfileSupported(8, maxWidth, maxHeight)) {
            return 8;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            if (isProfileSupported(11, maxWidth, maxHeight)) {
                return 11;
            }
            if (isProfileSupported(12, maxWidth, maxHeight)) {
                return 12;
            }
        }
        if (isProfileSupported(6, maxWidth, maxHeight)) {
            return 6;
        }
        if (isProfileSupported(5, maxWidth, maxHeight)) {
            return 5;
        }
        if (isProfileSupported(4, maxWidth, maxHeight)) {
            return 4;
        }
        if (Build.VERSION.SDK_INT >= 30 && isProfileSupported(9, maxWidth, maxHeight)) {
            return 9;
        }
        if (isProfileSupported(7, maxWidth, maxHeight)) {
            return 7;
        }
        if (isProfileSupported(3, maxWidth, maxHeight)) {
            return 3;
        }
        if (isProfileSupported(2, maxWidth, maxHeight)) {
            return 2;
        }
        return 1;
    }

    /**
     * Both sides must fit: x against maxWidth and y against maxHeight. A hasProfile exception
     * counts as unsupported.
     */
    public static boolean isProfileSupported(int profileId, int maxWidth, int maxHeight) {
        try {
            if (CamcorderProfile.hasProfile(profileId)) {
                Point point = getResolution(profileId);
                return point.x <= maxWidth && point.y <= maxHeight;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Appends an option only if the device has the profile and its size fits within the bounds.
     * -1000 skips the hasProfile gate, but its screen size must still fit.
     */
    public static void addProfileIfSupported(ArrayList<ProfileOption> profileOptionList,
            int profileId, int maxWidth, int maxHeight) {
        boolean hasProfile;
        try {
            hasProfile = CamcorderProfile.hasProfile(profileId);
        } catch (Exception ignored) {
            hasProfile = false;
        }
        if (hasProfile || profileId == -1000) {
            Point point = getResolution(profileId);
            if (point.x <= maxWidth && point.y <= maxHeight) {
                profileOptionList.add(new ProfileOption(profileId, getProfileName(profileId)));
            }
        }
    }

    /**
     * create overwrites this from the AudioSource preference.
     */
    public boolean audioEnabled = true;
    public int audioBitRate = 128000;
    public int audioChannels = 2;
    public int audioSampleRate = 44100;
    /**
     * create replaces this with 1 or -1.
     */
    public int audioSource = MediaRecorder.AudioSource.DEFAULT;
    public String fileName;
    public String filePath;
    public Uri fileUri;
    public int frameRate = 30;
    /**
     * create sets only countDownMillis, so this keeps its default unless set directly.
     */
    public int countDownSeconds = 3;
    public int countDownMillis = 3000;
    public long duration = 0;
    /**
     * This default and width's are overwritten by create from getResolution.
     */
    public int height = 1920;
    public int outputFormat = MediaRecorder.OutputFormat.MPEG_4;
    /**
     * Not set by create. The launcher of the service has to fill in this field and
     * projectionResultCode itself.
     */
    public Intent projectionData;
    /**
     * -1 is the value of Activity.RESULT_OK.
     */
    public int projectionResultCode = -1;
    public int videoBitRate = 40000000;
    public int videoEncoder = MediaRecorder.VideoEncoder.H264;
    public int width = 1080;
    public String subtitle;
    public String title;
    public boolean stopOnScreenOff = true;
    /**
     * Not written to the Parcel, so a parcelled copy comes back with -1000.
     */
    public int profileId = -1000;
    public int rotation = 0;
    public int videoSource = MediaRecorder.VideoSource.SURFACE;
    public int orientationHint = -1;
    public int audioEncoder = MediaRecorder.AudioEncoder.AAC;
    /** 0 leaves the recorder without a size limit. */
    public long maxFileSize = 0;
    /** 0 means the service's default recorder icon. */
    public int notificationIcon = 0;
    /** null means the service builds its own STOP_RECORDING intent. */
    public Intent stopIntent;

    /**
     * Leaves every field at its declared default. create is the path that reads the user's
     * settings.
     */
    public ScreenRecorderConfig() {
    }

    /**
     * Builds a new instance and copies most fields one by one. profileId, audioEncoder,
     * videoSource, orientationHint, maxFileSize, notificationIcon and stopIntent keep their
     * defaults. projectionData and fileUri are shared by reference, not copied.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        try {
            super.clone();
        } catch (CloneNotSupportedException ignored) {
        }
        ScreenRecorderConfig screenRecorderConfig = new ScreenRecorderConfig();
        screenRecorderConfig.audioEnabled = this.audioEnabled;
        screenRecorderConfig.stopOnScreenOff = this.stopOnScreenOff;
        screenRecorderConfig.title = this.title;
        screenRecorderConfig.subtitle = this.subtitle;
        screenRecorderConfig.projectionResultCode = this.projectionResultCode;
        screenRecorderConfig.projectionData = this.projectionData;
        screenRecorderConfig.duration = this.duration;
        screenRecorderConfig.countDownMillis = this.countDownMillis;
        screenRecorderConfig.countDownSeconds = this.countDownSeconds;
        screenRecorderConfig.audioSource = this.audioSource;
        screenRecorderConfig.videoBitRate = this.videoBitRate;
        screenRecorderConfig.audioBitRate = this.audioBitRate;
        screenRecorderConfig.audioSampleRate = this.audioSampleRate;
        screenRecorderConfig.audioChannels = this.audioChannels;
        screenRecorderConfig.width = this.width;
        screenRecorderConfig.height = this.height;
        screenRecorderConfig.rotation = this.rotation;
        screenRecorderConfig.frameRate = this.frameRate;
        screenRecorderConfig.videoEncoder = this.videoEncoder;
        screenRecorderConfig.outputFormat = this.outputFormat;
        screenRecorderConfig.fileUri = this.fileUri;
        screenRecorderConfig.fileName = this.fileName;
        screenRecorderConfig.filePath = this.filePath;
        return screenRecorderConfig;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "";
    }

    /**
     * The field order here is the contract with the Parcel constructor. The two booleans are
     * packed into one two-element array.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBooleanArray(new boolean[]{this.audioEnabled, this.stopOnScreenOff});
        parcel.writeString(this.title);
        parcel.writeString(this.subtitle);
        parcel.writeInt(this.projectionResultCode);
        parcel.writeParcelable(this.projectionData, flags);
        parcel.writeLong(this.duration);
        parcel.writeInt(this.countDownMillis);
        parcel.writeInt(this.countDownSeconds);
        parcel.writeInt(this.audioChannels);
        parcel.writeInt(this.audioSource);
        parcel.writeInt(this.frameRate);
        parcel.writeInt(this.videoBitRate);
        parcel.writeInt(this.audioBitRate);
        parcel.writeInt(this.audioSampleRate);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.rotation);
        parcel.writeInt(this.videoEncoder);
        parcel.writeInt(this.outputFormat);
        parcel.writeParcelable(this.fileUri, flags);
        parcel.writeString(this.filePath);
        parcel.writeString(this.fileName);
        parcel.writeInt(this.audioEncoder);
        parcel.writeInt(this.videoSource);
        parcel.writeInt(this.orientationHint);
        parcel.writeLong(this.maxFileSize);
        parcel.writeInt(this.notificationIcon);
        parcel.writeParcelable(this.stopIntent, flags);
    }

    /**
     * readBooleanArray expects the array length to match what was written, so this size must stay
     * 2 while writeToParcel writes two booleans. The class loaders let Parcel rebuild the Intent
     * and Uri fields.
     */
    public ScreenRecorderConfig(Parcel parcel) {
        boolean[] booleans = new boolean[2];
        parcel.readBooleanArray(booleans);
        this.audioEnabled = booleans[0];
        this.stopOnScreenOff = booleans[1];
        this.title = parcel.readString();
        this.subtitle = parcel.readString();
        this.projectionResultCode = parcel.readInt();
        this.projectionData = parcel.readParcelable(Intent.class.getClassLoader());
        this.duration = parcel.readLong();
        this.countDownMillis = parcel.readInt();
        this.countDownSeconds = parcel.readInt();
        this.audioChannels = parcel.readInt();
        this.audioSource = parcel.readInt();
        this.frameRate = parcel.readInt();
        this.videoBitRate = parcel.readInt();
        this.audioBitRate = parcel.readInt();
        this.audioSampleRate = parcel.readInt();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.rotation = parcel.readInt();
        this.videoEncoder = parcel.readInt();
        this.outputFormat = parcel.readInt();
        this.fileUri = parcel.readParcelable(Uri.class.getClassLoader());
        this.filePath = parcel.readString();
        this.fileName = parcel.readString();
        this.audioEncoder = parcel.readInt();
        this.videoSource = parcel.readInt();
        this.orientationHint = parcel.readInt();
        this.maxFileSize = parcel.readLong();
        this.notificationIcon = parcel.readInt();
        this.stopIntent = parcel.readParcelable(Intent.class.getClassLoader());
    }

    /**
     * A quality id paired with its display label, for resolution-picker lists built by
     * addProfileIfSupported.
     */
    public static final class ProfileOption {
        public final int profileId;
        public final String label;

        public ProfileOption(int profileId, String label) {
            this.profileId = profileId;
            this.label = label;
        }
    }
}
