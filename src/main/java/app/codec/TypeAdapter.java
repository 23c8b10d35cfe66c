/*
 * Base class for converting one type to and from JSON, reading from a JsonReader and writing to a
 * JsonWriter.
 */
package app.codec;

import java.io.IOException;

import app.stream.JsonReader;
import app.stream.JsonWriter;

public abstract class TypeAdapter<T> {
    public abstract T read(JsonReader jsonReader) throws IOException;

    public abstract void write(JsonWriter jsonWriter, T t) throws IOException;

}
