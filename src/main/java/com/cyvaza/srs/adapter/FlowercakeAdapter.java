/*
 * Lists stores with name, rating, monthly sales, minimum order, delivery time, distance and a
 * thumbnail, reusing recycled rows through a holder kept in each row's tag. Thumbnails load
 * through a lazily created ImageDownloader, whose callback finds the target view in the list by
 * the URL stored as its tag.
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
import com.cyvaza.srs.bean.XhdgshouyeInfo;
import com.cyvaza.srs.config.SConfig;
import com.cyvaza.srs.tools.XListView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FlowercakeAdapter extends BaseAdapter{

	private FinalBitmap finalBitmap = null;
    private List<XhdgshouyeInfo> list;
    private Activity context;
    private LayoutInflater layoutInflater;
    private ListView mListView;
	private ImageDownloader mDownloader;

    public FlowercakeAdapter(Activity context,List<XhdgshouyeInfo> flowers, XListView xListView) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = flowers;
		this.mListView = xListView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is none to recycle; a recycled row brings its holder
		// back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_itemflowercake, null); 
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					SConfig.screen_width * 1 / 3,
					SConfig.screen_height * 1 / 7);
				holder.place = (TextView) convertView
						.findViewById(R.id.textplaceflowercake);
				holder.msg = (TextView) convertView.findViewById(R.id.flowerwm);
				holder.distance = (TextView) convertView
						.findViewById(R.id.flowerdistance);
				holder.food = (ImageView) convertView
						.findViewById(R.id.flowerfood);
				holder.star = (RatingBar) convertView
						.findViewById(R.id.flowerstar_bar);
				holder.location = (ImageView) convertView
						.findViewById(R.id.flowerlocation);
				convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.place.setText(list.get(position).getStore_name());
        // The score string must parse as a float and is passed straight to the rating bar.
        holder.star.setRating(Float.valueOf(list.get(position).getScore()));
        // Integer division drops the fraction, so a delivery price of "1550" shows as 15.
        int money_send = (Integer.valueOf(list.get(position).getDelivery_price()))/100;
        holder.msg.setText("月售 " + list.get(position).getMonth_sales()+"份/"+money_send+"元起送/"+list.get(position).getDelivery_time());
        // A recycled row still shows the previous store's image, so the placeholder is reset
        // before the new download.
        holder.food.setImageResource(R.drawable.zwtp);
		if(!list.get(position).getThumb_path().isEmpty()){
			// The URL tag lets the callback find this view again after the download.
			holder.food.setTag(list.get(position).getThumb_path());
			if(null == mDownloader){
				mDownloader = new ImageDownloader();
			}
			if(null != mDownloader){
				mDownloader.imageDownload(list.get(position).getThumb_path(), holder.food,
						"/52便利",context, new OnImageDownload() {
					
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,
							ImageView mimageView) {
						// Matching by URL skips a recycled view that now holds another store's
						// URL; clearing the tag stops a repeated callback from setting it again.
						ImageView mImageView = (ImageView)mListView.findViewWithTag(c_url);
						if(null != mImageView){
							mImageView.setImageBitmap(bitmap);
							mImageView.setTag("");
						}
					}
				});
			}
		}else {
			holder.food.setBackgroundResource(R.drawable.zwtp);
			// A late download for the URL this row showed before no longer finds it.
			holder.food.setTag("");
		}
        double distances = Double.valueOf(list.get(position).getDistance());
        // Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, then 3.14, shown as
        // 3.14km.
        double distance = (double)(Math.round(distances * 100))/100;
        holder.distance.setText(Double.toString(distance) + "km");
		return convertView;
	}

	private class ViewHolder {

		TextView place; // 商家名字
		TextView msg;// 商家描述
		TextView distance;// 距离
		ImageView food;
		ImageView location;// 地址
		RatingBar star;// 星评
	}
}
