/*
 * Holds one theme's name, primary color, image path and image signature in a preferences store
 * chosen by id, and supplies static lookups that turn a theme name and color into primary,
 * background and icon colors. Named themes map to color resources, and COLOR_USER derives its
 * colors from the user color through lighten, adjustBrightness and accentForColor. IMAGE mostly
 * passes the color through. Names are matched case-insensitively, and a null name throws
 * NullPointerException.
 */
package app.adapter;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import app.notice.ButtonMasterUtils;
import com.obvania.buttonmaster.R;
import app.logging.ViewUtils;
import app.permission.PrefsStore;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.ColorInt;

public final class ButtonTheme {

  public final Context context;
  public final PrefsStore prefs;
  /**
   * Fallback primary color when none is stored, and the COLOR_USER result on devices below API 24.
   */
  public static final int defaultColor;
  public String themeName;
  public int primaryColor;
  public String imagePath;
  public String imageSignature;

  static {
    defaultColor = Color.parseColor("#eeeeee");
  }

  public ButtonTheme(Context context, long id) {
    this.context = context.getApplicationContext();
    // Ids of zero or below share the base Theme store; positive ids get their own, e.g. id 3 uses
    // Theme3.
    if (id <= 0) {
      this.prefs = new PrefsStore(ButtonMasterUtils.appContext, "Theme");
    } else {
      this.prefs = new PrefsStore(ButtonMasterUtils.appContext, "Theme" + id);
    }
    themeName = prefs.getString("ThemeCurrent", "WHITE");
    primaryColor = prefs.getInt("ThemePrimaryColor", defaultColor);
    imagePath = prefs.getString("ThemeImagePath", "");
    imageSignature = prefs.getString("ThemeImageSignature", "");
    // An empty signature is replaced by the current time in milliseconds and saved, so it stays
    // fixed across later loads until saveTheme renews it.
    if (TextUtils.isEmpty(imageSignature)) {
      imageSignature = String.valueOf(System.currentTimeMillis());
      prefs.setString("ThemeImageSignature", imageSignature);
    }
  }

  /**
   * At luminance 0.35 or less, impact runs from 0.8 (at 0) up to 0.9, lifting the color toward
   * white. Above that it is negative, from about -0.7 just past 0.35 to -0.6 at 1.0, pulling the
   * color toward black. Color.luminance(int) is an API 24 method, and callers check SDK_INT first.
   */
  public static int lighten(@ColorInt int color) {
    double whiteIndex = Color.luminance(color);
    double impact;
    if (whiteIndex <= 0.35) {
      double balance = 0.28571428571428564d;
      impact = 0.9d - ((0.35d - whiteIndex) * balance);
    } else {
      double balance = 0.1538461538461538d;
      impact = -0.6000000000000000d - ((1.0000000000000000d - whiteIndex) * balance);
    }
    return adjustBrightness(impact, color);
  }

  /**
   * Picks one of two fixed sets of four accents by whether luminance is at most 0.35, then by
   * which channel is strictly largest; a tie for largest, such as (200, 200, 40), falls to the
   * fourth entry.
   */
  public static int accentForColor(@ColorInt int color) {
    double ratio = ColorUtils.calculateLuminance(color);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);

