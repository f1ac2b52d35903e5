/*
 * Binds seller records to ListView rows, inflating a fresh row on each getView call and filling in
 * the name, rating, a sales and delivery summary, and a rounded distance. Thumbnails start as a
 * placeholder. When a seller has a thumbnail path, the row's ImageView is tagged with that path
 * and handed to a lazily created ImageDownloader. Its callback looks the view up again in the list
 * by that tag, so only a row still showing that path receives the bitmap.
 */
package com.cyvaza.srs.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.SellerInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.tools.XListView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BldAdapter extends BaseAdapter{
	
	private LayoutInflater layoutInflater;
	private Activity context;
	private List<SellerInfo> list;
	/**
	 * Created when the first row with a thumbnail path is bound, then reused for later rows.
	 */
	private ImageDownloader mDownloader;
	private ListView mListView;
	private FinalBitmap finalBitmap;
	
	public BldAdapter(Activity context, List<SellerInfo> list,
			XListView listView) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.mListView = listView;
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}

	/**
	 * Returns the position itself, not the SellerInfo, so callers must index the list to get the
	 * record.
	 */
	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	private class ViewHolder
	{
		TextView place;
		TextView msg;
		TextView distance;
		ImageView img;
		ImageView location;
		RatingBar star;
		
		
	}

	/**
	 * convertView is not reused, so every call inflates and binds a new row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = new ViewHolder();
		 View view = LayoutInflater.from(context).inflate(R.layout.blsc_listview_item, null);
		 
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(SConfig.screen_width*1/3, SConfig.screen_height*1/7);
		 
		 holder.place = (TextView) view.findViewById(R.id.blsc_item_name);
		 holder.msg = (TextView) view.findViewById(R.id.blsc_item_wm);
		 
		 holder.distance = (TextView) view.findViewById(R.id.blsc_item_loaction_distance);
		 holder.img = (ImageView) view.findViewById(R.id.blsc_item_thumb_img);
		 holder.star = (RatingBar) view.findViewById(R.id.blsc_item_star);
		 holder.location = (ImageView) view.findViewById(R.id.blsc_item_loaction_img);
		 
		 view.setTag(holder);

		 holder.place.setText(list.get(position).getStore_name());

		 holder.star.setRating(Float.valueOf(list.get(position).getScore()));
		 // The delivery price is parsed as a whole number and integer-divided by 100, e.g. "1550"
		 // gives 15; parseInt throws on a non-integer string.
		 int qs_price = Integer.parseInt(list.get(position).getDelivery_price());
		 qs_price = qs_price/100;
		 
		 
		 holder.msg.setText("月售 "+list.get(position).getMonth_sales()+"份/"+qs_price+"元起送/"+list.get(position).getDelivery_time());
		 list.get(position).getLng();
		 list.get(position).getLat();
		 
		 
		 holder.img.setImageResource(R.drawable.zwtp);
		
		  if(!list.get(position).getThumb_path().isEmpty()){
			  holder.img.setTag(list.get(position)
                      .getThumb_path());
			  
			if (mDownloader == null) {// 下载类
				mDownloader = new ImageDownloader();
			}
			if (mDownloader != null) {
				mDownloader.imageDownload(
						list.get(position)
                                .getThumb_path(),
						holder.img, "/52便利",
						context, new OnImageDownload() {
							@Override
							public void onDownloadSucc(
									Bitmap bitmap,String c_url,ImageView mimageView) {

									// Looking the view up by URL, instead of using the captured
									// holder, means a row rebuilt since the request is not
									// overwritten. Clearing the tag afterwards stops a later
									// download of the same URL from matching it again.
									ImageView imageView = (ImageView) mListView
											.findViewWithTag(c_url);
									if (imageView != null ) {
										imageView
												.setImageBitmap(bitmap);
										imageView.setTag("");
									}


							}
						});
			}
		 }else{
			 holder.img.setBackgroundResource(R.drawable.zwtp);
			 // A late download for the URL this row showed before no longer finds it.
			 holder.img.setTag("");
		 }
		 
		 double distance = Double.valueOf(list.get(position).getDistance());
		 // Rounds to two decimals, e.g. 3.14159 becomes 314.159, rounds to 314, and shows as
		 // 3.14km.
		 distance=(double)Math.round(distance*100)/100;
		 holder.distance.setText(Double.toString(distance)+"km");

		 return view;
	}
}
