/*
 * Keeps one shared icon cache and builds the list of icon choices for buttons. A lazily created
 * singleton holds an IconStore, which getIcon, buildIconList and init each create on first use.
 * buildIconList runs a fresh concurrent map through a long fixed sequence of IconStore add calls,
 * each given an id, a comma-joined tag string and a consecutive position, then returns the map's
 * values as a sorted list. The static createAnimation turns an animated ButtonIcon's frame
 * resources and durations into an AnimationDrawable.
 */
package app.backup;

import app.notice.ButtonMasterUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.obvania.base.icon.ButtonIcon;

import icons.IconStore;
import icons.TagComparator;
import sorting.IndexComparator;
import app.permission.DisplayUtils;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public final class ButtonIconCache {

  /**
   * Monitor for the double-checked creation in getInstance; it guards no other state.
   */
  public static final Object lock = new Object();
  /**
   * Volatile so that a thread reading a non-null value outside the lock also sees the
   * constructor's writes.
   */
  public static volatile ButtonIconCache instance;

  /**
   * Null until the first call to getIcon, buildIconList or init; each of those creates it only if
   * it is still null.
   */
  public IconStore store;

  /**
   * Checks once without the lock for the common case, then again inside it, so two racing first
   * callers still create only one instance.
   */
  public static ButtonIconCache getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new ButtonIconCache();
        }
      }
    }
    return instance;
  }

  /**
   * Returns null for a missing context or a non-animated icon, an empty animation when either
   * array is null, and otherwise one frame for each resource id that loads.
   */
  public static AnimationDrawable createAnimation(Context context, ButtonIcon di) {
    Drawable frame;
    if (context == null) {
      return null;
    }
    // Only icons flagged isAnimator get an animation; for any other icon the result is null, not
    // an empty animation.
    if (di == null || di.isAnimator == false) {
      return null;
    }
    AnimationDrawable roundBgAnim = new AnimationDrawable();
    // With no frame ids or no durations there is nothing to pair, so an empty but non-null
    // animation is returned.
    if (di.iconResIdList == null || di.iconDurationList == null) {
      return roundBgAnim;
    }
    int i = 0;
    while (true) {
      // Walks the resource ids; durations are read with the same index, so the duration array must
      // be at least as long as the id array.
      if (i >= di.iconResIdList.length) {
        break;
      } else {
        frame = null;
        // A resource id that cannot be found leaves frame null, so that index is dropped and the
        // remaining frames still play in order, e.g. ids [a, b, c] with b missing give the two
        // frames a and c.
        try {
          frame = ContextCompat.getDrawable(context, di.iconResIdList[i]);
        } catch (Resources.NotFoundException e) {
          // a missing frame is skipped
        }
        if (frame != null) {
          // The duration for frame i comes from iconDurationList[i], so it stays aligned with its
          // id even when earlier frames were skipped.
          roundBgAnim.addFrame(frame, di.iconDurationList[i]);
        }
        ++i;
      }
    }
    return roundBgAnim;
  }

  /**
   * Makes sure the store exists, then looks the icon up through the static IconStore.getIcon with
   * the given context and id.
   */
  public final ButtonIcon getIcon(Context context, int id) {
    if (store == null) {
      store = new IconStore();
    }
    return IconStore.getIcon(context, id);
  }

  /**
   * Builds the full list of selectable icons. When conf is 1, four extra empty-tagged entries are
   * added and every user icon is let through; other values leave these out.
   */
  public final ArrayList<ButtonIcon> buildIconList(int conf) {
    int offset;
    int l;
    if (store == null) {
      store = new IconStore();
    }
    // Uses the application-wide context held by ButtonMasterUtils rather than one supplied by the
    // caller.
    Context context = ButtonMasterUtils.appContext;
    // A new map is made on each call, so every result list is built from scratch.
    ConcurrentHashMap<Integer, ButtonIcon> regular = new ConcurrentHashMap<>();
    // The -2 entry is added first, at position 0, ahead of all user icons.
    IconStore.addIcon(context, regular, -2, null, 0);
    int idx = 1;
    // User icons come next, at positions from 1 upward, each tagged tag_custom; a null list adds
    // nothing, and the fixed entries then start at 1.
    ArrayList<Integer> userList = DisplayUtils.getUserIconSet(context);
    if (userList != null) {
      offset = idx;
      // custom icons at or below -20000 are only listed when conf is 1
      for (Integer k : userList) {
        if (k != null && (conf == 1 || k > -20000)) {
          String tag = "tag_custom";
          // offset++ hands out consecutive positions; e.g. three accepted ids get 1, 2 and 3, and
          // offset ends at 4.
          IconStore.addIcon(context, regular, k, TextUtils.join(",", new String[] {tag}), offset++);
        }
      }
      // idx now holds the first free position after the user icons; skipped ids (null, or at or
      // below -20000 without conf 1) used no position.
      idx = offset;
    }
    // From here idx and offset leapfrog: each add uses one of them while the other is set one past
    // it, so positions stay consecutive with no gaps.
    offset = idx + 1;
    IconStore.addIconFlags(context, regular, -1, "tag_empty", idx, false, false);
    // Example with no user icons: -1 takes position 1. With conf 1, -5, -4, -8 and -6 take 2 to 5
    // and offset reaches 6; otherwise offset stays 2.
    if (conf == 1) {
      l = -0x5;
      idx = offset + 1;
      IconStore.addIconFlags(context, regular, l, "tag_empty", offset, false, false);
      l = -0x4;
      offset = idx + 1;
      IconStore.addIconFlags(context, regular, l, "tag_empty", idx, false, false);
    }
    if (conf == 1) {
      l = -0x8;
      idx = offset + 1;
      IconStore.addIconFlags(context, regular, l, "tag_empty", offset, false, false);
      offset = idx + 1;
      IconStore.addIconFlags(context, regular, -0x6, "tag_empty", idx, false, false);
    }
    // Resyncs idx to the next free position, whichever conf branches ran, so id 1 lands right
    // after the last empty entry (6 or 2 in the example above).
    idx = offset;
    int posOne = idx + 1;
    String tag = "tag_circle";
    IconStore.addIcon(context, regular, 0x1, TextUtils.join(",", new String[] {tag}), idx);
    offset = posOne + 1;
    l = 0x30;
    String tag2 = "tag_circle";
    String tag3 = "tag_animal";
    // The last argument to addIconFlags is false for 0x30, 0x28, -9 and 0x29 to 0x2F, and true for
    // 0x31 to 0x39.
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag2, tag3}), posOne, false, false);
    idx = offset + 1;
    l = 0x28;
    String tag4 = "tag_menu";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag4}), offset, false, false);
    l = -0x9;
    offset = idx + 1;
    IconStore.addIconFlags(context, regular, l, "tag_empty", idx, false, false);
    idx = offset + 1;
    l = 0x31;
    String tag5 = "tag_animal";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag5}), offset, false, true);
    l = 0x32;
    offset = idx + 1;
    String tag6 = "tag_animal";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag6}), idx, false, true);
    l = 0x33;
    idx = offset + 1;
    String tag7 = "tag_japan";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag7}), offset, false, true);
    l = 0x34;
    offset = idx + 1;
    String tag8 = "tag_japan";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag8}), idx, false, true);
    l = 0x35;
    idx = offset + 1;
    String tag9 = "tag_lock";
    String tag10 = "tag_lock_touch_screen";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag9, tag10}), offset, false, true);
    l = 0x36;
    offset = idx + 1;
    String tag11 = "tag_circle";
    String tag12 = "tag_lock";
    String tag13 = "tag_lock_touch_screen";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag11, tag12, tag13}), idx, false, true);

    l = 0x37;
    idx = offset + 1;
    String tag14 = "tag_halloween";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag14}), offset, false, true);

    l = 0x38;
    offset = idx + 1;
    String tag15 = "tag_animal";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag15}), idx, false, true);

    l = 0x39;
    idx = offset + 1;
    String tag16 = "tag_circle";
    String tag17 = "tag_lock";
    String tag18 = "tag_lock_touch_screen";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag16, tag17, tag18}), offset, false, true);

    // Ids 0x29 to 0x2F follow after 0x39, with the final flag false again.
    l = 0x29;
    offset = idx + 1;
    String tag19 = "tag_circle";
    String tag20 = "tag_lock";
    String tag21 = "tag_lock_touch_screen";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag19, tag20, tag21}), idx, false, false);
    idx = offset + 1;
    l = 0x2A;
    String tag22 = "tag_circle";
    String tag23 = "tag_power_menu";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag22, tag23}), offset, false, false);
    offset = idx + 1;
    l = 0x2B;
    String tag24 = "tag_circle";
    String tag25 = "tag_power_menu";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag24, tag25}), idx, false, false);
    idx = offset + 1;
    l = 0x2C;
    String tag26 = "tag_animal";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag26}), offset, false, false);
    l = 0x2D;
    offset = idx + 1;
    IconStore.addIconFlags(context, regular, l, "tag_empty", idx, false, false);
    idx = offset + 1;
    l = 0x2E;
    String tag27 = "tag_circle";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag27}), offset, false, false);
    l = 0x2F;
    offset = idx + 1;
    String tag28 = "tag_circle";
    IconStore.addIconFlags(context, regular, l, TextUtils.join(",", new String[] {tag28}), idx, false, false);
    l = 0x2;
    idx = offset + 1;
    String tag29 = "tag_circle";
    String tag30 = "tag_emoji";
    // Ids 0x2 to 0xA all go through addIcon with the same circle and emoji tags, each at the next
    // position.
    IconStore.addIcon(context, regular, l, TextUtils.join(",", new String[] {tag29, tag30}), offset);
    l = 0x3;
    offset = idx + 1;
    String tag31 = "tag_circle";
    String tag32 = "tag_emoji";
    IconStore.addIcon(context, regular, l, TextUtils.join(",", new String[] {tag31, tag32}), idx);
    l = 0x4;
    idx = offset + 1;
    String tag33 = "tag_circle";
    String tag34 = "tag_emoji";
    IconStore.addIcon(context, regular, l, TextUtils.join(",", new String[] {tag33, tag34}), offset);
    l = 0x5;
    offset = idx + 1;
    String tag35 = "tag_circle";
    String tag36 = "tag_emoji";
    IconStore.addIcon(context, regular, l, TextUtils.join(",", new String[] {tag35, tag36}), idx);
    l = 0x6;
    idx = offset + 1;
    String tag37 = "tag_circle";
    String tag38 = "tag_emoji";
    IconStore.addIcon(context, regular, l, TextUtils.join(",", new String[] {tag37, tag38}), offset);
    l = 0x7;
    offset = idx + 1;
    String tag39 = "tag_circle";
    String tag40 = "tag_emoji";
    IconStore.addIcon(context, regular, l, TextUtils.join(",", new String[] {tag39, tag40}), idx);
    l = 0x8;
    idx = offset + 1;
    String tag41 = "tag_circle";
    String tag42 = "tag_emoji";
    IconStore.addIcon(context, regular, l, TextUtils.join(",", new String[] {tag41, tag42}), offset);
    l = 0x9;
    offset = idx + 1;
    String tag43 = "tag_circle";
    String tag44 = "tag_emoji";
    IconStore.addIcon(context, regular, l, TextUtils.join(",", new String[] {tag43, tag44}), idx);
    l = 0xA;
    idx = offset + 1;
    String tag45 = "tag_circle";
    String tag46 = "tag_emoji";
    IconStore.addIcon(context, regular, l, TextUtils.join(",", new String[] {tag45, tag46}), offset);
    l = 0xB;
    offset = idx + 1;
    String tag47 = "tag_screenshot_list";
    String tag48 = "tag_recorded_video_list";
    // Ids 0xB to 0x27 go through addIconAlt, each with its own comma-joined tag list.
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag47, tag48}), idx);
    l = 0xC;
    idx = offset + 1;
    String tag49 = "tag_screenshot_list";
    String tag50 = "tag_recorded_video_list";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag49, tag50}), offset);
    l = 0xD;
    offset = idx + 1;
    String tag51 = "tag_phone";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag51}), idx);
    l = 0xE;
    idx = offset + 1;
    String tag52 = "tag_lock";
    String tag53 = "tag_lock_touch_screen";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag52, tag53}), offset);
    l = 0xF;
    offset = idx + 1;
    String tag54 = "tag_camera";
    String tag55 = "tag_screen_capture";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag54, tag55}), idx);
    l = 0x10;
    idx = offset + 1;
    String tag56 = "tag_home";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag56}), offset);
    l = 0x11;
    offset = idx + 1;
    String tag57 = "tag_volume_mute";
    String tag58 = "tag_media_volume_mute";
    String tag59 = "tag_volume";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag57, tag58, tag59}), idx);
    l = 0x12;
    idx = offset + 1;
    String tag60 = "tag_recent_apps";
    String tag61 = "tag_menu";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag60, tag61}), offset);
    l = 0x13;
    offset = idx + 1;
    String tag62 = "tag_power_menu";
    String tag63 = "tag_lock";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag62, tag63}), idx);
    l = 0x14;
    idx = offset + 1;
    String tag64 = "tag_back";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag64}), offset);
    l = 0x15;
    offset = idx + 1;
    String tag65 = "tag_notification";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag65}), idx);
    l = 0x16;
    idx = offset + 1;
    String tag66 = "tag_menu";
    String tag67 = "tag_recent_apps";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag66, tag67}), offset);
    l = 0x17;
    offset = idx + 1;
    String tag68 = "tag_screen_capture";
    String tag69 = "tag_screen_record";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag68, tag69}), idx);
    l = 0x18;
    idx = offset + 1;
    String tag70 = "tag_lock_touch_screen";
    String tag71 = "tag_do_not_disturb";
    String tag72 = "tag_do_not_disturb_vibrate";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag70, tag71, tag72}), offset);
    l = 0x19;
    offset = idx + 1;
    String tag73 = "tag_media_volume_down";
    String tag74 = "tag_system_volume_down";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag73, tag74}), idx);
    l = 0x1A;
    idx = offset + 1;
    String tag75 = "tag_media_volume_up";
    String tag76 = "tag_system_volume_up";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag75, tag76}), offset);
    l = 0x1B;
    offset = idx + 1;
    String tag77 = "tag_volume";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag77}), idx);
    l = 0x1C;
    idx = offset + 1;
    String tag78 = "tag_volume_mute";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag78}), offset);
    l = 0x1D;
    offset = idx + 1;
    String tag79 = "tag_auto_rotate";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag79}), idx);
    l = 0x1E;
    idx = offset + 1;
    String tag80 = "tag_gps";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag80}), offset);
    l = 0x1F;
    offset = idx + 1;
    String tag81 = "tag_airplane_mode";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag81}), idx);
    l = 0x20;
    idx = offset + 1;
    String tag82 = "tag_wifi";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag82}), offset);
    l = 0x21;
    offset = idx + 1;
    String tag83 = "tag_screen_brightness";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag83}), idx);
    l = 0x22;
    idx = offset + 1;
    String tag84 = "tag_screen_timeout";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag84}), offset);
    l = 0x23;
    offset = idx + 1;
    String tag85 = "tag_media_play_pause";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag85}), idx);
    l = 0x24;
    idx = offset + 1;
    String tag86 = "tag_lock";
    String tag87 = "tag_lock_touch_screen";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag86, tag87}), offset);
    l = 0x25;
    offset = idx + 1;
    String tag88 = "tag_lock";
    String tag89 = "tag_screen_record";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag88, tag89}), idx);
    l = 0x26;
    idx = offset + 1;
    String tag90 = "tag_keep_screen_on";
    String tag91 = "tag_screen_brightness";
    IconStore.addIconAlt(context, regular, l, TextUtils.join(",", new String[] {tag90, tag91}), offset);
    // This last entry uses idx, the position prepared by the previous step, and nothing is
    // advanced after it.
    IconStore.addIconAlt(context, regular, 0x27, TextUtils.join(",", new String[] {"tag_flashlight"}), idx);
    // The map's iteration order is discarded; only the sort below decides the order of the
    // returned list.
    ArrayList<ButtonIcon> buttons = new ArrayList<>(regular.values());
    // Comparator.comparingInt is available only from API level 24, so older devices sort with
    // IndexComparator instead.
    if (Build.VERSION.SDK_INT >= 24) {
      Collections.sort(buttons, Comparator.comparingInt(new TagComparator()));
    } else {
      Collections.sort(buttons, new IndexComparator(1));
    }
    return buttons;
  }

  /**
   * Creates the store on the first call only; later calls, including those through load and
   * refresh, leave the existing store in place.
   */
  public final void init() {
    if (store == null) {
      store = new IconStore();
    }
  }

  public final void load() {
    init();
  }

  public final void refresh() {
    init();
  }
}
