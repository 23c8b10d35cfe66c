/*
 * Saves the page shown in the menu editor as the last viewed page whenever a page is selected,
 * then refreshes the editor's home button. Scroll callbacks are ignored.
 */
package app.action;

import androidx.viewpager.widget.ViewPager;

import indicator.MediaViewPager;
import app.settings.MenuSettings;
import com.obvania.buttonmaster.ui.ActivityMenuEditor;

public final class MenuPageListener implements ViewPager.OnPageChangeListener {

    public final ActivityMenuEditor editor;

    public MenuPageListener(ActivityMenuEditor activityMenuEditor) {
        this.editor = activityMenuEditor;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    // Page selected: remember the page being viewed and refresh the editor.
    @Override
    public final void onPageSelected(int i) {
        ActivityMenuEditor activityMenuEditor = this.editor;
        MediaViewPager pager = activityMenuEditor.pager;
        // Without a pager the save is skipped, but the home button is still updated.
        if (pager != null) {
            MenuSettings menuSettings = activityMenuEditor.menuSettings;
            // The position comes from the pager, not the argument, and indexes pages, so that list
            // must follow pager order; the stored value is the page's pageNumber, not its
            // position.
            menuSettings.prefs.putInt(activityMenuEditor.pages.get(pager.getCurrentItem()).pageNumber, "LastViewedPageIndex");
        }
        activityMenuEditor.updateHomeButton();
    }
}
