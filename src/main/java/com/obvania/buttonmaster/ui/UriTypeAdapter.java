/*
 * Maps a Uri to and from a single string: a parses the reader's string with Uri.parse, and b
 * passes the Uri's toString() to the writer.
 */
package com.obvania.buttonmaster.ui;

import android.net.Uri;

import java.io.IOException;

import app.codec.x_2;

public final class UriTypeAdapter
    extends x_2 {

	public UriTypeAdapter() {
		super();
	}

	@Override
	public final Object a(final w5.a_2 reader) throws IOException {
		return Uri.parse(reader.e0());
	}

	@Override
	public final void b(final w5.b_2 writer, final Object value) throws IOException {
		writer.T(((Uri)value).toString());
	}

}
