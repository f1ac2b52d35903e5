/*
 * One list row's data: two bitmaps and a title, set directly through the public fields or through
 * the three-argument constructor.
 */
package com.cyvaza.srs.bean;

import android.graphics.Bitmap;

public class ListActivityItem {

	public Bitmap bitmap;
	public Bitmap bitmap2;
	public String title;

	public ListActivityItem() {

	}

	public ListActivityItem(Bitmap bitmap,Bitmap bitmap2, String title) {
		this.bitmap = bitmap;
		this.bitmap2 = bitmap2;
		this.title = title;

	}
}
