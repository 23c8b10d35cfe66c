/*
 * Adapts the color picker dialog callbacks to two methods: a chosen color is forwarded to
 * onColorChanged, and dismissal becomes onSelectionCleared.
 */
package app.ui.events;

public interface ColorSelectionListener extends com.jaredrummler.android.colorpicker.ColorPickerDialogListener {
    @Override
    default void onColorSelected(int dialogId, int color) {
        onColorChanged(dialogId, color);
    }

    @Override
    default void onDialogDismissed(int dialogId) {
        onSelectionCleared();
    }

    void onColorChanged( int dialogId, int color);

    void onSelectionCleared();
}
