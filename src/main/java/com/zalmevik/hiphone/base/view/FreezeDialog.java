/*
 * Shows a confirmation dialog with a "never show" checkbox, ticked by default, and confirm and
 * cancel buttons. Confirm writes the checkbox state as 1 or 0 to the global setting
 * KEY_FROZEN_SHOW, runs the caller's confirm listener and dismisses; cancel runs the cancel
 * listener and dismisses. The listeners arrive only through the constructor.
 * show(FragmentActivity) removes any fragment with the same tag before adding this one, and
 * onStart fixes the window width.
 */
package com.zalmevik.hiphone.base.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

/**
 * Suppresses the lint check on the non-default constructor. The listeners are not kept in
 * arguments, so an instance rebuilt through the empty constructor has null listeners, and its
 * buttons only write the setting and dismiss.
 */
@SuppressLint("ValidFragment")
public class FreezeDialog extends DialogFragment {

    public static final String KEY_FROZEN_SHOW = "active_frozen_show_no_tip";

    private TextView showDisclaimerTv;
    private CheckBox neverShowCb;
    private View.OnClickListener onConfirmClickListener;
    private View.OnClickListener onCancelClickListener;
    /**
     * Serves as both the log prefix and the fragment tag used in show.
     */
    private static final String TAG = "NetNoticeDialog";

    public FreezeDialog() {
    }

    /**
     * The context parameter is not stored.
     */
    public FreezeDialog(Context context, View.OnClickListener onConfirmClickListener, View.OnClickListener onCancelClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
        this.onCancelClickListener = onCancelClickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_freeze_confirm, container, false);
        ResourceManager.getInstance().setCommonDialogShapeBg(contentView.findViewById(R.id.freeze_dialog_bg));
        neverShowCb = (CheckBox) contentView.findViewById(R.id.cb_never_show);
        // setCompoundDrawables uses the drawable's bounds as they are, so a demen_20 square is set
        // first.
        Drawable drawable = getResources().getDrawable(ResourceManager.getInstance().setBtnBgCheckStatus(null));
        int size = getResources().getDimensionPixelOffset(R.dimen.demen_20);
        drawable.setBounds(0, 0, size, size);
        neverShowCb.setCompoundDrawables(drawable, null, null, null);
        // Starting ticked means confirming without touching the box stores 1.
        neverShowCb.setChecked(true);
        contentView.findViewById(R.id.tv_dlg_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ticked "never show" box lets runApk unfreeze without asking next time.
                try {
                    // Writing global settings needs a system-level permission; a thrown exception
                    // is only printed, and the listener and dismissal still run.
                    Settings.Global.putInt(getContext().getContentResolver(), KEY_FROZEN_SHOW, neverShowCb.isChecked() ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onClick(v);
                }
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv_dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(v);
                }
                dismiss();
            }
        });
        showDisclaimerTv = (TextView) contentView.findViewById(R.id.tv_show_disclaimer);
        // Back or an outside tap cancels through onCancel, which does not call
        // onCancelClickListener.
        setCancelable(true);
        UtilTools.processInkTextColorByView(contentView);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HiAppBaseStore.isInk202N)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.elink_updateall_dialog);
        else
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.updateall_dialog);
    }

    /**
     * A null activity is only logged. Exceptions from the transaction or from show, such as one
     * thrown after the state has been saved, are printed and the dialog is not shown.
     */
    public void show(FragmentActivity fragmentActivity) {
        try {
            if (fragmentActivity != null) {
                FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                Fragment prev = fm.findFragmentByTag(TAG);
                if (prev != null) {
                    fm.beginTransaction().remove(prev).commitAllowingStateLoss();
                }
                show(fm, TAG);
            } else {
                HiLog.d(" " + TAG + " fragmentActivity null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            WindowManager.LayoutParams params = dialog.getWindow()
                    .getAttributes();
            Resources resources = getActivity().getResources();
            // Set in onStart because the dialog's window exists by then; only the width changes,
            // and the height keeps the value from the style.
            params.width = resources.getDimensionPixelOffset(R.dimen.demen_260);
            dialog.getWindow().setAttributes(params);
        }
    }

}
