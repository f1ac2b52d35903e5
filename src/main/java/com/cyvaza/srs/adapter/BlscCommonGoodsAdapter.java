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
import com.cyvaza.srs.bean.SellerGoodsDetailsInfo;

import java.util.List;

/**
 * 便利商城分类的商品列表：图片、名称、价格(money为分，显示时除以100)和数量加减。
 * 数量写回列表里的对象，调用方持有同一个列表。
 */
public class BlscCommonGoodsAdapter extends BaseAdapter {

	private Activity context;
	private List<SellerGoodsDetailsInfo> list;
	private ImageDownloader mDownloader;

	public BlscCommonGoodsAdapter(Activity context, List<SellerGoodsDetailsInfo> list) {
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.blsc_common_goods_listview_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.blsc_common_goods_img);
			holder.title = (TextView) convertView.findViewById(R.id.blsc_common_goods_title);
			holder.price = (TextView) convertView.findViewById(R.id.blsc_common_goods_prices);
			holder.nums = (TextView) convertView.findViewById(R.id.blsc_common_goods_nums);
			holder.add = (ImageView) convertView.findViewById(R.id.common_nums_add);
			holder.minus = (ImageView) convertView.findViewById(R.id.common_nums_minus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SellerGoodsDetailsInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.price.setText("¥" + Integer.parseInt(info.getMoney()) / 100f);
		holder.nums.setText(info.getNumber());
		holder.img.setImageResource(R.drawable.zwtp);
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

		holder.minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 数量不小于0
				if (!info.getNumber().equals("0")) {
					info.setNumber(String.valueOf(Integer.parseInt(info.getNumber()) - 1));
					notifyDataSetChanged();
				}
			}
		});
		holder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				info.setNumber(String.valueOf(Integer.parseInt(info.getNumber()) + 1));
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView title;
		TextView price;
		TextView nums;
		ImageView add;
		ImageView minus;
	}
}
