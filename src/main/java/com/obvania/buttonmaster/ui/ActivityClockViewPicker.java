/*
 * Lets the user pick a clock face by showing each style live in its own container next to a radio
 * box. The "type" extra picks the mode. Type 1 adds the two digit clocks and reads the current
 * style from the stored ClockStyle setting. Any other type hides the digit rows and takes the
 * style from the "theme" extra. Each radio box gets a click listener built with this activity and
 * an index from 0 to 4, alternating between two listener classes, and updateRadioBoxes ticks the
 * box whose style number matches.
 */
package com.obvania.buttonmaster.ui;

import app.action.BaseActivity;
import app.action.ClockThemeClickListener;
import app.action.ClockThemeOptionListener;
import app.settings.FakePowerOffScreenSettings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.ActionBar;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.CustomRadioBox;

import app.clock.AlternateAnalogClockFragment;
import clock.NeonClockFragment;
import clock.ClockFragmentFactory;
import app.clock.AnalogClockFragment;
import clock.FlipClockFragment;
import clock.RefreshableComponent;
import app.clock.VectorClockFragment;
import clock.WordClockFragment;

import app.logging.ViewUtils;

public final class ActivityClockViewPicker extends BaseActivity {
    /**
     * The defaults 1 and 6 stay when the launching intent is null.
     */
    public int type = 1;
    public int theme = 6;
    /** The name the clock listeners read for type. */
    public int mode = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_view_picker);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 1);
            theme = intent.getIntExtra("theme", 6);
        }
        mode = type;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (actionBar != null) {
            actionBar.show();
        }
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ViewUtils.getThemeColor(this, R.attr.colorSurface, Color.RED)));
        }
        // Only type 1 shows the two digit clocks; other types hide their radio boxes in the else
        // branch below.
        if (type == 1) {
            addFragment(new RefreshableComponent(), R.id.digit_clock);
            findViewById(R.id.digit_radiobox).setOnClickListener(new ClockThemeClickListener(this, 0));
        }
        if (type == 1) {
            addFragment(new VectorClockFragment(), R.id.digit_theme_dark);
            findViewById(R.id.digit_light_radiobox).setOnClickListener(new ClockThemeOptionListener(this, 0));
        } else {
            findViewById(R.id.digit_radiobox).setVisibility(View.GONE);
            findViewById(R.id.digit_light_radiobox).setVisibility(View.GONE);
        }

        // The date and weekday faces come from the factory with codes 1 and 2.
        addFragment(ClockFragmentFactory.Creator.create(1), R.id.date_clock);
        findViewById(R.id.date_radiobox).setOnClickListener(new ClockThemeClickListener(this, 1));
        addFragment(ClockFragmentFactory.Creator.create(2), R.id.weekday_clock);
        findViewById(R.id.weekday_radiobox).setOnClickListener(new ClockThemeOptionListener(this, 1));
        addFragment(new AnalogClockFragment(), R.id.classical_clock);
        findViewById(R.id.classical_radiobox).setOnClickListener(new ClockThemeClickListener(this, 2));
        addFragment(new AlternateAnalogClockFragment(), R.id.analog_clock);
        findViewById(R.id.analog_radiobox).setOnClickListener(new ClockThemeOptionListener(this, 2));
        addFragment(new FlipClockFragment(), R.id.flip_clock);
        findViewById(R.id.flip_radiobox).setOnClickListener(new ClockThemeClickListener(this, 3));
        addFragment(new WordClockFragment(), R.id.word_clock);
        findViewById(R.id.word_radiobox).setOnClickListener(new ClockThemeOptionListener(this, 3));
        addFragment(new NeonClockFragment(), R.id.binary_clock);
        findViewById(R.id.binary_radiobox).setOnClickListener(new ClockThemeClickListener(this, 4));

        // Runs after every fragment is added, so the check marks reflect the stored or passed
        // style.
        updateRadioBoxes();

        // For type 2 the result is preset to RESULT_CANCELED, so leaving without a later setResult
        // reports a cancel.
        if (type == 2) {
            Intent result = new Intent();
            setResult(RESULT_CANCELED, result);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // From API 33 the up arrow goes through the back dispatcher; earlier versions call
        // onBackPressed, so up and back act alike either way.
        if (Build.VERSION.SDK_INT >= 33) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            navigateBack();
        }
        return true;
    }

    /** Up below API 33: the same as back. */
    public final void navigateBack() {
        onBackPressed();
    }

    public final void addFragment(final Fragment fragment, int id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace drops any fragment already in that container, and commitNow runs the transaction
        // at once instead of queueing it.
        fragmentManager.beginTransaction().replace(id, fragment).commitNow();
    }

    /**
     * Checks at most one radio box by style number: 0 and 3 are the digit pair (type 1 only), then
     * 1 date, 2 weekday, 5 classical, 6 analog, 7 flip, 8 word and 9 binary. Any other value
     * leaves every box unchecked.
     */
    public final void updateRadioBoxes() {
        int style;
        if (type == 1) {
            // Stored ClockStyle, with 0, the first digit clock, as the default.
            style = FakePowerOffScreenSettings.getInstance().store.getInt("ClockStyle", 0);
            ((CustomRadioBox) findViewById(R.id.digit_check)).setChecked(style == 0);
            ((CustomRadioBox) findViewById(R.id.digit_light_check)).setChecked(style == 3);
        } else {
            // Without digit mode, the theme extra is used, with 6, the analog face, as the
            // default.
            style = theme;
        }
        ((CustomRadioBox) findViewById(R.id.date_check)).setChecked(style == 1);
        ((CustomRadioBox) findViewById(R.id.weekday_check)).setChecked(style == 2);
        ((CustomRadioBox) findViewById(R.id.classical_check)).setChecked(style == 5);
        ((CustomRadioBox) findViewById(R.id.analog_check)).setChecked(style == 6);
        ((CustomRadioBox) findViewById(R.id.flip_check)).setChecked(style == 7);
        ((CustomRadioBox) findViewById(R.id.word_check)).setChecked(style == 8);
        ((CustomRadioBox) findViewById(R.id.binary_check)).setChecked(style == 9);
    }

    @Override
    public final String getScreenName() {
        // Type 1 reports ClockChooser; every other type reports Icon_ClockChooser.
        return type == 1 ? "ClockChooser" : "Icon_ClockChooser";
    }
}
