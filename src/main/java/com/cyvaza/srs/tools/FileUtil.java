package com.cyvaza.srs.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on external storage, all under /52bianli (cleared by MySettingActivity):
 * camera and album images in dir_image, and the shrunk images for upload in /52bianli/update,
 * where FeedbackActivity and MyAccountActivity (SDPATH) read them back as name + ".png".
 */
public class FileUtil {

	private static final String ROOT = Environment.getExternalStorageDirectory() + "/52bianli";
	public static String dir_image = ROOT + "/image";
	private static final String dir_update = ROOT + "/update";

	/**
	 * 创建照片缓存目录
	 */
	public static void initDir() {
		new File(dir_image).mkdirs();
		new File(dir_update).mkdirs();
	}

	/**
	 * Decodes the image at filePath shrunk to fit 480x800, or null if it cannot be read.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		if (filePath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 保存图片: writes bitmap as /52bianli/update/name.png
	 */
	public static void save(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(dir_update);
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
