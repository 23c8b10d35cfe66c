/*
 * Declares only stop, for the weather source that WeatherServiceRegistry holds.
 */
package weather;

/**
 * A running weather source for the floating ball's weather display.
 */
public interface WeatherService {

    void stop();
}
