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
 * 首页城市弹窗的二级城市列表，每行显示map里的"name"。
 */
public class CityShouYeLevelTwoAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public CityShouYeLevelTwoAdapter(Context context, List<Map<String, String>> list) {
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
		holder.name.setText(text(list.get(position)));
		return convertView;
	}

	/** The text a row shows. */
	protected String text(Map<String, String> map) {
		return map.get("name");
	}

	private class ViewHolder {
		TextView name;
	}
}