    int accent;
    if (ratio <= 0.350000d) {
      // dark color
      if (red > green && red > blue) accent = Color.parseColor("#41EAD4");
      else if (green > red && green > blue) accent = Color.parseColor("#73D2DE");
      else if (blue > green && blue > red) accent = Color.parseColor("#EF3E36");
      else accent = Color.parseColor("#1eb9d3");
    } else {
      // lighter color
      if (red > green && red > blue) accent = Color.parseColor("#3B60E4");
      else if (green > red && green > blue) accent = Color.parseColor("#FF4A1C");
      else if (blue > green && blue > red) accent = Color.parseColor("#D7263D");
      else accent = Color.parseColor("#F55D3E");
    }
    return accent;
  }

  /**
   * IMAGE and COLOR_USER return the passed color unchanged; unknown names give Color.RED.
   */
  public static int primaryColorFor(Context context, String theme, int color) {
    if (theme.equalsIgnoreCase("IMAGE")) return color;
    if (theme.equalsIgnoreCase("PINK")) {
      return ContextCompat.getColor(context, R.color.theme_pink_primary);
    } else if (theme.equalsIgnoreCase("YELLOW")) {
      return ContextCompat.getColor(context, R.color.theme_yellow_primary);
    } else if (theme.equalsIgnoreCase("GREEN")) {
      return ContextCompat.getColor(context, R.color.theme_green_primary);
    } else if (theme.equalsIgnoreCase("BLUE")) {
      return ContextCompat.getColor(context, R.color.theme_blue_primary);
    } else if (theme.equalsIgnoreCase("COLOR_USER")) {
      return color;
    } else if (theme.equalsIgnoreCase("GREY")) {
      return ContextCompat.getColor(context, R.color.theme_grey_primary);
    } else if (theme.equalsIgnoreCase("WHITE")) {
      return ContextCompat.getColor(context, R.color.theme_white_primary);
    }
    return Color.RED;
  }

  /**
   * COLOR_USER is lightened on API 24+ and otherwise gives defaultColor; unknown names give
   * Color.BLACK.
   */
  public static int backgroundColorFor(Context context, String theme, int color) {
    if (theme.equalsIgnoreCase("IMAGE")) return color;
    if (theme.equalsIgnoreCase("PINK")) {
      return ContextCompat.getColor(context, R.color.theme_pink_normal);
    } else if (theme.equalsIgnoreCase("YELLOW")) {
      return ContextCompat.getColor(context, R.color.theme_yellow_normal);
    } else if (theme.equalsIgnoreCase("GREEN")) {
      return ContextCompat.getColor(context, R.color.theme_green_normal);
    } else if (theme.equalsIgnoreCase("BLUE")) {
      return ContextCompat.getColor(context, R.color.theme_blue_normal);
    } else if (theme.equalsIgnoreCase("COLOR_USER")) {
      if (Build.VERSION.SDK_INT >= 24) {
        return lighten(color);
      } else {
        return defaultColor;
      }
    } else if (theme.equalsIgnoreCase("GREY")) {
      return ContextCompat.getColor(context, R.color.theme_grey_normal);
    } else if (theme.equalsIgnoreCase("WHITE")) {
      return ContextCompat.getColor(context, R.color.theme_white_normal);
    }
    return Color.BLACK;
  }

  /**
   * COLOR_USER and IMAGE both use accentForColor on API 24+; unknown names give Color.YELLOW.
   */
  public static int iconColorFor(Context context, String theme, int color) {
    if (theme.equalsIgnoreCase("PINK")) {
      return ContextCompat.getColor(context, R.color.theme_pink_active);
    } else if (theme.equalsIgnoreCase("YELLOW")) {
      return ContextCompat.getColor(context, R.color.theme_yellow_active);
    } else if (theme.equalsIgnoreCase("GREEN")) {
      return ContextCompat.getColor(context, R.color.theme_green_active);
    } else if (theme.equalsIgnoreCase("BLUE")) {
      return ContextCompat.getColor(context, R.color.theme_blue_active);
    } else if (theme.equalsIgnoreCase("COLOR_USER") || theme.equalsIgnoreCase("IMAGE")) {
      if (Build.VERSION.SDK_INT >= 24) {
        return accentForColor(color);
      } else {
        return defaultColor;
      }
    } else if (theme.equalsIgnoreCase("GREY")) {
      return ContextCompat.getColor(context, R.color.theme_grey_active);
    } else if (theme.equalsIgnoreCase("WHITE")) {
      return ContextCompat.getColor(context, R.color.theme_white_active);
    }
    return Color.YELLOW;
  }

  /**
   * Moves each RGB channel toward 255 for positive impact or toward 0 for negative, by the
   * fraction |impact|, and keeps alpha. For red 100, impact 0.5 gives round(155 × 0.5) + 100 =
   * 178, while -0.5 gives round(-100 × 0.5) + 100 = 50. With |impact| at most 1, each channel
   * stays within 0 to 255.
   */
  public static int adjustBrightness(double impact, int color) {
    // Only the low 24 bits are formatted, so alpha is dropped here and restored from the input
    // color at the end.
    final String hex = String.format("#%06X", (0xFFFFFF & color)).substring(1);
    long f = Long.parseLong(hex, 16);
    long R = f >> 16;
    long G = (f >> 8) & 0x00FF;
    long B = f & 0x0000FF;
    double target = impact < 0 ? 0 : 255d;
    if (impact < 0) {
      impact *= -1;
    }
    R = Math.round((target - R) * impact) + R;
    G = Math.round((target - G) * impact) + G;
    B = Math.round((target - B) * impact) + B;
    return Color.argb(Color.alpha(color), (int) R, (int) G, (int) B);
  }

  public final void prepareTheme(Context context, String theme, @ColorInt int color) {
    if (theme.equalsIgnoreCase("IMAGE")) {
      return;
    }
    if (theme.equalsIgnoreCase("PINK")) {
      color = ContextCompat.getColor(context, R.color.theme_pink_secondary);
    } else if (theme.equalsIgnoreCase("YELLOW")) {
      color = ContextCompat.getColor(context, R.color.theme_yellow_secondary);
    } else if (theme.equalsIgnoreCase("GREEN")) {
      color = ContextCompat.getColor(context, R.color.theme_green_secondary);
    } else if (theme.equalsIgnoreCase("BLUE")) {
      color = ContextCompat.getColor(context, R.color.theme_blue_secondary);
    } else if (theme.equalsIgnoreCase("COLOR_USER")) {
      color = ViewUtils.setColor(this.context, R.attr.colorAccent, Color.BLUE);
    } else if (theme.equalsIgnoreCase("GREY")) {
      color = ContextCompat.getColor(context, R.color.theme_grey_secondary);
    } else if (theme.equalsIgnoreCase("WHITE")) {
      color = ContextCompat.getColor(context, R.color.theme_white_secondary);
    }
  }

  /**
   * Each save renews imageSignature. The primary color is written only for COLOR_USER and IMAGE,
   * so other themes keep the previously stored color while the in-memory primaryColor takes the
   * new value.
   */
  public final void saveTheme(String theme, @ColorInt int color, String imagePath) {
    this.themeName = theme;
    this.imagePath = imagePath;
    this.imageSignature = String.valueOf(System.currentTimeMillis());
    this.primaryColor = color;
    PrefsStore p = prefs;
    p.setString("ThemeCurrent", themeName);
    p.setString("ThemeImagePath", imagePath);
    p.setString("ThemeImageSignature", imageSignature);

    if (themeName.equalsIgnoreCase("COLOR_USER") || themeName.equalsIgnoreCase("IMAGE"))
      p.setInt(color, "ThemePrimaryColor");
  }

  public final int currentColor() {
    return backgroundColorFor(context, themeName, primaryColor);
  }

  /**
   * Re-reads the constructor's keys and defaults, seeding a missing signature the same way.
   */
  public final void loadTheme() {
    PrefsStore p = prefs;
    themeName = p.getString("ThemeCurrent", "WHITE");
    primaryColor = p.getInt("ThemePrimaryColor", defaultColor);
    imagePath = p.getString("ThemeImagePath", "");
    imageSignature = p.getString("ThemeImageSignature", "");
    if (TextUtils.isEmpty(imageSignature)) p.setString("ThemeImageSignature",
                                                       imageSignature = String.valueOf(
                                                           System.currentTimeMillis()));
  }
}
