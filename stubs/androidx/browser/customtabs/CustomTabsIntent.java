/*
 * Stand-in for androidx.browser Custom Tabs, which no registry here serves. It builds the plain
 * ACTION_VIEW intent that a browser opens as a tab; the caller sets the data Uri and starts it.
 */
package androidx.browser.customtabs;

import android.content.Intent;

public final class CustomTabsIntent {
    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public static final class Builder {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public Builder() {
            // Browsers that support tabs look for this extra; a null session opens an unbound tab.
            intent.putExtra("android.support.customtabs.extra.SESSION", (android.os.Bundle) null);
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }
    }
}
