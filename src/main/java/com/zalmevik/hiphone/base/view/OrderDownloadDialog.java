/*
 * Shows a dialog that tells the user the remaining download size of one or more DownloadTasks and
 * offers two choices. The confirm button dismisses the dialog, notifies the order listener, shows
 * a toast and starts DownloadProcessUtil.downloadWifiOrderTasks. The cancel button dismisses and
 * notifies the continue listener. With the remember box checked, confirm stores flow type 1 and
 * cancel stores flow type 2. show(FragmentActivity) keeps one instance per tag.
 */
package com.zalmevik.hiphone.base.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.zalmevik.hiphone.base.util.DownloadProcessUtil;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class OrderDownloadDialog extends DialogFragment {

    private static final String TAG = "OrderDownloadDialog";
    private CheckBox neverShowCb;
    private TextView showDisclaimerTv;
    private Context mContext;
    /**
     * The tasks whose remaining bytes are summed for the message; the list constructor replaces
     * this list with the caller's own.
     */
    private List<DownloadTask> mAppTasks = new ArrayList<>();

    public OrderDownloadDialog() {
    }

    /**
     * A null task is skipped, which leaves the list empty so the message shows no size.
     */
    public OrderDownloadDialog(OnOrderClickListener onOrderClickListener, OnOrderClickListener onContinueClickListener,
                               DownloadTask task) {
        if (task != null) {
            mAppTasks.add(task);
        }
        this.onOrderClickListener = onOrderClickListener;
        this.onContinueClickListener = onContinueClickListener;
    }

    /**
     * The list is kept by reference, not copied, and must not be null because onCreateView loops
     * over it.
     */
    public OrderDownloadDialog(OnOrderClickListener onOrderClickListener, OnOrderClickListener onContinueClickListener,
                               List<DownloadTask> tasks) {
        this.onOrderClickListener = onOrderClickListener;
        this.onContinueClickListener = onContinueClickListener;
        this.mAppTasks = tasks;
    }

    /**
     * Both listeners are null when the framework recreates the fragment through the empty
     * constructor, so each click checks for null before calling them.
     */
    private OnOrderClickListener onOrderClickListener;
    private OnOrderClickListener onContinueClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HiAppBaseStore.isInk202N) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.elink_updateall_dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.updateall_dialog);
        }
    }

    /**
     * A null activity is ignored without logging, and any exception while showing is caught and
     * printed.
     */
    public void show(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null) {
            try {
                FragmentManager manager = fragmentActivity.getSupportFragmentManager();
                Fragment dialogFragment = manager.findFragmentByTag("OrderDownloadDialog");
                if (dialogFragment != null) {
                    manager.beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
                }
                this.show(manager, "OrderDownloadDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // Logs after the base class has dismissed the dialog; both button handlers come through
        // here.
        super.dismiss();
        HiLog.d(TAG + " dialog dismiss");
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
        View view = inflater.inflate(R.layout.dialog_order_download, container, false);
        ResourceManager.getInstance().setCommonDialogShapeBg(view);
        // Kept so the click handlers can still use the activity context after dismiss.
        mContext = getActivity();

        view.findViewById(R.id.tv_dlg_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first is safe for the reads below, because neverShowCb still refers
                // to the view after the dialog closes.
                dismiss();
                if (onOrderClickListener != null) {
                    onOrderClickListener.onClick(v, neverShowCb.isChecked());
                }
                // The checkbox state is passed to the listener and also recorded as flow type 1,
                // so the same choice can be reused later.
                if (neverShowCb.isChecked()) {
                    SettingUtils.setFlowType(mContext, 1);
                }
                UtilTools.showMyToast(mContext, mContext.getString(R.string.order_hint_msg), false, 0);
                DownloadProcessUtil.downloadWifiOrderTasks(mContext);
            }
        });
        view.findViewById(R.id.tv_dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not start any download; it only notifies the caller and, if checked,
                // records flow type 2.
                dismiss();
                if (onContinueClickListener != null) {
                    onContinueClickListener.onClick(v, neverShowCb.isChecked());
                }
                if (neverShowCb.isChecked()) {
                    SettingUtils.setFlowType(mContext, 2);
                }
            }
        });
        showDisclaimerTv = (TextView) view.findViewById(R.id.tv_show_disclaimer);
        neverShowCb = (CheckBox) view.findViewById(R.id.cb_never_show);
        // The checkbox icon is drawn as a square of drawableXY pixels per side.
        Drawable drawable = getResources().getDrawable(ResourceManager.getInstance().setBtnBgCheckStatus(null));
        int drawableXY = getResources().getDimensionPixelOffset(R.dimen.demen_20);
        drawable.setBounds(0, 0, drawableXY, drawableXY);
        neverShowCb.setCompoundDrawables(drawable, null, null, null);
        // Sums the remaining bytes per task: patch size minus downloaded for patch tasks, app size
        // minus downloaded otherwise. For example, an app of 100 MB with 30 MB done plus a patch
        // of 20 MB with 5 MB done gives 85 MB.
        long appSize = 0;
        for (DownloadTask task : mAppTasks) {
            if (task.isPatchTask()) {
                appSize += task.getPatchFileSize() - task.getDownloadSize();
            } else {
                appSize += task.getAppSize() - task.getDownloadSize();
            }
        }
        // No tasks gives the short text with an empty size and one task gives the short text with
        // that task's size. Two or more give the long text with the task count and the total size.
        String mShowDisclaimerText = "";
        if (mAppTasks.size() == 0) {
            mShowDisclaimerText = String.format(mContext.getString(R.string.order_download_notic_short), "");
        } else if (mAppTasks.size() == 1) {
            mShowDisclaimerText = String.format(mContext.getString(R.string.order_download_notic_short), UtilTools.appSizeToString(appSize));
        } else {
            mShowDisclaimerText = String.format(mContext.getString(R.string.order_download_notic_long), mAppTasks.size(),
                    UtilTools.appSizeToString(appSize));
        }
        showDisclaimerTv.setText(mShowDisclaimerText);
        // Unlike the network notice, this dialog can be closed with back or an outside touch, in
        // which case neither listener is called.
        setCancelable(true);
        UtilTools.processInkTextColorByView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width comes from a fixed dimension resource rather than filling the screen.
            params.width = getActivity().getResources().getDimensionPixelOffset(R.dimen.demen_260);
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * hasCheck is the state of the remember checkbox at the moment the button was tapped.
     */
    public interface OnOrderClickListener {
        void onClick(View view, boolean hasCheck);

    }
}
