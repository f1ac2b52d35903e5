package com.cyvaza.srs.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 分类弹出菜单：每行显示map里的"catname"(分类)，没有时显示"menu_name"(店铺菜单)。
 * 调用方原地清空、重填列表后刷新。行的显示同CityShouYeLevelTwoAdapter。
 */
public class XhdgMenuAdapter extends CityShouYeLevelTwoAdapter {

	public XhdgMenuAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}

	@Override
	protected String text(Map<String, String> map) {
		return map.containsKey("catname") ? map.get("catname") : map.get("menu_name");
	}
}
