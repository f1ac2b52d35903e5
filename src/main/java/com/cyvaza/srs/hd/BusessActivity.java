/*
 * Shows one activity entry built from intent extras: a title, an indented description and an image
 * downloaded from the "img_path" address. onCreate opens the progress dialog before initView
 * starts the download thread. checkHandler then sets the bitmap and closes the dialog when
 * QUERY_TX_down arrives. Clicks close the screen, open ShangJiaActivity with the store id and
 * title, or open ActiveDetailsActivity with the entry's url.
 */
package com.cyvaza.srs.hd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.srs.R;
import com.cyvaza.srs.tools.CustomProgressDialog;

import java.io.InputStream;
import java.net.URL;

public class BusessActivity extends Activity implements OnClickListener {
	private View back_top_layout;
	private TextView textTitle;
	private ImageView imgleftarrow;

	private ImageView active_img;
	private TextView active_title;
	private TextView active_description;
	private ImageView active_btn;

	private Bitmap bitmap;
	/**
	 * Message code the download thread posts to checkHandler; it only has to match the case in
	 * handleMessage.
	 */
	public static final int QUERY_TX_down = 203;
	public CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.busessactivity);
		// Opened before initView starts the thread, so progressDialog is already set when
		// checkHandler dismisses it.
		showProgress(R.string.dialog_msg, true);

		back_top_layout = (View) findViewById(R.id.login_city_top_layout);
		back_top_layout.setOnClickListener(this);

		imgleftarrow = (ImageView) findViewById(R.id.login_city_top);
		imgleftarrow.setBackgroundResource(R.drawable.left_arrow);
		imgleftarrow.setVisibility(View.VISIBLE);

		textTitle = (TextView) findViewById(R.id.login_title_top);
		textTitle.setText("活动");
		textTitle.setVisibility(View.VISIBLE);

		initView();
	}

	private void initView() {
		active_img = (ImageView) findViewById(R.id.active_image);
		active_img.setOnClickListener(this);
		active_title = (TextView) findViewById(R.id.active_title);
		active_description = (TextView) findViewById(R.id.active_description);
		active_btn = (ImageView) findViewById(R.id.active_btn);
		active_btn.setOnClickListener(this);

		// The network read runs off the main thread; the bitmap is handed back through
		// checkHandler because views may only be touched on the main thread. A failed download
		// posts QUERY_TX_down too, with no bitmap.
		new Thread() {
			public void run() {
				try {
					URL url = new URL(getIntent().getStringExtra("img_path"));
					InputStream is = url.openStream();
					// decodeStream returns null for data it cannot decode; setImageBitmap then
					// shows no image, and the dialog still closes.
					bitmap = BitmapFactory.decodeStream(is);
					// The bitmap is fully decoded before the message is posted, so the handler
					// reads a finished value even though the stream closes afterwards.
					checkHandler.sendEmptyMessage(QUERY_TX_down);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					// The dialog still closes; the image stays empty.
					checkHandler.sendEmptyMessage(QUERY_TX_down);
				}
			};
		}.start();

		active_title.setText(getIntent().getStringExtra("title"));
		// The two leading full-width spaces indent the first line of the description.
		active_description.setText("　　" + getIntent().getStringExtra("description"));
	}

	/**
	 * Built as a field during construction on the main thread, so handleMessage runs there and may
	 * set views.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_TX_down:
				active_img.setImageBitmap(bitmap);
				
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
			// Every message counts as handled; codes other than QUERY_TX_down fall through the
			// switch and are ignored.
			return true;
		}

	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_city_top_layout:
			finish();
			break;
		case R.id.active_btn:
			Intent intent = new Intent(getApplicationContext(),
					ShangJiaActivity.class);
			// ShangJiaActivity receives this screen's own store_id and title extras unchanged.
			intent.putExtra("store_id", getIntent().getStringExtra("store_id"));
			intent.putExtra("title", getIntent().getStringExtra("title"));
			startActivity(intent);
			break;
		case R.id.active_image:
			// If the url extra is an empty string, ActiveDetailsActivity falls back to its default
			// page.
			startActivity(new Intent(this, ActiveDetailsActivity.class).putExtra("url", getIntent().getStringExtra("url")));
			break;
		}
	}

	public void showProgress(int resID, boolean canBack) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this, getResources()
				.getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
}
