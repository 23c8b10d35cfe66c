package androidx.room;

import handler.EventHandler;

/**
 * Event handler with no behaviour beyond what the interface supplies.
 */
public final class m_2 implements EventHandler
{

    public m_2()
    {
    }
}
