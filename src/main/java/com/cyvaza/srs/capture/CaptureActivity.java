/*
 * The camera opens only once the surface has a size. surfaceChanged sets hasSurface and opens it,
 * onResume reopens it only while that surface still exists, and both onPause and surfaceDestroyed
 * release it. Each preview frame goes to the QR reader. The first success sets decoded, which
 * drops later frames and stops initCamera from reopening, so coming back to the screen does not
 * scan again. Confirming the result dialog finishes the activity.
 */
package com.cyvaza.srs.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.cyvaza.srs.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫: 相机预览，逐帧(NV21)解码二维码，识别成功后停止预览并显示内容
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceView mSurfaceView;
	private Camera mCamera;
	/**
	 * True between surfaceChanged and surfaceDestroyed. setPreviewDisplay needs a live surface, so
	 * onResume opens the camera only while this holds.
	 */
	private boolean hasSurface = false;
	/** 已识别出结果 */
	private boolean decoded = false;
	/**
	 * One reader is reused for every frame, and onPreviewFrame resets it after each attempt so no
	 * state carries into the next frame.
	 */
	private QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			initCamera(mSurfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/** 预览界面有了尺寸后打开相机 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		hasSurface = true;
		initCamera(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	private void initCamera(SurfaceHolder holder) {
		// Prevents a second open when both surfaceChanged and onResume fire, or when the surface
		// changes size. It also prevents reopening after a code was read.
		if (mCamera != null || decoded) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);// 竖屏显示
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** 每一帧预览画面都尝试按二维码解码 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			decoded = true;
			closeCamera();
			showResult(result.getText());
		} catch (ReaderException e) {
			// 这一帧没有可识别的二维码，等待下一帧
		} finally {
			mReader.reset();
		}
	}

	/** 显示扫描结果，确定后返回 */
	private void showResult(String text) {
		new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(text).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
