/*
 * Builds and shows a dialog pinned to the bottom of the screen with three tappable rows. Tapping a
 * row reports its index (0, 1 or 2) to the caller's callback and then dismisses the dialog. The
 * already-shown Dialog is returned to the caller.
 */
package com.cyvaza.srs.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.srs.R;

public class FeedbackActionSheet {
	private FeedbackActionSheet() {

	}

	/**
	 * The callback must be non-null, because every row calls it. The cancel listener is optional.
	 * Since tapping outside never cancels, it fires only on other cancels, such as the back key.
	 */
	public static Dialog showSheet(Context context,
			final OnActionSheetSelected acitonSheetSelcted,
			DialogInterface.OnCancelListener cancleListener) {
		final Dialog dlg = new Dialog(context, R.style.FeedbackActionSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.feedback_actionsheet, null);
		// A minimum width of 10000 px is wider than any real screen, so the sheet's layout
		// stretches across the whole dialog window.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);

		TextView Title = (TextView) layout.findViewById(R.id.title);
		TextView Content = (TextView) layout.findViewById(R.id.content);
		TextView Cancel = (TextView) layout.findViewById(R.id.cancel);

		Title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acitonSheetSelcted.OnClick(0);
				dlg.dismiss();
			}
		});

		Content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acitonSheetSelcted.OnClick(1);
				dlg.dismiss();
			}
		});

		Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acitonSheetSelcted.OnClick(2);
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// With BOTTOM gravity, y is an offset from the bottom edge, and a large negative value
		// keeps the sheet against that edge. onWindowAttributesChanged then applies the changed
		// params to the window.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(false);
		if (cancleListener != null) {
			dlg.setOnCancelListener(cancleListener);
		}

		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}

	/**
	 * The index passed to OnClick follows the row order: 0 for the title row, 1 for the content
	 * row, 2 for the cancel row.
	 */
	public interface OnActionSheetSelected {
		void OnClick(int whichBtton);
	}
}
