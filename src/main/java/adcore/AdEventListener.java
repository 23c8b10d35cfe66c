package adcore;

/**
 * Receiver of an AdController's events; AdManager.ControllerCallback is the one in use.
 */
public interface AdEventListener {
}
