package com.cyvaza.srs.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvaza.srs.adapter.ImageDownloader;

public class ImageUtil {

	/**
	 * 初始化图片加载: sizes ImageDownloader's memory cache to an eighth of the app's memory class
	 */
	public static void initImageLoader(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ImageDownloader.initMemoryCache(am.getMemoryClass() * 1024 * 1024 / 8);
	}

	/**
	 * 相册图片的路径: the file path of a gallery Uri, or null if it has none
	 */
	public static String getAlbumImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Decodes the image at path with its longer side scaled to size px, or null on failure.
	 */
	public static Bitmap getResizedBitmap(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= size) {
			return bitmap;
		}
		int w = Math.max(1, bitmap.getWidth() * size / longer);
		int h = Math.max(1, bitmap.getHeight() * size / longer);
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
