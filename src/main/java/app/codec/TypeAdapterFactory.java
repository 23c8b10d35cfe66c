/*
 * Creates a TypeAdapter for the type described by a TypeToken, given a Gson instance.
 */
package app.codec;

import app.reflect.TypeToken;

public interface TypeAdapterFactory {
    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken);

}
