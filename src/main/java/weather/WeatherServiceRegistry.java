/*
 * An eagerly created singleton with a mutable WeatherService field and an int state. They start as
 * null and 0, and callers change them directly, with no locking.
 */
package weather;

/**
 * Holds the app's weather source while one is running; state 1 means the registry is set up
 * without one.
 */
public final class WeatherServiceRegistry {

    private static final WeatherServiceRegistry INSTANCE = new WeatherServiceRegistry();

    public WeatherService service;
    public int state;

    public static WeatherServiceRegistry getInstance() {
        return INSTANCE;
    }
}
