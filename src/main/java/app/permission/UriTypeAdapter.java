/*
 * Gson adapter that writes a Uri as its toString() text and rebuilds it with Uri.parse; JSON null
 * maps to null both ways.
 */
package app.permission;

import android.net.Uri;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class UriTypeAdapter extends TypeAdapter {

	@Override
	public final Object read(JsonReader jsonReader) throws IOException {
		try {
			if (jsonReader.peek() == JsonToken.NULL) {
				jsonReader.nextNull();
				return null;
			}
			if (jsonReader.hasNext()) {
				return Uri.parse(jsonReader.nextString());
			}
			return null;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	@Override
	public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
		Uri uri = (Uri) obj;
		if (uri == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.value(uri.toString());
	}
}
