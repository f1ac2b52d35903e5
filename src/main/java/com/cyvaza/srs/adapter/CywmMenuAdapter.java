package com.cyvaza.srs.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 土特产店铺的分类弹出菜单(map键"catname")。行的显示同XhdgMenuAdapter。
 */
public class CywmMenuAdapter extends XhdgMenuAdapter {

	public CywmMenuAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}
}
