package com.cyvaza.srs.tools;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class IntentCenter {

	/**
	 * 相机: the camera writes the photo to uri (its folder is made first for a file uri)
	 */
	public static Intent getCameraIntent(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			File dir = new File(uri.getPath()).getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/**
	 * 相册: pick one image from the gallery
	 */
	public static Intent getAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}
}
