/*
 * Shows a read-only list of reviews, with each row giving the username, a star rating and the
 * text. Rows are recycled through a ViewHolder kept in the view's tag, and every item is reported
 * as disabled, so rows cannot be clicked or selected.
 */
package com.cyvaza.srs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.WypjInfo;
import com.cyvaza.srs.config.SConfig;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WyplAdapter extends BaseAdapter {

	private FinalBitmap finalBitmap;
	private Activity context;
	private LayoutInflater layoutInflater;
	private List<WypjInfo> list;

	public WyplAdapter(Activity context, List<WypjInfo> list) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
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

	/**
	 * Returning false for every position, together with areAllItemsEnabled, keeps the list from
	 * treating any row as clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in; otherwise the holder created
		// with that view is taken from its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					SConfig.screen_width * 1 / 5,
					SConfig.screen_height * 1 / 7);

			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.wypl_listview_item, null);
			holder.pl_usename= (TextView) convertView
					.findViewById(R.id.wypl_usename);
			holder.pl_star = (RatingBar) convertView
					.findViewById(R.id.wypl_ratingbar);
			holder.pl_content = (TextView) convertView
					.findViewById(R.id.wypl_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		holder.pl_usename.setText(list.get(position).getUsername());
		// The score string is parsed as a float, so "4" shows four stars, and a non-numeric score
		// throws NumberFormatException.
		holder.pl_star.setRating(Float.valueOf(list.get(position).getScore()));
		// Two ideographic spaces indent the first line of the review text.
		holder.pl_content.setText("　　"+list.get(position).getContent());
		
		return convertView;
	}

	private class ViewHolder {
		TextView pl_content;
		RatingBar pl_star;
		TextView pl_usename;
		
	}


}
