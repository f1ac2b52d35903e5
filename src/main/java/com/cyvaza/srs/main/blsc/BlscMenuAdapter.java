/*
 * Adds no behaviour to XhdgMenuAdapter; the constructor passes the context and list straight to
 * it.
 */
package com.cyvaza.srs.main.blsc;

import android.content.Context;

import com.cyvaza.srs.adapter.XhdgMenuAdapter;

import java.util.List;
import java.util.Map;

/**
 * 便利店的分类弹出菜单(map键"catname")。行的显示同XhdgMenuAdapter。
 */
public class BlscMenuAdapter extends XhdgMenuAdapter {

	public BlscMenuAdapter(Context context, List<Map<String, String>> list) {
		super(context, list);
	}
}
