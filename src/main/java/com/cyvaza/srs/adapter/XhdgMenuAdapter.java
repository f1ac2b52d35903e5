package com.cyvaza.srs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.srs.R;

import java.util.List;
import java.util.Map;

/**
 * 分类弹出菜单：每行显示map里的"catname"(分类)，没有时显示"menu_name"(店铺菜单)。
 * 调用方原地清空、重填列表后刷新。
 */
public class XhdgMenuAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public XhdgMenuAdapter(Context context, List<Map<String, String>> list) {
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
					R.layout.listview_item_city_info, null);
			holder.name = (TextView) convertView.findViewById(R.id.cityinfo__item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.name.setText(map.containsKey("catname") ? map.get("catname") : map.get("menu_name"));
		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}
}
