/*
 * Wraps one notifyModuleCompleted call on the owning handler, for a fixed session and module, as a
 * Runnable.
 */
package app.logging;

import com.google.android.play.core.common.LocalTestingException;

public final class ModuleCompletedRunnable implements Runnable {

    public final int sessionId;
    public final String moduleName;
    public final ModuleCompletionHandler owner;

    public ModuleCompletedRunnable(ModuleCompletionHandler owner, int sessionId, String moduleName) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
    }

    @Override
    public final void run() {
        int sessionId = this.sessionId;
        String moduleName = this.moduleName;
        ModuleCompletionHandler owner = this.owner;

        // A LocalTestingException is logged as a warning and swallowed, so that failure does not
        // propagate to whatever runs this runnable.
        try {
            owner.notifyModuleCompleted(sessionId, moduleName);
        } catch (LocalTestingException e) {
            Object[] args = new Object[]{e};
            ModuleCompletionHandler.logger.warn("notifyModuleCompleted failed", args);
        }

    }
}
