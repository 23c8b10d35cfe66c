package app.dialog;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders chooser rows with fixed entries first; package names compare case-insensitively.
 */
public final class AppComparator implements Comparator {

    public final String homePackage;
    public final String dialPackage;
    public final Collator collator;

    public AppComparator(String launcher, String dialing, Collator collator) {
        this.homePackage = launcher;
        this.dialPackage = dialing;
        this.collator = collator;
    }

    // Home app first, then the dialer, then the virtual keyboard entry; the rest by label
    @Override
    public final int compare(Object obj1, Object obj2) {
        AppsChooserFragment.AppItem app1 = (AppsChooserFragment.AppItem) obj1;
        AppsChooserFragment.AppItem app2 = (AppsChooserFragment.AppItem) obj2;
        int compared;
        // Rows with the same package, for example two launcher activities of one app, are ordered
        // by lowercase label with the same collator as the other rows.
        if (app1.packageName.equalsIgnoreCase(app2.packageName)) {
            String appLabel1 = app1.label.toLowerCase();
            compared = collator.compare(appLabel1, app2.label.toLowerCase());
        } else {

            // Checks run in priority order, so a row that is both home and dialer sorts as home.
            if (app1.packageName.equalsIgnoreCase(homePackage)) {
                compared = -1;
            } else if (app2.packageName.equalsIgnoreCase(homePackage)) {
                compared = 1;
            } else if (app1.packageName.equalsIgnoreCase(dialPackage)) {
                compared = -1;
            } else if (app2.packageName.equalsIgnoreCase(dialPackage)) {
                compared = 1;
            } else if (app1.packageName.equalsIgnoreCase("pkg_name_virtual_keyboard")) {
                compared = -1;
            } else if (app2.packageName.equalsIgnoreCase("pkg_name_virtual_keyboard")) {
                compared = 1;
            } else {
                String pkgText1 = app1.label.toLowerCase();
                String pkgText2 = app2.label.toLowerCase();
                compared = collator.compare(pkgText1, pkgText2);
            }
        }
        return compared;
    }
}
