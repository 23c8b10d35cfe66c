/*
 * Routes clicks from several screens through one listener class. The constructor stores a selector
 * number and a target object. onClick switches on the number, casts the target to the type that
 * branch expects and acts on it. The branches refill a name field, choose a sound source, open a
 * menu editor, close or redirect activities, toggle a switch, or resolve a tapped icon-picker
 * cell. Instances hold no mutable state of their own. Each branch reads or changes state held by
 * its target, and only the icon-picker branch also reads the clicked view's tag.
 */
package app.ui.click;


import com.obvania.buttonmaster.R;
import app.notice.ButtonMasterUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.ui.ActivityCircleIconGenerator;
import com.obvania.buttonmaster.ui.ActivityClockViewPicker;
import com.obvania.buttonmaster.ui.ActivityCustomToast;
import com.obvania.buttonmaster.ui.ActivityFakeScreenOff;
import com.obvania.buttonmaster.ui.ActivityFlashLight;
import com.obvania.buttonmaster.ui.ActivityIconPicker;
import com.obvania.buttonmaster.ui.ActivityIconPicker.IconGridFragment.IconPickerFragmentRef;
import com.obvania.buttonmaster.ui.ActivityMenu;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;
import com.obvania.buttonmaster.ui.ActivityMultipleIconsSetting;
import com.obvania.buttonmaster.ui.IconPickerTag;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.logging.ViewUtils;

import app.buttons.holder.IconViewHolder;

import app.dialog.ButtonEditFragment;
import app.dialog.AlertDialogFragment;
import app.dialog.SoundPickerListener;
import app.dialog.SoundSettingsFragment;

import app.backup.ButtonIconCache;
import app.backup.PermissionRequester;
import app.backup.QuickMenu;

import app.permission.PermissionHelper;

import app.core.DialogCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.List;

/**
 * Shared click listener for several screens: {@link #kind} selects the handler and
 * {@link #target} is the object that handler acts on.
 */
public final class ClickRouter implements View.OnClickListener {
    /**
     * Selects which branch of onClick runs. Any value from 4 to 10 casts target to that branch's
     * type, and every other value falls to the icon-picker branch. A mismatched pair fails with
     * ClassCastException at click time, not at construction.
     */
    public final int kind;
    /**
     * This is the object the selected branch acts on, and its runtime type must match kind. It is
     * never null-checked here, and every branch dereferences it, so a null target fails at the
     * first member access inside onClick.
     */
    public final Object target;

