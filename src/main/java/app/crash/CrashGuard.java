package app.crash;

import app.debug.DebugFlags;
import app.report.CrashReport;
import app.logging.ViewUtils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Remembers objects that hit a crash (held weakly) and, when enabled, reports the throwable.
 */
public final class CrashGuard {

    /**
     * Checked before anything is recorded, so while false no object is marked and isReported stays
     * false for it.
     */
    public static boolean enabled;
    /**
     * Backed by a WeakHashMap, so a marked object does not stay reachable only because it is in
     * this set.
     */
    public static final Set<Object> reported = Collections.newSetFromMap(new WeakHashMap<>());

    /** Marks `o` as crashed and reports `t` if reporting is on. Does nothing while disabled. */
    public static void reportCrash(Object o, Throwable t) {
        if (!enabled) {
            return;
        }
        // Marked even in non-debuggable builds; only the throwable processing and saved report
        // depend on the debug flag.
        reported.add(o);
        if (!DebugFlags.isDebuggable()){
            return;
        }
        ViewUtils.processThrowable(t);
        new CrashReport(t, CrashReport.Kind.CrashShield).save();
    }

    /** True if `o` was already marked as crashed. */
    public static boolean isReported(Object o) {
        return reported.contains(o);
    }
}
