package com.cyvaza.srs.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.ActiveShopInfo;

import java.util.List;

/**
 * 活动列表：缩略图、标题、日期。
 */
public class ActivityAdapter extends BaseAdapter {

	private Activity context;
	private List<ActiveShopInfo> list;
	private ImageDownloader mDownloader;

	public ActivityAdapter(Activity context, List<ActiveShopInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_activityitem, null);
			holder.img = (ImageView) convertView.findViewById(R.id.list_hd_item);
			holder.title = (TextView) convertView.findViewById(R.id.hd_title);
			holder.time = (TextView) convertView.findViewById(R.id.hd_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActiveShopInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.time.setText(info.getDatatime());
		holder.img.setImageResource(R.drawable.zwtp);
		// 图片下载完成后按tag找回这一行的ImageView，已滚出屏幕或已复用的行找不到则不设置
		holder.img.setTag(info.getThumb_path());
		if (info.getThumb_path() != null && !info.getThumb_path().isEmpty()) {
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			mDownloader.imageDownload(info.getThumb_path(), holder.img, "/52便利",
					context, new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
							ImageView imageView = (ImageView) parent.findViewWithTag(c_url);
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView title;
		TextView time;
	}
}
