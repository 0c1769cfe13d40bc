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
	 * Returns the image at the Uri (http, https, or anything the ContentResolver opens), scaled
	 * down to fit maxW x maxH; -1 leaves that side without a limit. Null when it is no image.
	 */
	public static Bitmap decode(Context context, Uri uri, int maxW, int maxH) throws IOException {
		String esquema = uri.getScheme();
		InputStream in = "http".equals(esquema) || "https".equals(esquema)
				? new URL(uri.toString()).openStream()
				: context.getContentResolver().openInputStream(uri);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			return null;
		}
		float escala = 1f;
		if (maxW > 0) {
			escala = Math.min(escala, (float) maxW / bitmap.getWidth());
		}
		if (maxH > 0) {
			escala = Math.min(escala, (float) maxH / bitmap.getHeight());
		}
		if (escala < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * escala)),
					Math.max(1, Math.round(bitmap.getHeight() * escala)), true);
		}
		return bitmap;
	}
}
