/*
 * Lists sellers with name, rating, monthly sales, minimum order, delivery time, distance and a
 * thumbnail, using the same recycled-row and holder pattern as the store list. Images come from a
 * shared ImageDownloader created on first use, and each finished download is matched back to its
 * row through the URL tag it set.
 */
package com.cyvaza.srs.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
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

public class FoodBuyAdapter extends BaseAdapter {
	private FinalBitmap finalBitmap = null;
    private List<SellerInfo> list;
    private Activity context;
    private LayoutInflater layoutInflater;
    private ImageDownloader mDownloader;
    private ListView mListView;
    /**
     * Takes a FragmentActivity but stores it as a plain Activity, which is all inflation and the
     * downloader use.
     */
    public FoodBuyAdapter(FragmentActivity activity,
			List<SellerInfo> sellers, XListView xListView) {
		this.context = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.list = sellers;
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
		// New rows are inflated only when nothing is recycled; otherwise the holder comes back
		// from the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_cywm_zy, null); 
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					SConfig.screen_width * 1 / 3,
					SConfig.screen_height * 1 / 7);
		    
				
				holder.place = (TextView) convertView
						.findViewById(R.id.cywm_zy_name);
				holder.msg = (TextView) convertView.findViewById(R.id.cywm_zy_wm_text);
				holder.distance = (TextView) convertView
						.findViewById(R.id.cywm_zy_location_text);
				holder.food = (ImageView) convertView
						.findViewById(R.id.cywm_zy_img);
				holder.star = (RatingBar) convertView
						.findViewById(R.id.cywm_zy_star);
				holder.location = (ImageView) convertView
						.findViewById(R.id.cywm_zy_location_img);
				convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.place.setText(list.get(position).getStore_name());
        // The score must be a float string, or parsing throws NumberFormatException.
        holder.star.setRating(Float.valueOf(list.get(position).getScore()));
        // The delivery price is divided by 100 with integer division, so "990" shows as 9.
        int qs_price = Integer.parseInt(list.get(position).getDelivery_price())/100;
        holder.msg.setText("月售 "+list.get(position).getMonth_sales()+"份/"+qs_price+"元起送/"+list.get(position).getDelivery_time());
        // The placeholder is reset because a recycled row may still hold another seller's image.
        holder.food.setImageResource(R.drawable.zwtp);
        if(!list.get(position).getThumb_path().isEmpty()){

			// The URL tag is how the callback locates this view once the image arrives.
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
						// Only a view still tagged with this URL gets the bitmap; its tag is then
						// cleared so the same URL cannot match it again.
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
        // Keeps two decimals: 0.5678 becomes 56.78, rounds to 57, then 0.57, shown as 0.57km.
        double distance = (double)(Math.round(distances * 100))/100;
        holder.distance.setText(Double.toString(distance) + "km");
		return convertView;
	}

	private class ViewHolder {

		TextView place; //  商家名字
		TextView msg;//  商家描述 
		TextView distance;// 距离
		ImageView food;
		ImageView location;//  地址
		RatingBar star;//  星评
	}

}
