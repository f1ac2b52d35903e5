package com.cyvaza.srs.config;

import android.util.Log;

/**
 * 日志工具: one shared instance writing debug lines under one tag; DEBUG switches them off.
 */
public class LogUtil {

	public static boolean DEBUG = true;
	private static final String TAG = "52bianli";
	private static LogUtil instance;

	private LogUtil() {
	}

	public static synchronized LogUtil getInstance() {
		if (instance == null) {
			instance = new LogUtil();
		}
		return instance;
	}

	public void debug(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
