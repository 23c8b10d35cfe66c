/*
 * Builds a read-only list of translation languages for a help screen and hands it to a ListView
 * through LanguageAdapter. onCreate resolves which language is currently in effect, turns the
 * locale options into LanguageItem rows with a few marked as highlighted with a note, moves rows
 * for the current language to the top and appends one final row for requesting a translation. The
 * adapter renders highlighted rows with a colored note and every other row with an email button.
 * onDestroy detaches the adapter from the list.
 */
package com.obvania.buttonmaster.ui;

import listeners.ClickHandler;

import app.action.BaseActivity;
import app.binding.RowBinding;
import app.backup.LocaleUtils;
import app.buttons.holder.ButtonItemViewHolder;
import app.logging.AssetPacksBinding;
import app.logging.ViewUtils;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.ActionBar;

import app.notice.ButtonMasterUtils;

import com.obvania.buttonmaster.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityHelpTranslation extends BaseActivity {

    public final ArrayList<LanguageItem> items = new ArrayList<>();

    public AssetPacksBinding binding;

    public static final int DEFAULT_POSITION = 0;
    public static final int DEFAULT_INDEX = DEFAULT_POSITION;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AssetPacksBinding.inflate(getLayoutInflater());
        setContentView((CoordinatorLayout) binding.assetPacksProvider);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The stored locale only counts as the current language when it differs from
        // LocaleUtils.DEFAULT in language or country; a match on both means the system locale is
        // used instead.
        final Locale language0;
        {
            final Locale language = LocaleUtils.getStoredLocale(this);

            final Locale defaultLocale = LocaleUtils.DEFAULT;
            if (defaultLocale.getLanguage().equalsIgnoreCase(language.getLanguage())
                    && defaultLocale.getCountry().equalsIgnoreCase(language.getCountry())) {
                language0 = LocaleUtils.getSystemLocale();
            } else {
                language0 = language;
            }
        }
        final ArrayList<LocaleUtils.LocaleOption> localeOptions = LocaleUtils.getLanguageOptions(this);
        // The first two options are dropped before the loop, so the list must hold at least two
        // entries or remove throws IndexOutOfBoundsException.
        localeOptions.remove(DEFAULT_POSITION);
        localeOptions.remove(DEFAULT_POSITION);
        for (int i0 = 0, i0End = localeOptions.size(); i0 < i0End; i0++) {
            final LanguageItem item = new LanguageItem();

            final LocaleUtils.LocaleOption localeOption = localeOptions.get(i0);
            item.locale = localeOption.locale;
            final Locale locale = localeOption.locale;
            // The code joins language and country with an underscore, so a locale with an empty
            // country yields a code ending in "_".
            item.code = locale.getLanguage() + "_" + locale.getCountry();

            item.name = localeOption.displayName;

            // Only these three locales get a note and the highlighted flag; every other row is
            // left unhighlighted and is drawn with the email button.
            if (locale.equals(LocaleUtils.SPANISH)) {
                item.note = getString(R.string.string_language_note_ES);
                item.highlighted = true;
            } else if (locale.equals(LocaleUtils.HUNGARIAN)) {
                item.note = getString(R.string.string_language_note_HU);
                item.highlighted = true;
            } else if (locale.equals(LocaleUtils.TAIWAN)) {
                item.note = getString(R.string.string_language_note_TW);
                item.highlighted = true;
            }

            // The current language goes to the top of the list
            if (locale.getLanguage().equalsIgnoreCase(language0.getLanguage())) {
                // Matching uses the language alone, so several options sharing it all go to the
                // top, and each later one is inserted ahead of the earlier ones.
                items.add(0, item);
            } else {
                items.add(item);
            }
        }

        // This closing row keeps null locale, code and note and highlighted false, so the adapter
        // gives it the email button.
        final LanguageItem item = new LanguageItem();
        item.name = getString(R.string.string_request_translation);
        items.add(item);

        final LanguageAdapter adapter = new LanguageAdapter(this, items);
        ((ListView) binding.titleProvider).setAdapter(adapter);
    }

    @Override
    public final void onDestroy() {
        // Clearing the adapter on destroy lets the list drop its reference to the adapter and its
        // rows.
        super.onDestroy();
        ((ListView) binding.titleProvider).setAdapter(null);
    }

    @Override
    public final String getScreenName() {
        return "Translation";
    }

    public static final class LanguageItem {

        public Locale locale;

        public String name;

        public String code;

        public String note;

        public boolean highlighted;
    }

    /**
     * Every row is disabled and getItem returns null, so the list is display-only and any
     * interaction comes from each row's own button.
     */
    public static final class LanguageAdapter extends BaseAdapter {
        public final LayoutInflater inflater;

        public final List<LanguageItem> items;

        /**
         * The activity is held weakly; getView checks whether it is still reachable before using
         * its resources.
         */
        public final WeakReference<ActivityHelpTranslation> activityRef;

        public static final int DEFAULT_ID = 0;

        public LanguageAdapter(ActivityHelpTranslation activity, ArrayList<LanguageItem> items) {
            this.activityRef = new WeakReference<>(activity);
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public final long getItemId(int position) {
            return DEFAULT_ID;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final boolean isEnabled(int position) {
            return false;
        }

        @Override
        public final Object getItem(int i0) {
            return null;
        }

        @Override
        public final View getView(int i0, View convertView, ViewGroup parent) {
            final ActivityHelpTranslation context1 = activityRef.get();

            if (context1 == null) {
                // When the activity has been collected, an empty row inflated from the application
                // context is returned so the list still gets a view for this position.
                return RowBinding.inflate(LayoutInflater.from(ButtonMasterUtils.appContext)).getRoot();
            }
            final Resources res = context1.getResources();
            final LanguageItem item = items.get(i0);

            // A new row is inflated on each call; convertView is not consulted.
            final ButtonItemViewHolder holder = ButtonItemViewHolder.create(inflater, 8, true);
            holder.titleText.setText(item.name);

            if (item.highlighted) {
                holder.subtitleText.setVisibility(View.VISIBLE);

                final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(res.getString(R.string.string_note_placeholder, item.note));

                // Color the text between the brackets, then drop the brackets
                int i1 = -1;
                int i2 = -1;
                try {
                    i1 = spannableStringBuilder.toString().indexOf("[");
                    i2 = spannableStringBuilder.toString().indexOf("]");
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(ViewUtils.resolveAttrColor(context1, R.attr.colorAccent, Color.BLUE)), i1, i2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (i1 != -1) {
                        spannableStringBuilder.replace(i1, i1 + 1, "");
                    }
                    if (i2 != -1) {
                        spannableStringBuilder.replace(i2 - 1, i2, "");
                    }

                } catch (Exception ignored) {
                }
                holder.subtitleText.setText(spannableStringBuilder);
                holder.actionButton.setVisibility(View.GONE);
            } else {
                holder.subtitleText.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.string_email);
                // The listener receives the item itself, so the row's locale and code are
                // available when the button is clicked.
                holder.actionButton.setOnClickListener(new ClickHandler(6, item));
            }

            return holder.rootView;
        }
    }

}
