/*
 * Dialog activity asking to turn on auto-install. The sure button stores 0 as the setting, reports
 * the click and closes; the cancel button closes without changing anything. When the setting says
 * the dialog is not needed, it finishes at once. A colour or ink layout is picked by screen type,
 * and one device flag switches the theme and turns off dimming.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.view.ButtonBottomLineColor;

public class AutoInstallDialogActivity extends BaseActivity implements View.OnClickListener {
    private ButtonBottomLineColor mYes;
    private Button mNo;
    private TextView mTitle, mMessage;
    private Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(HiAppBaseStore.isInk202N){
        	setTheme(R.style.elink_updateall_dialog);
        }
        // Both layouts must contain every id looked up in init.
        if(ResourceManager.getInstance().isNotInkScreen())
            setContentView(R.layout.dialog_autoinstallconfirm_color);
        else
            setContentView(R.layout.dialog_autoinstallconfirm);
        context = this;
        // finish only schedules the close, so the rest of onCreate, including init, still runs.
        if(!SettingUtils.isNeedShowAutoInstallDialog(context))
            finish();
        final Window window = getWindow();
        if(HiAppBaseStore.isInk202N){
            window.setDimAmount(0.0f);
        }
        // Empty strings keep the layout's own title and message.
        init(this, "", "");
    }

    private void init(Context context, String strTitle, String strMsg) {
        mYes = (ButtonBottomLineColor) findViewById(R.id.button_sure_autoinstall);
        mYes.setOnClickListener(this);

        mNo = (Button) findViewById(R.id.button_cancel);
        mNo.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.commondialog_title);
        if (!TextUtils.isEmpty(strTitle))
            mTitle.setText(strTitle);

        // The sure button gets the filled style from ResourceManager; the cancel button keeps the
        // layout's style.
        ResourceManager.getInstance().setBtnNormalBgFill(mYes);

        ResourceManager.getInstance().setCommonDialogShapeBg(findViewById(R.id.commondialog_background));

        mMessage = (TextView) findViewById(R.id.commondialog_message);

        if (!TextUtils.isEmpty(strMsg))
            mMessage.setText(strMsg);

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
            // Stores the setting before reporting and closing. Cancel stores nothing.
            SettingUtils.setAutoInstallApk(context, 0);
            BusinessLogReport.reportAutoInstallClick(true,1);
            finish();
        } else if (v.equals(mNo)) {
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
