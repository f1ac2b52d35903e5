/*
 * Checks the server for a newer app version and, if the user agrees, downloads and installs it.
 * checkUpdateInfo posts to get_version.json and compares version_code with the installed
 * versionCode; a newer one stores apkUrl and shows the notice dialog, whose 下载 button opens the
 * progress dialog and starts downloadApk on a new thread. That thread streams the file to apkFile
 * and reports through mHandler, which runs on the main looper so only the main thread touches the
 * dialog; DOWN_OVER dismisses it and starts the installer. apkUrl and mProgress are both set
 * before the thread starts.
 */
package com.cyvaza.srs.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvaza.srs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 版本更新: 向服务器获取最新版本，比本机版本新时提示下载，下载完成后安装
 */
public class UpdateManager {
	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Context mContext;
	/** 安装包下载地址 */
	private String apkUrl;
	/** 安装包保存位置 */
	private File apkFile = new File(Environment.getExternalStorageDirectory(), "52bianli/update/52bianli.apk");
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private int progress;
	/** 取消下载 */
	private boolean interceptFlag = false;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新
	 */
	public void checkUpdateInfo() {
		FinalHttp fh = new FinalHttp();
		fh.post(mContext.getResources().getString(R.string.baseUrl) + "/api/common/get_version.json",
				new AjaxParams(), new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(mContext, "加载数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jsonobject = new JSONObject(t.toString());
							if (jsonobject.getString("code").equals("200")) {
								JSONObject object = jsonobject.getJSONObject("data");
								int versionCode = mContext.getPackageManager()
										.getPackageInfo(mContext.getPackageName(), 0).versionCode;
								// Only a strictly greater version_code offers the update; an equal
								// one reports the app as current.
								if (object.getInt("version_code") > versionCode) {
									apkUrl = object.getString("url");
									showNoticeDialog(object.getString("version_name"), object.getString("description"));
								} else {
									Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Catching Exception also covers the package lookup of the installed
							// versionCode, so a failure there only prints the trace.
							e.printStackTrace();
						}
					}
				});
	}

	/** 提示有新版本 */
	private void showNoticeDialog(String versionName, String description) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本 " + versionName).setMessage(description)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** 下载进度框 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.version_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progressBar);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Setting the flag ends the download loop at its next check and suppresses
						// DOWN_OVER; the button also closes the dialog.
						interceptFlag = true;
					}
				}).create();
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			// The update folder is made first because FileOutputStream fails when the parent
			// directory is missing.
			apkFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buf = new byte[8192];
			int numread;
			// The flag is checked before each read, so a cancel takes effect before the next block
			// of up to 8192 bytes.
			while (!interceptFlag && (numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				// Example: length 2,000,000 and count 500,000 give 25; when the server sends no
				// length, getContentLength returns -1 and the bar stays at 0.
				progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
				mHandler.sendEmptyMessage(DOWN_UPDATE);
			}
			fos.close();
			is.close();
			conn.disconnect();
			// A cancelled download keeps the partial file and sends no message, since the dialog
			// is already closed.
			if (!interceptFlag) {
				mHandler.sendEmptyMessage(DOWN_OVER);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception dismisses the dialog through DOWN_ERROR and shows 下载失败.
			mHandler.sendEmptyMessage(DOWN_ERROR);
		}
	}

	/** 安装下载的安装包 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
