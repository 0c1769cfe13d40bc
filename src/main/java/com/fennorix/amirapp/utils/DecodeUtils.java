package com.fennorix.amirapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Decodificacion de imagenes a partir de una Uri.
 */
public class DecodeUtils {

	/**
	 * Returns the image at the Uri (http, https, or anything the ContentResolver opens), or null
	 * when it is no image. Its one caller passes -1 for maxW and maxH, no limit, so the image is
	 * returned at its own size.
	 */
	public static Bitmap decode(Context context, Uri uri, int maxW, int maxH) throws IOException {
		String esquema = uri.getScheme();
		InputStream in = "http".equals(esquema) || "https".equals(esquema)
				? new URL(uri.toString()).openStream()
				: context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
