/*
 * Wraps another TypeAdapter so that JSON nulls are handled here: reading a null token gives a Java
 * null, and writing a null value emits a JSON null. All other values pass to the wrapped adapter.
 */
package app.codec;

import java.io.IOException;

import app.stream.JsonReader;
import app.stream.JsonWriter;

public final class NullSafeAdapter extends TypeAdapter<Object> {
    public final TypeAdapter delegate;

    public NullSafeAdapter(TypeAdapter typeAdapter) {
        this.delegate = typeAdapter;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // token 9 marks a JSON null
        if (reader.peek() != 9) {
            // Only non-null tokens reach the delegate, so it never has to deal with nulls.
            return delegate.read(reader);
        }
        reader.nextNull();
        return null;
    }

    @Override
    public void write(JsonWriter jsonWriter, Object obj) throws IOException {
        // The delegate is never called with a null object.
        if (obj == null) {
            jsonWriter.nullValue();
        } else {
            delegate.write(jsonWriter, obj);
        }
    }
}
