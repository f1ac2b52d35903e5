/*
 * Callback through which the image downloader hands back a loaded bitmap, its URL and the target
 * view.
 */
package com.cyvaza.srs.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
    //图片下载完成后的操作
    void onDownloadSucc(Bitmap bitmap, String c_url, final ImageView view);
}
