/*
 * Shows a web page whose address comes from the launching intent's "url" extra, under a fixed
 * title. onCreate sets the title and calls initWebView, which configures the WebView and attaches
 * a client that closes the progress dialog when a page finishes. It then hands the address, or a
 * fixed default page when the extra is empty, to loadUrl, which starts the load and opens the
 * dialog.
 */
package com.cyvaza.srs.hd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvaza.srs.R;
import com.cyvaza.srs.tools.CustomProgressDialog;

public class ActiveDetailsActivity extends Activity
{
	private TextView textTitle ;
	private WebView resultView ;
	
	private Bitmap bitmap;
	
	public CustomProgressDialog progressDialog ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activedetail_activity);
		
		textTitle = (TextView) findViewById(R.id.login_title_top) ;
		textTitle.setText("活动详情");
		textTitle.setVisibility(View.VISIBLE);
		
		initWebView() ;
	}
	
	private void initWebView()
	{
		resultView = (WebView) findViewById(R.id.activedetails_webview);	
		resultView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		resultView.getSettings().setJavaScriptEnabled(true);
		resultView.getSettings().setPluginsEnabled(true);
		resultView.getSettings().setUseWideViewPort(true);
		resultView.getSettings().setLoadWithOverviewMode(true);
		resultView.getSettings().setSupportZoom(true);
		resultView.getSettings().setBuiltInZoomControls(true);

		if (resultView != null) {
			resultView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url)
                {
                	// progressDialog is created by showProgress inside loadUrl, which initWebView
                	// calls right after setting this client, so it exists by the time a page
                	// finishes.
                	if (progressDialog.isShowing()) {
            			progressDialog.dismiss();
            		}
                }
            });
			if(getIntent().getStringExtra("url").equals("")){
				loadUrl("http://www.baidu.com");
			}else{
				loadUrl(getIntent().getStringExtra("url"));
			}
		}
	}
	
	private void loadUrl(String url) {
		if (resultView != null) {
			
			resultView.loadUrl(url);
						
			// The dialog opens after the load has started; onPageFinished closes it.
			showProgress(R.string.dialog_msg, true);
			
			// reload starts the current page again, so onPageFinished can run more than once; the
			// isShowing check turns a second dismiss into a no-op.
			resultView.reload();
		}
	}
	
	public void showProgress(int resID, boolean canBack)
	{
		// Cancelling the earlier dialog before replacing the field keeps at most one dialog on
		// screen.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this, getResources()
				.getString(resID));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

}
