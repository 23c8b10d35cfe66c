package androidx.room;

/**
 * Event handler with no behaviour of its own; nothing in the app creates one.
 */
public final class m_2
{

    public m_2()
    {
    }
}
