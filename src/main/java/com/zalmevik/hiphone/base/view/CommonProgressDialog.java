/*
 * A ProgressDialog that, on creation, swaps in its own layout. It hands the background view to
 * ResourceManager and fixes the window at demen_188 by demen_126. dismiss also writes a log line;
 * show only delegates.
 */
package com.zalmevik.hiphone.base.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hitv.logging.HiLog;

@SuppressLint("ValidFragment")
public class CommonProgressDialog extends ProgressDialog {

    public static final String TAG = "CommonProgressDialog";

    public CommonProgressDialog(Context context) {
        super(context);
    }

    public CommonProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        HiLog.d("CommonProgressDialog dismiss");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after ProgressDialog's own setup, so this layout and size replace the defaults.
        initView(this.getContext());
    }


    @Override
    public void show() {
        super.show();
    }

    public void initView(Context context) {
        setContentView(R.layout.dialog_common_progress);

        ResourceManager.getInstance().setCommonDialogShapeBg(findViewById(R.id.commondialog_background));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Both sizes are read from the context passed in, here the dialog's own.
        params.width = context.getResources().getDimensionPixelOffset(R.dimen.demen_188);
        params.height = context.getResources().getDimensionPixelOffset(R.dimen.demen_126);

        getWindow().setAttributes(params);
    }
}
