package com.cyvaza.srs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.srs.R;
import com.cyvaza.srs.bean.CityShouYeInfo;

import java.util.List;

/**
 * 首页城市弹窗的一级城市列表，每行显示城市名。
 */
public class CityShouYeInfoAdapter extends BaseAdapter {

	private Context context;
	private List<CityShouYeInfo> list;

	public CityShouYeInfoAdapter(Context context, List<CityShouYeInfo> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_cityinfo_parent, null);
			holder.name = (TextView) convertView.findViewById(R.id.cityinfo_parent_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}
}
