/*
 * Accepts file names that start with the prefix plus a hyphen and end in .apk.
 */
package app.logging;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkFilenameFilter implements FilenameFilter {
    public final String prefix;
    public ApkFilenameFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // String.valueOf turns a null prefix into "null", so a null prefix matches names starting
        // "null-".
        return name.startsWith(String.valueOf(prefix).concat("-")) && name.endsWith(".apk");
    }
}
