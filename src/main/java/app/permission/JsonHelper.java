package app.permission;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.URISyntaxException;

/**
 * Gson wrapper that registers the Uri adapter, with fromJson and toJson helpers.
 */
public final class JsonHelper {
	public static volatile JsonHelper instance;
	public final Gson gson;

	public JsonHelper() {
		UriTypeAdapter uriTypeAdapter = new UriTypeAdapter();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Uri.class, uriTypeAdapter);
		// A button's Intent is stored in its URI form, as Uri is: the framework class is not
		// written field by field.
		gsonBuilder.registerTypeAdapter(Intent.class, new TypeAdapter<Intent>() {
			@Override
			public void write(JsonWriter out, Intent intent) throws IOException {
				out.value(intent == null ? null : intent.toUri(0));
			}

			@Override
			public Intent read(JsonReader in) throws IOException {
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				try {
					return Intent.parseUri(in.nextString(), 0);
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
			}
		});
		this.gson = gsonBuilder.create();
	}

	/**
	 * Returns the singleton instance of JsonHelper.
	 */
	public static JsonHelper getInstance() {
		// Double-checked lazy creation; the volatile field makes a fully built instance visible to
		// other threads. The lock is taken on Gson.class.
		if (instance == null) {
			synchronized (Gson.class) {
				if (instance == null)
					instance = new JsonHelper();
			}
		}
		return instance;
	}

	/**
	 * Deserializes JSON into an object of the specified type.
	 *
	 * @param json     the JSON string
	 * @param classOfT the class type of the result
	 * @return the deserialized object
	 */
	@SuppressWarnings("unchecked")
	public <T> T fromJson(String json, Class<T> classOfT) {
		// Returns null for null input or an empty document.
		Object object = fromJson(json, TypeToken.get(classOfT));
		// Primitive classes are swapped for their wrappers so that cast() accepts the boxed value
		return (T) (classOfT == int.class ? Integer.class
				: classOfT == float.class ? Float.class
				: classOfT == byte.class ? Byte.class
				: classOfT == double.class ? Double.class
				: classOfT == long.class ? Long.class
				: classOfT == char.class ? Character.class
				: classOfT == boolean.class ? Boolean.class
				: classOfT == short.class ? Short.class : classOfT == void.class ? Void.class : classOfT).cast(object);
	}

	/**
	 * Converts the given object into its JSON string representation.
	 *
	 * @param object the object to serialize
	 * @return the JSON string
	 */
	public String toJson(Object object) {
		final String result;
		if (object == null) {
			// A null object is written as a JSON null, so the result is the text null, not an
			// empty string.
			JsonNull jsonNull = JsonNull.INSTANCE;
			StringWriter stringWriter = new StringWriter();
			try {
				JsonWriter writer = gson.newJsonWriter(stringWriter);
				gson.toJson(jsonNull, writer);
			} catch (IOException e) {
				throw new JsonIOException(e);
			}
			result = stringWriter.toString();
		} else {
			// The runtime class is used, so the fields of a subclass are written too.
			Type type = object.getClass();
			StringWriter stringWriter = new StringWriter();
			try {
				JsonWriter writer = gson.newJsonWriter(stringWriter);
				gson.toJson(object, type, writer);
			} catch (IOException e) {
				throw new JsonIOException(e);
			}
			result = stringWriter.toString();
		}
		return result;
	}

	/**
	 * Core deserialization logic using TypeToken and strict JSON parsing.
	 *
	 * @param json      the JSON string
	 * @param typeToken the type token
	 * @return the parsed object, or null if input is null or empty
	 */
	private Object fromJson(String json, TypeToken typeToken) {
		if (json == null) {
			return null;
		}
		StringReader stringReader = new StringReader(json);
		JsonReader jsonReader = new JsonReader(stringReader);
		boolean lenient = jsonReader.isLenient();
		boolean eofOnEmptyJson = true;
		// The reader is made lenient for this read only and set back to gson's setting in finally.
		jsonReader.setLenient(true);

		Object object = null;
		try {
			jsonReader.peek();
			// The flag turns off once the first token is seen, so EOF on empty input gives null
			// while EOF inside a document throws.
			eofOnEmptyJson = false;
			object = gson.getAdapter(typeToken).read(jsonReader);
		} catch (EOFException e) {
			if (!eofOnEmptyJson)
				throw new JsonSyntaxException(e);
		} catch (IllegalStateException e) {
			throw new JsonSyntaxException(e);
		} catch (IOException e) {
			throw new JsonSyntaxException(e);
		} catch (AssertionError e) {
			throw new AssertionError("AssertionError (GSON 2.10.1): " + e.getMessage(), e);
		} finally {
			jsonReader.setLenient(lenient);
		}
		// Anything left after the value, as in "1 2", is rejected so trailing data cannot pass
		// unnoticed.
		if (object != null) {
			try {
				// 10 is the end-of-document token
				if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
					throw new JsonSyntaxException("JSON document was not fully consumed.");
				}
			} catch (MalformedJsonException e2) {
				throw new JsonSyntaxException(e2);
			} catch (IOException e3) {
				throw new JsonIOException(e3);
			}
		}
		return object;
	}
}
