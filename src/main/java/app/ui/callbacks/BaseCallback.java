/*
 * Adds no members to Callback; concrete subclasses supply its methods.
 */
package app.ui.callbacks;

public abstract class BaseCallback implements Callback {
}
