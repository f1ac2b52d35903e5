package com.cyvaza.srs.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 店铺商品菜单的弹出菜单(map键"menu_name")。行的显示同XhdgMenuAdapter。
 */
public class GoodsMenuAdapter extends XhdgMenuAdapter {

	public GoodsMenuAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}
}
