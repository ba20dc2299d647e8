/*
 * A DialogFragment with a title, a message and two ButtonBottomLineColor buttons. Values set
 * before the views exist go into the argument Bundle; onCreate reads them from the arguments, or
 * from saved state when there are none, and onCreateView applies them. After the views exist the
 * setters change the buttons directly. Clicking either button dismisses the dialog and then calls
 * its listener. Listeners are held only in fields, not in any Bundle. Layout, window width and
 * gravity depend on whether ResourceManager reports a non-ink screen; the window style depends on
 * HiAppBaseStore.isInk202N.
 */
package com.zalmevik.hiphone.base.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

@SuppressLint("ValidFragment")
public class CommonDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "CommonDialog";

    /**
     * Bundle keys shared by the arguments and the saved instance state.
     */
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_MSG = "KEY_MSG";
    private static final String KEY_CONFIRM = "KEY_CONFIRM";
    private static final String KEY_CANCEL = "KEY_CANCEL";
    private static final String KEY_IS_CANCEL_GONE = "KEY_IS_CANCEL_GONE";

    /**
     * Divider view that is hidden together with the cancel button.
     */
    private View mAppDetail;
    private ButtonBottomLineColor mYes;
    private ButtonBottomLineColor mNo;
    private TextView mTitle;
    private TextView mMessage;

    private String mTitleString;
    private String mMsgString;
    private String mConfirmButtonString;
    private String mCancelButtonString;

    private DialogInterface.OnClickListener mPositiveListener;
    /**
     * Called by the cancel button and by onCancel.
     */
    private DialogInterface.OnClickListener mNativeListener;
    private boolean mIsCancelInvisible = false;

    public CommonDialog() {

    }

    /**
     * Puts title and message into the arguments, so later setter calls can add button texts to the
     * same Bundle.
     */
    public CommonDialog(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MSG, message);
        setArguments(bundle);
    }

    public static CommonDialog newInstance(String title, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MSG, message);
        // Same as the two-argument constructor, but the instance is built through the no-argument
        // constructor.
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.setArguments(bundle);
        return commonDialog;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mYes)) {
            // Dismisses first, then calls the listener with which = 0 for both buttons.
            dismissAllowingStateLoss();
            if (mPositiveListener != null) {
                mPositiveListener.onClick(getDialog(), 0);
            }
        } else if (v.equals(mNo)) {
            dismissAllowingStateLoss();
            if (mNativeListener != null) {
                mNativeListener.onClick(getDialog(), 0);
            }
        }
    }

    public void setPositiveButton(String buttonTxt, DialogInterface.OnClickListener ll) {
        // With views present an empty text keeps the current label; before that the text, even
        // empty, is stored for onCreateView, which also skips empty values.
        if (mYes != null) {
            if (!TextUtils.isEmpty(buttonTxt)) {
                mYes.setText(buttonTxt);
            }
        } else {
            getArguments().putString(KEY_CONFIRM, buttonTxt);
        }
        mPositiveListener = ll;
    }

    public void setNegativeButton(String buttonTxt, DialogInterface.OnClickListener ll) {
        if (mNo != null) {
            if (!TextUtils.isEmpty(buttonTxt)) {
                mNo.setText(buttonTxt);
            }
        } else {
            getArguments().putString(KEY_CANCEL, buttonTxt);
        }
        mNativeListener = ll;
    }

    public void setCancelInvisible() {
        // With views present, hides the cancel button and the divider and gives the confirm button
        // the single-button background; otherwise it records the flag so onCreateView does this
        // later.
        if (mNo != null) {
            mNo.setVisibility(View.GONE);
            mAppDetail.setVisibility(View.GONE);

            mYes.setBackgroundResource(R.drawable.list_item_selector_dialog_all);

        } else {
            getArguments().putBoolean(KEY_IS_CANCEL_GONE, true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HiAppBaseStore.isInk202N) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.elink_updateall_dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.updateall_dialog);
        }

        Bundle arguments = getArguments();
        // Arguments take priority; saved state is read only when the fragment has no arguments.
        if (arguments != null) {
            mTitleString = arguments.getString(KEY_TITLE);
            mMsgString = arguments.getString(KEY_MSG);
            mConfirmButtonString = arguments.getString(KEY_CONFIRM);
            mCancelButtonString = arguments.getString(KEY_CANCEL);
            mIsCancelInvisible = arguments.getBoolean(KEY_IS_CANCEL_GONE, false);
        } else if (savedInstanceState != null) {
            mTitleString = savedInstanceState.getString(KEY_TITLE);
            mMsgString = savedInstanceState.getString(KEY_MSG);
            mConfirmButtonString = savedInstanceState.getString(KEY_CONFIRM);
            mCancelButtonString = savedInstanceState.getString(KEY_CANCEL);
            mIsCancelInvisible = savedInstanceState.getBoolean(KEY_IS_CANCEL_GONE, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys that onCreate reads back.
        outState.putString(KEY_TITLE,mTitleString);
        outState.putString(KEY_MSG,mMsgString);
        outState.putString(KEY_CONFIRM,mConfirmButtonString);
        outState.putString(KEY_CANCEL,mCancelButtonString);
        outState.putBoolean(KEY_IS_CANCEL_GONE,mIsCancelInvisible);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling reaches the same negative listener as the cancel button, also with which = 0.
        if (mNativeListener != null) {
            mNativeListener.onClick(dialog, 0);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        HiLog.d("Common dialog dismiss");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = null;
        if (ResourceManager.getInstance().isNotInkScreen()) {
            contentView = inflater.inflate(R.layout.dialog_exit_color, container, false);

        } else {
            contentView = inflater.inflate(R.layout.dialog_exit, container, false);
        }

        // The background view is passed to ResourceManager before the buttons are wired up.
        ResourceManager.getInstance().setCommonDialogShapeBg(contentView.findViewById(R.id.commondialog_background));
        mYes = (ButtonBottomLineColor) contentView.findViewById(R.id.button_sure);
        mYes.setOnClickListener(this);
        if (!TextUtils.isEmpty(mConfirmButtonString)) {
            mYes.setText(mConfirmButtonString);
        }

        mNo = (ButtonBottomLineColor) contentView.findViewById(R.id.button_cancel);
        mNo.setOnClickListener(this);
        if (!TextUtils.isEmpty(mCancelButtonString)) {
            mNo.setText(mCancelButtonString);
        }

        // Back key and outside touches do not close the dialog; only the buttons do.
        setCancelable(false);
        mTitle = (TextView) contentView.findViewById(R.id.commondialog_title);
        mTitle.setText(mTitleString);
        mMessage = (TextView) contentView.findViewById(R.id.commondialog_message);
        mMessage.setText(mMsgString);
        // Must be found before setCancelInvisible runs, since that method hides it once mNo
        // exists.
        mAppDetail = contentView.findViewById(R.id.app_detail_split_line_1);

        if (mIsCancelInvisible) {
            setCancelInvisible();
        }

        // The blue button colour on colour ink screens comes after this pass, so it is not
        // overwritten by it.
        UtilTools.processInkTextColorByView(contentView);
        if (ResourceManager.getInstance().isInkColorScreen()) {
            mYes.setTextColor(getContext().getResources().getColor(R.color.elink_color_0000ff));
            mNo.setTextColor(getContext().getResources().getColor(R.color.elink_color_0000ff));
        }
        return contentView;
    }

    public void show(FragmentActivity activity) {
        // A null activity shows nothing; any earlier dialog under the same tag is removed first,
        // and exceptions are only printed.
        if (activity != null) {
            try {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment prev = fragmentManager.findFragmentByTag(TAG);
                if (prev != null) {
                    fragmentManager.beginTransaction().remove(prev).commitAllowingStateLoss();
                }
                show(fragmentManager, TAG);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Non-ink screens anchor the dialog at the bottom with demen_340 width; others keep
            // the default gravity and use demen_260.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                params.gravity = Gravity.BOTTOM;
                params.width = getActivity().getResources().getDimensionPixelOffset(R.dimen.demen_340);
            } else {
                params.width = getActivity().getResources().getDimensionPixelOffset(R.dimen.demen_260);
            }

            dialog.getWindow().setAttributes(params);

        }
    }
}