    /**
     * Both values are stored exactly as given, with no check. Pairing kind with a target of the
     * matching type is left entirely to the caller.
     */
    public ClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Each click runs exactly one branch, and every case ends with break, so nothing falls
        // through. The view argument is read only by the default branch.
        switch (kind) {
            case 4: {
                final ButtonEditFragment fragment = (ButtonEditFragment) target;
                // When the action's custom id is 31, the field is refilled from the action name;
                // otherwise it is refilled from the display name. The end icon is removed
                // afterwards in both cases.
                if (fragment.buttonAction.getCustomId() == 31) {
                    fragment.binding.nameEdit.setText(fragment.buttonAction.getActName());
                } else {
                    fragment.binding.nameEdit.setText(fragment.buttonAction.getDisplayName());
                }
                fragment.binding.nameLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
                break;
            }
            case 5: {
                final SoundSettingsFragment fragment = (SoundSettingsFragment) target;
                // Two probes set these flags. Each asks the package manager whether any activity
                // resolves the intent under MATCH_DEFAULT_ONLY. A SecurityException leaves acts
                // null, which counts the same as finding no match.
                boolean useRingtonePicker = false;
                boolean useOpenDocument = false;
                {
                    // A fragment with no activity yields a null context, so both probes are
                    // skipped, both flags stay false, and control reaches the open-document branch
                    // below.
                    final Context context = fragment.getActivity();
                    if (context != null) {
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        List<ResolveInfo> acts = null;
                        try {
                            acts = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        } catch (SecurityException ignored) {
                        }
                        if (acts != null && acts.size() > 0) {
                            useRingtonePicker = true;
                        }
                    }
                }
                {
                    final Context context = fragment.getActivity();
                    if (context != null) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("audio/*");

                        List<ResolveInfo> acts = null;
                        try {
                            acts = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        } catch (SecurityException ignored) {
                        }
                        if (acts != null && acts.size() > 0) {
                            useOpenDocument = true;
                        }
                    }
                }
                // When both sources are available, the user picks one from a single-choice dialog
                // that starts with nothing selected (index -1). The choice is delivered to
                // SoundPickerListener, and the positive button uses DialogCallback(8).
                if (useRingtonePicker && useOpenDocument) {
                    final String[] names = {
                            fragment.getString(R.string.sound_source_ringtone),
                            fragment.getString(R.string.sound_source_file)
                    };

                    AlertDialogFragment dlg = AlertDialogFragment.newInstance(true);
                    dlg.setChoiceItems(names, -1, new SoundPickerListener(fragment), false);
                    dlg.titleRes = R.string.sound_source;
                    dlg.positiveListener = new DialogCallback(8);
                    dlg.positiveTextRes = R.string.done;
                    dlg.show(fragment.getActivity().getSupportFragmentManager(),
                            "sound effect source chooser dlg");
                } else if (useRingtonePicker) {
                    fragment.pickSoundEffect();
                } else {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("audio/*");

                    Intent chooser = Intent.createChooser(intent, null);
                    fragment.startActivityForResult(chooser, 2000);
                }
                break;
            }
            case 6: {
                QuickMenu qm = (QuickMenu) target;
                // With a null context, this case does nothing at all.
                if (qm.context != null) {
                    // Inside the menu activity, the editor is launched through that activity's
                    // result launcher. It carries the menu's id, title and folder flag plus its
                    // origin: type, menu id, page index and item index. shouldFinish is set to
                    // false before the launch.
                    if (qm.context instanceof ActivityMenu) {
                        ActivityMenu act = (ActivityMenu) qm.context;
                        act.shouldFinish = false;
                        final long id = act.menuId;
                        final String title = act.title;
                        final boolean folder = act.isFolder;
                        final int fromType = act.fromType;
                        final long fromMenuId = act.fromMenuId;
                        final int fromMenuPageIdx = act.fromMenuPageIndex;
                        final int fromMenuItemIdx = act.fromMenuPageItemIndex;

                        Intent intent = new Intent(act, ActivityMenuEditor.class);
                        intent.putExtra("id", id);
                        intent.putExtra("title", title);
                        intent.putExtra("folder", folder);
                        intent.putExtra("fromType", fromType);
                        intent.putExtra("fromMenuId", fromMenuId);
                        intent.putExtra("fromMenuPageIndex", fromMenuPageIdx);
                        intent.putExtra("fromMenuPageItemIndex", fromMenuItemIdx);

                        act.resultLauncher.launch(intent);
                    } else {
                        // Any other context starts the editor directly with the quick menu's
                        // position, ids, fullscreen flag and padding. paused is set and the hide
                        // broadcast is sent only after start2 returns. An exception from any of
                        // these steps is swallowed, so a failed start leaves paused unchanged and
                        // sends no broadcast.
                        try {
                            ActivityMenuEditor.start2(qm.context, qm.centerX, qm.centerY, qm.menuId, qm.title, qm.isFullscreen, qm.menuType, qm.settingsId, qm.paddingX, qm.paddingY);
                            qm.paused = true;
                            // tell the floating ball service to hide the menu it is showing
                            Intent intent = new Intent("com.obvania.buttonmaster.ServiceFloatingBall.action.HIDE_CURRENT_MENU");
                            LocalBroadcastManager.getInstance(ButtonMasterUtils.appContext).sendBroadcast(intent);
                        } catch (Exception ignored) {
                        }
                    }
                }
                break;
            }
            case 7: {
                final ActivityCustomToast at = (ActivityCustomToast) target;
                at.finish();
                // Passing zero for both animations closes the toast activity with no transition.
                at.overridePendingTransition(0, 0);
                break;
            }
            case 8: {
                final ActivityFakeScreenOff fakeScreenOff = (ActivityFakeScreenOff) target;
                // The wake lock and overlay are released before anything else, so neither is still
                // held when the activity finishes at the end of this case.
                fakeScreenOff.releaseWakeLock();
                fakeScreenOff.hideOverlay();

                try {
                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fakeScreenOff.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PermissionHelper.openSettings(fakeScreenOff);
                }
                fakeScreenOff.finish();
                break;
            }
            case 9: {
                final ActivityFlashLight at = (ActivityFlashLight) target;
                at.finish();
                break;
            }
            case 10: {
                // Any view carrying this listener toggles the given switch, not necessarily the
                // switch itself.
                final MySwitchButton btn = (MySwitchButton) target;
                btn.toggle();
                break;
            }
            // Every kind outside 4 to 10 lands here with an IconPickerTag target. The clicked
            // view's tag must be an IconViewHolder. A selectedPosition of -1 makes the click do
            // nothing.
            default: {
                final IconPickerTag holder = (IconPickerTag) target;
                if (holder.fragmentRef != null) {
                    IconViewHolder vholder = (IconViewHolder) view.getTag();
                    final int selectedPosition = vholder.selectedPosition;
                    if (selectedPosition != -1) {
                        final ActivityIconPicker.IconGridFragment frag = ((IconPickerFragmentRef) holder.fragmentRef).fragment;
                        FragmentActivity fa = frag.getActivity();
                        // Only an ActivityIconPicker host is acted on. Any other host, including
                        // null from a detached fragment, ends the click silently.
                        if (fa instanceof ActivityIconPicker) {
                            ActivityIconPicker at = (ActivityIconPicker) fa;
                            ButtonIcon ic = frag.iconAdapter.getIcon(selectedPosition);
                            // A null icon at the selected position closes the picker with result
                            // code 0 and a fade in both directions.
                            if (ic == null) {
                                at.setResult(0);
                                at.finish();
                                at.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            } else {
                                // The sourceType checks below read ic, while the clone is what
                                // finishWithIcon receives and what supplies the file key.
                                final ButtonIcon icClone = ic.clone();
                                // below API 29 the generator needs storage permission first
                                if (ic.sourceType == 101) {
                                    // The assignment sits in the right operand of &&, so it runs
                                    // only below API 29. On API 29 and later, requestedPermissions
                                    // keeps its previous value and the generator launches at once.
                                    // Below 29, a missing storage permission triggers the request,
                                    // and the generator is not launched on this click.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionRequester.hasMissingPermission(at.requestedPermissions = PermissionRequester.PermissionGroups.storagePermissions)) {
                                        at.permissionHelper.requestPermissions(at.requestedPermissions, false);
                                    } else {
                                        ActivityCircleIconGenerator.launch(at, ic.sourceType);
                                    }
                                } else if (ic.sourceType == 103) {
                                    // This is the same gate as for 101; here the generator
                                    // receives 103.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionRequester.hasMissingPermission(at.requestedPermissions = PermissionRequester.PermissionGroups.storagePermissions)) {
                                        at.permissionHelper.requestPermissions(at.requestedPermissions, false);
                                    } else {
                                        ActivityCircleIconGenerator.launch(at, ic.sourceType);
                                    }
                                } else if (ic.sourceType == 104) {
                                    // This is the same gate again; here the generator receives
                                    // 104.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionRequester.hasMissingPermission(at.requestedPermissions = PermissionRequester.PermissionGroups.storagePermissions)) {
                                        at.permissionHelper.requestPermissions(at.requestedPermissions, false);
                                    } else {
                                        ActivityCircleIconGenerator.launch(at, ic.sourceType);
                                    }
                                }
                                // These checks are separate if statements rather than a
                                // continuation of the chain above. Every later chain is still
                                // tested, but a single sourceType value matches at most one branch
                                // in each chain.
                                if (ic.sourceType == 100) {
                                    at.pickImageFromGallery();
                                }
                                if (ic.sourceType == 2) {
                                    ButtonIconCache.getInstance().init();
                                    throw null;
                                } else if (ic.sourceType == 1 || ic.sourceType == 12) {
                                    at.finishWithIcon(icClone);
                                } else if (ic.sourceType == 11 && at.category == 2) {
                                    // The floating button's animated cell: its changing icons.
                                    at.startActivity(new Intent(at, ActivityMultipleIconsSetting.class));
                                }
                                // Types 102, 3 and 4 refer to a stored file located through the
                                // clone's key. If that file is absent, a long toast appears and
                                // the picker stays open; otherwise the clone is returned.
                                if (ic.sourceType == 102 || ic.sourceType == 3 || ic.sourceType == 4) {
                                    String path = ButtonMasterUtils.customIconPath(at, icClone.key);
                                    if (!(new File(path)).exists()) {
                                        ButtonMasterUtils.showLongToast(at, at.getString(R.string.icon_file_missing));
                                    } else {
                                        at.finishWithIcon(icClone);
                                    }
                                } else if (ic.sourceType == 13) {
                                    // Type 13 opens the clock picker through pickImageLauncher
                                    // with type 2 and the theme. If no activity can handle it, the
                                    // error message is only logged.
                                    try {
                                        // ic.argLong is cast to int as the clock theme.
                                        int theme = (int) ic.argLong;
                                        Intent intent = new Intent(at, ActivityClockViewPicker.class);
                                        intent.putExtra("type", 2);
                                        intent.putExtra("theme", theme);
                                        at.pickImageLauncher.launch(intent);
                                    } catch (ActivityNotFoundException e) {
                                        ViewUtils.logError("ActivityIconPicker", e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

}
