/*
 * Reads one numeric value from a JsonReader and returns it as a Number.
 */
package app.codec;

import java.io.IOException;

import app.stream.JsonReader;

public interface NumberReader {
    Number read(JsonReader reader) throws IOException;
}
