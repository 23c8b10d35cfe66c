package app.ui.events;

/**
 * Receives colors picked in a dialog identified by dialogId, and a cleared selection.
 */
public interface ColorSelectionListener {
    void onColorChanged( int dialogId, int color);

    void onSelectionCleared();
}
