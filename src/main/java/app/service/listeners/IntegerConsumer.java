package app.service.listeners;

import com.obvania.buttonmaster.service.ServiceMyCustomQuickTile;

import java.util.function.Consumer;

/**
 * Consumer that accepts an Integer and ignores it.
 */
public final class IntegerConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        // The cast throws ClassCastException for non-Integer input, while null passes through.
        Integer item = (Integer) obj;
        int i = ServiceMyCustomQuickTile.LOG_NONE;
    }

}
