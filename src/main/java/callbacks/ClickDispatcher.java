/*
 * Click listener that picks its action by kind and casts target to the matching screen. Kind 3
 * sends the accessibility button header to the setup screen, either to turn ServiceAccBtn off or
 * to turn it on. Kind 6 toggles debug mode and kind 8 shows the light sensor tips. Any other kind
 * ignores the click.
 */
package callbacks;

import android.view.View;

import com.obvania.buttonmaster.ui.ActivityDeveloperMode;
import com.obvania.buttonmaster.ui.ActivityFlipCoverSettings;

/**
 * One of the app's merged click listeners: kind picks the case,
 * target is what it acts on.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3: {
                // Accessibility button screen: the header switch leads to the system setting of
                // ServiceAccBtn (on or off); the screen redraws when the user comes back.
                com.obvania.buttonmaster.ui.ActivityAccBtnSettings screen = (com.obvania.buttonmaster.ui.ActivityAccBtnSettings) target;
                screen.needsRefresh = true;
                String name = screen.getString(com.obvania.buttonmaster.R.string.accessibility_button);
                String className = com.obvania.buttonmaster.service.ServiceAccBtn.class.getName();
                // When the service is enabled, the intent carries request_disable_service so the
                // setup screen handles turning it off. Service type 3, the localized name and the
                // class name go with it.
                if (com.obvania.buttonmaster.service.ServiceAccBtn.isEnabled()) {
                    screen.startActivity(new android.content.Intent(screen, com.obvania.buttonmaster.ui.ActivityAccessibilitySetup.class)
                            .putExtra("service_type", 3).putExtra("service_name", name)
                            .putExtra("service_class_name", className).putExtra("request_disable_service", true));
                } else {
                    // When the service is off, the launch helper gets the localized name in two
                    // argument places, with the class name between them.
                    com.obvania.buttonmaster.ui.ActivityAccessibilitySetup.launch(screen, name, className, name);
                }
                return;
            }
            case 6:
                // Developer options: the debug mode row.
                ((ActivityDeveloperMode) target).toggleDebugMode();
                return;
            case 8:
                // Flip cover: the light sensor's help area.
                ((ActivityFlipCoverSettings) target).showLightSensorTips();
                return;
            default:
        }
    }
}
