/*
 * A dialog for picking a countdown of zero to five whole seconds on a slider, with zero shown as
 * never. The static show passes the starting value in the fragment arguments and attaches the
 * listener to the instance; onCreate reads those arguments, builds the view and wires the buttons.
 * The slider callback keeps the countdown and its label in step.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.slider.Slider;
import com.obvania.buttonmaster.R;

public class NumberPickerDialog extends AlertDialogFragment {

    /**
     * The lowest countdown; any value at or below it means no countdown and displays the never
     * text.
     */
    public static final int MIN_COUNTDOWN = 0;

    public boolean editMode;
    public TextView countdownLabel;
    public View contentView;
    public int countdown = 0;
    public CountdownListener listener;

    public final Slider.OnChangeListener sliderChangeListener = (final Slider slider, final  float value, final  boolean fromUser) -> {
        final int intValue = (int) value;
        if (intValue <= NumberPickerDialog.MIN_COUNTDOWN) {
            countdown = NumberPickerDialog.MIN_COUNTDOWN;
            countdownLabel.setText(R.string.toggleEndlessAutoClickerNever);
        } else {
            countdown = intValue;
            countdownLabel.setText(getResources().getQuantityString(R.plurals.autoClickerCountdownSeconds, countdown, countdown));
        }
    };

    public static void showPicker(final FragmentManager manager, final int defaultCountdown,
                                  final CountdownListener listener) {
        show(manager, defaultCountdown, listener);
    }

    public static void show(final FragmentManager manager, final int defaultCountdown,
                            final CountdownListener listener) {
        // Without a manager, nothing is created or shown.
        if (manager == null)
            return;
        final var dlg = new NumberPickerDialog();
        final Bundle args = new Bundle();
        // Edit mode is always set here, so dialogs opened this way report their value when the
        // view is destroyed, not through a set button.
        args.putBoolean("editMode", true);
        args.putInt("defaultCountdown", defaultCountdown);
        dlg.setArguments(args);
        dlg.listener = listener;
        dlg.show(manager, "DialogFragmentCountdownSettings");
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            editMode = args.getBoolean("editMode", false);
            countdown = args.getInt("defaultCountdown", 0);
        }

        // This uses the host activity's inflater, so the fragment must be attached; the view is
        // built here and handed over as customView.
        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_countdown_settings, null, false);
        countdownLabel = contentView.findViewById(R.id.label);
        contentView.findViewById(R.id.buttonLabel).setVisibility(View.GONE);

        titleRes = R.string.dialog_title_autoClickerSettings;
        customView = contentView;

        // Edit mode gets a single OK button; otherwise positive acts as cancel and the negative
        // slot becomes the set button that reports the value.
        if (editMode) {
            positiveListener = new CountdownConfirmListener(this);
            positiveTextRes = R.string.ok;
        } else {
            positiveListener = new CountdownLabelFormatter(this);
            positiveTextRes = android.R.string.cancel;

            setNegativeButton(R.string.set, new CountdownConfirmListener(this), true);
        }

        if (countdown <= NumberPickerDialog.MIN_COUNTDOWN) {
            countdown = NumberPickerDialog.MIN_COUNTDOWN;
            countdownLabel.setText(R.string.toggleEndlessAutoClickerNever);
        } else {
            countdownLabel.setText(getResources().getQuantityString(R.plurals.autoClickerCountdownSeconds, countdown, countdown));
        }
        final Slider slider = contentView.findViewById(R.id.slider);
        slider.setValueFrom(NumberPickerDialog.MIN_COUNTDOWN);
        slider.setValueTo(5.0f);
        // The value is clamped to the slider's upper bound before setValue, so the stored
        // countdown matches what the slider shows.
        if (countdown > 5) {
            countdown = 5;
        }
        slider.setValue(countdown);
        slider.setStepSize(1.0f);
        slider.addOnChangeListener(sliderChangeListener);
        slider.setLabelFormatter(new CountdownLabelFormatter(this));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Reports once and then clears the listener, so a later destroy does not report again.
        if (editMode && listener != null) {
            listener.onCountdownSet(countdown);
            listener = null;
        }
    }

    public interface CountdownListener {
        void onCountdownSet(final int countdown);
    }
}
