package compat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;

import app.adapter.ButtonListAdapter;
import checks.Checks;
import app.crash.CrashGuard;
import app.dialog.AlertDialogFragment;
import app.dialog.AppsChooserFragment;
import app.dialog.BrightnessDialogFragment;
import app.dialog.ButtonEditFragment;
import app.dialog.DelayDialogFragment;
import app.dialog.IdleModeDialog;
import download.DownloadTask;
import futures.FutureAdapter;
import helpers.AppHelper;
import app.backup.ButtonIconCache;
import listeners.ChoiceListener;
import model.ModelStore;
import model.ModelTasks;
import model.Tensor;
import model.WeightModel;
import nav.Navigator;
import report.ErrorReport;
import sensor.SensorFilter;
import settings.AccessibilitySettings;
import app.settings.FloatingBtnSettings;
import app.settings.LockTouchScreenSettingMgr;
import app.settings.RecordScreenSettings;
import settingsui.AccountPickerDialog;
import slider.SliderLabelFormatter;
import text.Charsets;
import app.logging.ViewUtils;

import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.help.MyWorkMgr;
import com.obvania.buttonmaster.screenrecorder.ActivityRecordScreen;
import com.obvania.buttonmaster.screenrecorder.ScreenRecorderConfig;
import com.obvania.buttonmaster.screenrecorder.ServiceRecordScreen;
import com.obvania.buttonmaster.screenshot.ActivityScreenshot;
import com.obvania.buttonmaster.service.ServiceAppAccessibility;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.ActivityAccessibilitySetup;
import com.obvania.buttonmaster.ui.ActivityButtonSettings;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityLockTouchScreenSettings;
import com.obvania.buttonmaster.ui.ActivityMenu;
import com.obvania.buttonmaster.ui.ActivityScreenRecorderSettings;
import com.obvania.buttonmaster.ui.widget.MenuCustomRelativeLayout;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class serves many callback interfaces. kind selects the branch in the methods that switch on
 * it. target must have the type that branch or method casts it to, or a ClassCastException
 * follows.
 */
