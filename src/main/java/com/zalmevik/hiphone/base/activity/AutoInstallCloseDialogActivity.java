/*
 * Dialog activity that stores 0 as the auto-install setting and reports an auto-install click as
 * soon as it is first created. The sure button then just closes, keeping 0, while the cancel
 * button stores -1 and closes. Touches outside it do not dismiss it.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.view.ButtonBottomLineColor;

public class AutoInstallCloseDialogActivity extends BaseActivity implements View.OnClickListener {
    private ButtonBottomLineColor mYes, mNo;
    private TextView mTitle, mMessage;
    private Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        // The theme is applied before setContentView so the layout inflates with it.
        if(HiAppBaseStore.isInk202N){
        	setTheme(R.style.elink_updateall_dialog);
        }
        setContentView(R.layout.dialog_autoinstallclose);
        context = this;
        final Window window = getWindow();
        if(HiAppBaseStore.isInk202N){
            window.setDimAmount(0.0f);
        }
        // Empty title and message keep the texts from the layout.
        init(this, "", "");
        // Runs only on the first creation, not when the activity is recreated, so the value and
        // the report happen once.
        if (savedInstanceState == null) {
            SettingUtils.setAutoInstallApk(context, 0);
            BusinessLogReport.reportAutoInstallClick(true,1);
        }
        // The second call has the same effect as the first at the top of onCreate.
        setFinishOnTouchOutside(false);
    }

    private void init(Context context, String strTitle, String strMsg) {
        mYes = (ButtonBottomLineColor) findViewById(R.id.button_sure);
        mYes.setOnClickListener(this);

        mNo = (ButtonBottomLineColor) findViewById(R.id.button_cancel);
        mNo.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.commondialog_title);

        if (!TextUtils.isEmpty(strTitle))
            mTitle.setText(strTitle);

        ResourceManager.getInstance().setCommonDialogShapeBg(findViewById(R.id.commondialog_background));

        mMessage = (TextView) findViewById(R.id.commondialog_message);

        if (!TextUtils.isEmpty(strMsg))
            mMessage.setText(strMsg);

        // Centres the window and sizes it to its content.
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setLayout(
            AbsoluteLayout.LayoutParams.WRAP_CONTENT,
            AbsoluteLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mYes)) {
            finish();
        } else if (v.equals(mNo)) {
            // Overwrites the 0 stored in onCreate, so cancelling leaves -1.
            SettingUtils.setAutoInstallApk(context, -1);
            finish();
        }
    }

    /**
     * Only usable after onCreate, because mYes is assigned in init.
     */
    public void setPositiveButton(String str) {
        mYes.setText(str);
    }

    public void setNegativeButton(String str) {
        mNo.setText(str);
    }

	@Override
	public void reloadData(View netView) {
	}
}
