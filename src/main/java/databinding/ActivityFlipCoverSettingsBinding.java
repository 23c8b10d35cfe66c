/*
 * Holds final references to the views of the flip-cover screen. The caller finds them and passes
 * them in, because this class has no bind method. The switch rows use bindings.SwitchRowBinding,
 * and the delay and option rows use rows.InfoRowBinding.
 */
package databinding;

import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import bindings.SwitchRowBinding;

import rows.InfoRowBinding;

/**
 * View binding of the flip-cover screen (layout activity_flip_cover_settings).
 */
public final class ActivityFlipCoverSettingsBinding {
    public final CoordinatorLayout root;
    /**
     * Its type is InfoCardBinding, while the air-gesture screen uses DescriptionCardBinding for
     * its card.
     */
    public final InfoCardBinding infoCard;
    public final SwitchRowBinding lightSensorRow;
    public final InfoRowBinding closeDelayRow;
    public final SwitchRowBinding flipCoverCloseRow;
    public final FrameLayout container;
    public final InfoRowBinding optionRow;
    public final SwitchRowBinding runInCallRow;
    public final SwitchRowBinding runInChargingRow;
    public final SwitchRowBinding stopInAppsRow;
    public final InfoRowBinding wakeUpDelayRow;
    public final SwitchRowBinding flipCoverWakeUpRow;

    /**
     * Parameters follow field order and are stored without checks. runInCallRow, runInChargingRow
     * and stopInAppsRow are neighbouring SwitchRowBinding arguments, so swapping them still
     * compiles and moves the settings between rows.
     */
    public ActivityFlipCoverSettingsBinding(CoordinatorLayout root, InfoCardBinding infoCard,
            SwitchRowBinding lightSensorRow, InfoRowBinding closeDelayRow, SwitchRowBinding flipCoverCloseRow,
            FrameLayout container, InfoRowBinding optionRow, SwitchRowBinding runInCallRow,
            SwitchRowBinding runInChargingRow, SwitchRowBinding stopInAppsRow, InfoRowBinding wakeUpDelayRow,
            SwitchRowBinding flipCoverWakeUpRow) {
        this.root = root;
        this.infoCard = infoCard;
        this.lightSensorRow = lightSensorRow;
        this.closeDelayRow = closeDelayRow;
        this.flipCoverCloseRow = flipCoverCloseRow;
        this.container = container;
        this.optionRow = optionRow;
        this.runInCallRow = runInCallRow;
        this.runInChargingRow = runInChargingRow;
        this.stopInAppsRow = stopInAppsRow;
        this.wakeUpDelayRow = wakeUpDelayRow;
        this.flipCoverWakeUpRow = flipCoverWakeUpRow;
    }
}
