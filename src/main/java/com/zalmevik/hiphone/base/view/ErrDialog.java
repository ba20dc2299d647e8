/*
 * Modal error dialog whose theme and layout depend on the screen type. The constructor picks the
 * style and either the color or the plain layout, fills in the title and message, and wires both
 * buttons to onClick. setSureListener registers the callback that runs after the sure button.
 */
package com.zalmevik.hiphone.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;

/**
 * Error notice with a title, a message and two buttons. Sure dismisses and tells the listener;
 * cancel only dismisses.
 */
public class ErrDialog extends Dialog implements View.OnClickListener {
    private ButtonBottomLineColor mYes;
    private ButtonBottomLineColor mNo;
    private OnSureClickListener mSureListener;

    public ErrDialog(Activity activity, String title, String content) {
        // HiAppBaseStore.isInk202N picks the theme, while the layout below is picked separately
        // through ResourceManager.
        super(activity, HiAppBaseStore.isInk202N ? R.style.elink_updateall_dialog : R.style.updateall_dialog);
        if (ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.dialog_exit_color);
        } else {
            setContentView(R.layout.dialog_exit);
        }
        // The background shape and then the ink text colors are applied only after setContentView,
        // because both look up views of the chosen layout.
        ResourceManager.getInstance().setCommonDialogShapeBg(findViewById(R.id.commondialog_background));
        ((TextView) findViewById(R.id.commondialog_title)).setText(title);
        ((TextView) findViewById(R.id.commondialog_message)).setText(content);
        mYes = (ButtonBottomLineColor) findViewById(R.id.button_sure);
        mNo = (ButtonBottomLineColor) findViewById(R.id.button_cancel);
        mYes.setOnClickListener(this);
        mNo.setOnClickListener(this);
        UtilTools.processInkTextColorByView(findViewById(R.id.commondialog_background));
    }

    public void setSureListener(OnSureClickListener listener) {
        mSureListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Either button dismisses the dialog before the listener runs.
        dismiss();
        // The listener is optional; with none set, the sure button acts just like cancel.
        if (v == mYes && mSureListener != null) {
            mSureListener.sureClicked();
        }
    }

    public interface OnSureClickListener {
        void sureClicked();
    }
}