public final class ActionListener implements NavigationBarView.b_2,
        com.facebook.internal.e_2.a_2,
        DownloadTask.Listener,
        AlertDialogFragment.NegativeListener,
        AlertDialogFragment.PositiveListener,
        SliderLabelFormatter,
        FutureAdapter.Resolver,
        SensorFilter.Listener,
        ButtonListAdapter.Callback,
        androidx.activity.result.a_2,
        ServiceRecordScreen.ElapsedTimerTask.TickListener,
        MenuCustomRelativeLayout.KeyEventListener,
        IdleModeDialog.IdleSettingsListener,
        DelayDialogFragment.DelayListener,
        AlertDialogFragment.ItemSelectListener {
    public final int kind;
    public final Object target;

    @Override
    public final void d(Object param0) {


        switch (this.kind) {
            case 11: {
                ActivityRecordScreen screen = (ActivityRecordScreen) this.target;
                ActivityResult result = (ActivityResult) param0;
                Intent data = result.g;
                // Recording starts only when f is -1 and g is non-null. Any other result shows the
                // floating ball again before finishing.
                if (result.f == -1 && data != null) {
                    // It is kept in a static field, so it outlives this activity, which finishes
                    // right after.
                    ActivityRecordScreen.projectionData = data;
                    ScreenRecorderConfig config = ScreenRecorderConfig.load(screen);
                    if (screen.countDown) {
                        ServiceRecordScreen.startDelayed(screen, config);
                    } else {
                        ServiceRecordScreen.start(screen, config);
                    }
                    screen.finish();
                } else {
                    ServiceFloatingBall.setBallVisible(screen, true);
                    screen.finish();
                }
                break;
            }
            case 13: {
                ActivityScreenshot screenshot = (ActivityScreenshot) this.target;
                ActivityResult result = (ActivityResult) param0;
                Intent data = result.g;
                // This follows the same rule as case 11. Otherwise the floating ball is shown
                // again and no capture is made.
                if (result.f == -1 && data != null) {
                    ActivityScreenshot.projectionData = data;
                    ActivityScreenshot.capture(screenshot, screenshot.countDown);
                    screenshot.finish();
                } else {
                    ServiceFloatingBall.setBallVisible(screenshot, true);
                    screenshot.finish();
                }
                break;
            }
            case 15: {
                ActivityAccessibilitySetup accessibilitySetup = (ActivityAccessibilitySetup) this.target;
                ActivityResult result = (ActivityResult) param0;
                // A result other than -1 always finishes the activity. It stays open only to show
                // the user agreement or the accessibility guide.
                boolean shouldFinish = true;
                check: {
                    if (result.f == -1) {
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= 24) {
                            AccessibilitySettings accessibilitySettings = AccessibilitySettings.getInstance();
                            boolean agreed;
                            if (sdk < 24) {
                                agreed = true;
                            } else {
                                agreed = accessibilitySettings.prefs.getBoolean("AppAccServiceUserAgreed", false);
                            }
                            // The agreement is checked before the service state. While it is
                            // pending, the guide is not shown.
                            if (!agreed) {
                                accessibilitySetup.agreementPending = true;
                                accessibilitySetup.showUserAgreement();
                                shouldFinish = false;
                                break check;
                            }
                        }
                        // On SDK below 24, or once the agreement is given, a stopped accessibility
                        // service keeps the activity open for the guide.
                        if (!ServiceAppAccessibility.isRunning()) {
                            accessibilitySetup.showAccessibilityGuide();
                            shouldFinish = false;
                        }
                    }
                }
                if (shouldFinish) {
                    accessibilitySetup.finish();
                }
                break;
            }
            case 17: {
                ActivityIconPicker activityIconPicker = (ActivityIconPicker) target;
                ActivityResult result = (ActivityResult) param0;
                // A null result or a missing g is only logged. An f other than -1 is ignored
                // without a log. Only -1 reaches finishWithIcon.
                if (result == null) {
                    ViewUtils.log("ActivityIconPicker", "initRequestClockViewChooserResult result == null");
                } else {
                    Intent intent = result.g;
                    if (intent == null) {
                        ViewUtils.log("ActivityIconPicker", "initRequestClockViewChooserResult intent == null");
                    } else if (result.f == -1) {
                        // A missing "theme" extra falls back to 6.
                        int resId = intent.getIntExtra("theme", 6);
                        ButtonIcon newIcon = ButtonIconCache.getInstance().getIcon(activityIconPicker, -6);
                        newIcon.argLong = resId;
                        activityIconPicker.finishWithIcon(newIcon);
                    }
                }
                break;
            }
            default: {
                ActivityMenu activityMenu = (ActivityMenu) target;
                ActivityResult result = (ActivityResult) param0;
                int resultCode = result.f;
                break;
            }
        }
    }

    @Override
    public final Boolean attachCompleter(FutureAdapter.Completer completer) {
        MyWorkMgr.AccessibilityStateCheckWorker worker = (MyWorkMgr.AccessibilityStateCheckWorker) this.target;
        // The check runs 5000 ms (5 s) later on the worker's timer. TRUE is returned at once, and
        // the completer is handed to the scheduled task.
        worker.timer.schedule(new MyWorkMgr.AccessibilityStateCheckWorker.AccessibilityStateCheckTask(worker, completer), 5000L);
        return Boolean.TRUE;
    }

    @Override
    public final void onDelaySet(long timeout) {
        ActivityLockTouchScreenSettings settingsActivity = (ActivityLockTouchScreenSettings) this.target;
        LockTouchScreenSettingMgr.getInstance().prefs.putLong("LongPressTimeout", timeout);
        // The row is rebound after the save. If no view carries the tag, only the preference
        // changes.
        View view = settingsActivity.listView.findViewWithTag("LONG_PRESS_TIMEOUT");
        if (view != null) {
            settingsActivity.bindLongPressTimeout(view);
        }
    }

    @Override
    public final void onPositive() {
        switch (this.kind) {
            case 5: {
                ButtonEditFragment f = (ButtonEditFragment) this.target;
                String string = null;
                // The name is trimmed. A null text leaves it null.
                String str = ((TextInputEditText) f.binding.nameInput).getText() != null ? ((TextInputEditText) f.binding.nameInput).getText().toString().trim() : null;
                // Type 31 requires a non-empty argument. Without one, the error is shown and the
                // method returns before the listener and a() are called.
                if (f.button.getType() == 31) {
                    if (((TextInputEditText) f.binding.argumentInput).getText() != null) {
                        string = ((TextInputEditText) f.binding.argumentInput).getText().toString().trim();
                    }

                    if (TextUtils.isEmpty(string)) {
                        ((TextInputLayout) f.binding.argumentLayout).setError(f.getString(R.string.argument_is_required));
                        return;
                    }

                    // For type 31, the name also becomes the label.
                    f.button.setLabel(str);
                    f.button.setArgument(string);
                }
                f.button.setName(str);

                f.listener.onEdited(f.button);
                f.a();
                return;
            }
            case 7: {
                AccountPickerDialog accountPickerDialog = (AccountPickerDialog) this.target;
                AccountPickerDialog.AccountAdapter accountAdapter = accountPickerDialog.adapter;
                // With no adapter, nothing is reported, but a() still runs. The adapter item at
                // selectedPosition must be an AccountInfo.
                if (accountAdapter != null) {
                    AccountPickerDialog.AccountInfo accountInfo = (AccountPickerDialog.AccountInfo) accountAdapter.getItem(accountAdapter.selectedPosition);
                    accountPickerDialog.callback.onAccountSelected(accountInfo.account, accountInfo.label);
                }
                accountPickerDialog.a();
                return;
            }
            case 21:
                Navigator.open((Activity) this.target);
                return;
            case 22: {
                Context context = (androidx.fragment.app.n_2) this.target;
                // If no app handles the market URI, the Play Store web page is opened instead.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=com.google.android.apps.photos"));
                    intent.setFlags(335544320);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppHelper.openUrl("https://play.google.com/store/apps/details?id=com.google.android.apps.photos");
                }
                return;
            }
            default: {
                Context context = (Context) this.target;
                try {
                    // A missing handler is ignored here. Case 21 does not catch it.
                    Navigator.open(context);
                } catch (ActivityNotFoundException e) {}
                return;
            }
        }
    }

    @Override
    public final void onIdleSettingsSet(int alpha, long idleTime) {
        // target is an IdleDialogListener, and the settings activity is its enclosing instance.
        ActivityButtonSettings settings = ((ActivityButtonSettings.IdleDialogListener) this.target).this$0;

        MySwitchButton switchView = (MySwitchButton) settings.binding.idleRow.switchView;
        switchView.setChecked(true);
        FloatingBtnSettings.getInstance().prefs.putBoolean("IdleEnabled", true);
        // This prefs wrapper's putInt takes the value before the key, unlike putLong and
        // putBoolean.
        FloatingBtnSettings.getInstance().prefs.putInt(alpha, "IdleAlpha");
        FloatingBtnSettings.getInstance().prefs.putLong("IdleTime", idleTime);

        settings.refreshIdleRow();
        settings.saveSettings(false, false);
    }

    @Override
    public final void onItemSelected(int visibility) {
        ActivityScreenRecorderSettings mActivityScreenRecorderSettings = (ActivityScreenRecorderSettings) this.target;
        // Here too putInt takes the value first. The row is rebound only when it is in the list.
        RecordScreenSettings.getInstance().prefs.putInt(visibility, "FloatingBtnVisibility");
        if (mActivityScreenRecorderSettings.listView.findViewWithTag("FLOATING_BALL") != null) {
            View view = mActivityScreenRecorderSettings.listView.findViewWithTag("FLOATING_BALL");
            if (view != null) {
                ActivityScreenRecorderSettings.bindFloatingBallStatus(view);
            }
        }
    }

    @Override
    public final void j(boolean enabled) {
        // target is the message text. A report file is written only when enabled is true and the
        // report has both a message and a timestamp. Any exception while building or writing it is
        // swallowed.
        String message = (String) this.target;
        if (enabled) {
            try {
                ErrorReport report = new ErrorReport(message);
                if (report.message != null && report.timestamp != null) {
                    ViewUtils.writeFile(report.fileName, report.toString());
                }
            } catch (Exception e) {}
        }
    }

    @Override
    public final void onNegative() {
        AppsChooserFragment appsChooserFragment = (AppsChooserFragment) target;
        // cancelListener is optional.
        if (appsChooserFragment.cancelListener != null) {
            appsChooserFragment.cancelListener.onCancel();
        }

    }

    @Override
    public final String format(float value) {
        BrightnessDialogFragment brightnessDialogFragment = (BrightnessDialogFragment) this.target;
        // minBrightness is subtracted after scaling to percent, and the int cast truncates.
        // Example: value 128, maxBrightness 255, minBrightness 0 gives 50.19, shown as "50%". A
        // maxBrightness of 0 makes the float division infinite or NaN, which the cast turns into
        // Integer.MAX_VALUE or 0.
        return String.format(Locale.getDefault(), "%s%%", (int) ((value * 100.0F / brightnessDialogFragment.maxBrightness) - brightnessDialogFragment.minBrightness));
    }

    public ActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Parses a downloaded weight file. It starts with a 4-byte little-endian header length, then a
     * JSON header mapping names to shapes. Little-endian 4-byte floats follow for each tensor,
     * packed in sorted key order. The keys are then renamed through WeightModel.keyMapping, a
     * WeightModel is built, and each task's rule file is started.
     */
    @Override
    public final void onDownloaded(File file) {
        // target is the task list, reported under the name "$slaves".
        List slaves = (List) target;
        Checks.checkNotNullParameter(slaves, "$slaves");
        Checks.checkNotNullParameter(file, "file");
        // Parsing is skipped once CrashGuard reports ModelStore as crashing. An Exception is
        // swallowed. Any other Throwable goes to CrashGuard.handle.
        boolean crashing = CrashGuard.isCrashing(ModelStore.class);
        int dimension = 0;
        HashMap weights;
        parse: {
            if (!crashing) {
                try {
                    InputStream stream = new FileInputStream(file);
                    // On a fresh FileInputStream, available() gives the remaining file length. The
                    // whole file is read into memory.
                    int available = stream.available();
                    DataInputStream dataStream = new DataInputStream(stream);
                    byte[] bytes = new byte[available];
                    dataStream.readFully(bytes);
                    dataStream.close();
                    // A file under 4 bytes, or one whose header runs past the end, yields no
                    // weights.
                    if (available >= 4) {
                        // the file starts with the little-endian length of a JSON header
                        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, 4);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        int headerLength = buffer.getInt();
                        // Tensor data starts right after the header. For example, a 100-byte
                        // header puts the first tensor at byte 104.
                        int offset = headerLength + 4;
                        if (available >= offset) {
                            String header = new String(bytes, 4, headerLength, Charsets.UTF_8);
                            JSONObject object = new JSONObject(header);
                            JSONArray array = object.names();
                            int length = array.length();
                            String[] keys = new String[length];
                            int lastKey = length - 1;
                            if (lastKey >= 0) {
                                int keyIndex = 0;
                                while (true) {
                                    int nextKey = keyIndex + 1;
                                    keys[keyIndex] = array.getString(keyIndex);
                                    if (nextKey > lastKey) {
                                        break;
                                    }
                                    keyIndex = nextKey;
                                }
                            }
                            // The keys are sorted, so the file must store the tensors in sorted
                            // key order. The order of names() does not matter.
                            if (length > 1) {
                                Arrays.sort(keys);
                            }
                            weights = new HashMap<>();
                            int entryIndex = 0;
                            while (true) {
                                if (entryIndex >= length) {
                                    break parse;
                                }
                                String key = keys[entryIndex];
                                entryIndex++;
                                if (key == null) {
                                    continue;
                                }
                                // each header entry holds the shape of one float tensor that follows the header
                                JSONArray shapeArray = object.getJSONArray(key);
                                int dimensions = shapeArray.length();
                                int[] shape = new int[dimensions];
                                int lastDimension = dimensions - 1;
                                int size;
                                // size is the product of the shape, and an empty shape counts as
                                // one element. Example: shape [2, 3] gives 6 floats, or 24 bytes.
                                if (lastDimension >= 0) {
                                    size = 1;
                                    while (true) {
                                        int nextDimension = dimension + 1;
                                        size *= shape[dimension] = shapeArray.getInt(dimension);
                                        if (nextDimension > lastDimension) {
                                            break;
                                        }
                                        dimension = nextDimension;
                                    }
                                } else {
                                    size = 1;
                                }
                                // A negative byteCount, as from overflow, makes wrap throw. The
                                // catch then leaves no weights.
                                int byteCount = size * 4;
                                int end = offset + byteCount;
                                // This break leaves only the loop, not parse. One truncated tensor
                                // discards all weights, not just itself.
                                if (end > available) {
                                    break;
                                }
                                ByteBuffer dataBuffer = ByteBuffer.wrap(bytes, offset, byteCount);
                                dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                Tensor tensor = new Tensor(shape);
                                // The Tensor built from shape must hold at least size floats.
                                dataBuffer.asFloatBuffer().get(tensor.data, 0, size);
                                weights.put(key, tensor);
                                offset = end;
                                // dimension is shared across tensors and must be back at 0 before
                                // the next shape is read.
                                dimension = 0;
                            }
                        }
                    }
                } catch (Exception e) {} catch (Throwable e) {
                    CrashGuard.handle(ModelStore.class, e);
                }
            }
            // Every path except break parse reaches this, so any failure yields null weights.
            weights = null;
        }
        HashMap mapped;
        remap: {
            mappingFailed: {
                if (weights != null) {
                    mapped = new HashMap<>();
                    Map keyMapping;
                    if (!CrashGuard.isCrashing(WeightModel.class)) {
                        try {
                            keyMapping = WeightModel.keyMapping;
                        } catch (Throwable e) {
                            CrashGuard.handle(WeightModel.class, e);
                            keyMapping = null;
                        }
                    } else {
                        keyMapping = null;
                    }
                    // Keys present in keyMapping are renamed, and others keep their name. A key
                    // mapped to null discards the whole map. If renamed keys collide, the later
                    // entry in HashMap iteration order wins.
                    for (Map.Entry entry : (Set<Map.Entry>) weights.entrySet()) {
                        String key = (String) entry.getKey();
                        if (keyMapping.containsKey(entry.getKey())) {
                            key = (String) keyMapping.get(entry.getKey());
                            if (key == null) {
                                break mappingFailed;
                            }
                        }
                        mapped.put(key, entry.getValue());
                    }
                    break remap;
                }
            }
            mapped = null;
        }
        WeightModel model;
        if (mapped != null) {
            // If the constructor throws an Exception, there is no model and no rule file is
            // started.
            try {
                model = new WeightModel(mapped);
            } catch (Exception e) {
                model = null;
            }
        } else {
            model = null;
        }
        if (model != null) {
            // The rule file is name_version_rule in ModelStore's directory. It is downloaded only
            // when ruleUrl is set and the file does not exist. Otherwise the listener receives the
            // file directly, whether or not it exists.
            for (ModelTasks.Task slave : (List<ModelTasks.Task>) slaves) {
                String str = slave.name + "_" + slave.version + "_rule";
                ChoiceListener listener = new ChoiceListener(slave, 1, model);
                File file2 = new File(ModelStore.getDirectory(), str);
                String str2 = slave.ruleUrl;
                if (str2 != null && !file2.exists()) {
                    new DownloadTask(str2, file2, listener).execute(new String[0]);
                    continue;
                }
                listener.onDownloaded(file2);
            }
        }
    }
}
