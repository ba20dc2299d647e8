/*
 * Builds a wrap-content popup that shows a given label, and later shows it above an anchor view.
 * getPopupWindow only creates the window; showAsDropDown positions and shows it after a delay.
 */
package com.zalmevik.hiphone.base.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hitv.logging.HiLog;

public class PopupWindowUtil {

	public static PopupWindow getPopupWindow(Context context, String rightName) {

		final View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		        R.layout.include_manage_popupwindow, null);

		final PopupWindow mPopupWindow = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);

		((TextView) v.findViewById(R.id.manage_change_location_text_view)).setText(rightName);

		mPopupWindow.setOutsideTouchable(false);

		return mPopupWindow;
	}

	public static void showAsDropDown(final Activity activity, final PopupWindow popupWindow, final View view) {
		// The gravity overload of showAsDropDown exists from API 19 on, so on older devices the
		// popup is never shown.
		if (Build.VERSION.SDK_INT >= 19) {
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Checked again when the runnable runs, because the activity can start
					// finishing during the 500 ms delay.
					if (activity != null && !activity.isFinishing()) {
						// The horizontal offset is half the anchor width less demen_17. The
						// vertical offset is minus the anchor height plus demen_46, which lifts
						// the popup above the anchor instead of below it.
						int xOffset = view.getMeasuredWidth() / 2 - (int) view.getResources()
						        .getDimensionPixelOffset(R.dimen.demen_17);

						int yOffset = -(view.getMeasuredHeight() + (int) view.getResources()
						        .getDimensionPixelOffset(R.dimen.demen_46));
						HiLog.d("showAsDropDown:" + xOffset + " yOffset:" + yOffset);

						popupWindow.showAsDropDown(view, xOffset, yOffset, Gravity.TOP);
					}

				}
			}, 500);
		}
	}
}
