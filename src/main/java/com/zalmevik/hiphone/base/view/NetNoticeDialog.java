/*
 * Shows a non-cancelable, full-width network notice with two checkboxes, text built from the app
 * name and store type, and two clickable spans that open AppNoticeActivity. onCreate picks the
 * window style, onCreateView builds and wires the view, and onStart sizes the window. Confirm
 * stores the WLAN-only auto-update flag and whether to show the notice again, then calls the
 * caller's confirm listener. The cancel button gets the caller's listener as is.
 * show(FragmentActivity) removes any earlier instance under the same tag before adding this one.
 */
package com.zalmevik.hiphone.base.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.AppNoticeActivity;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

@SuppressLint("ValidFragment")
public class NetNoticeDialog extends DialogFragment {

    private static final String TAG = "NetNoticeDialog";
    private CheckBox neverShowCb;
    private CheckBox updateWlanFree;
    private TextView mShowPointTv;
    private TextView mShowDisclaimerTv;
    private TextView mGetSdTv;
    private TextView mGetNetTv;
    /**
     * Set only by the three-argument constructor; when the framework recreates the fragment
     * through the empty constructor, both listeners are null.
     */
    private View.OnClickListener onConfirmClickListener;
    private View.OnClickListener onCancelClickListener;

    public NetNoticeDialog() {
    }

    /**
     * The Context argument is not stored; only the two listeners are kept.
     */
    public NetNoticeDialog(Context context,
                           View.OnClickListener onConfirmClickListener, View.OnClickListener onCancelClickListener) {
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
        View view = inflater.inflate(R.layout.dialog_net_confirm, container, false);
        neverShowCb = (CheckBox) view.findViewById(R.id.cb_never_show);
        updateWlanFree = (CheckBox) view.findViewById(R.id.wlan_free_update);
        // Both checkbox icons are sized to the same square, drawableXY pixels per side, before
        // setCompoundDrawables, which uses these bounds as given.
        int drawableXY = getResources().getDimensionPixelOffset(R.dimen.demen_32);
        Drawable drawable = getResources().getDrawable(ResourceManager.getInstance().setBtnBgCheckStatus(null));
        drawable.setBounds(0, 0, drawableXY, drawableXY);

        Drawable wlanDrawable = getResources().getDrawable(ResourceManager.getInstance().setBtnBgCheckStatus(null));
        wlanDrawable.setBounds(0, 0, drawableXY, drawableXY);
        neverShowCb.setCompoundDrawables(drawable, null, null, null);
        updateWlanFree.setCompoundDrawables(wlanDrawable, null, null, null);
        // Every toggle of the WLAN checkbox writes the auto-update-only-WLAN setting at once, so
        // the value is saved even if the user later cancels.
        updateWlanFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingUtils.setAutoUpdateOnlyWifi(getContext(), updateWlanFree.isChecked());
            }
        });
        // Both boxes start checked; if the layout's initial state is unchecked, this fires the
        // listener above and stores the WLAN-only setting as true right away.
        neverShowCb.setChecked(true);
        updateWlanFree.setChecked(true);

        // Confirm writes the WLAN flag again and stores "show notice again" as the inverse of the
        // never-show box, then notifies the caller; closing the dialog is left to that listener.
        view.findViewById(R.id.tv_dlg_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingUtils.setAutoUpdateOnlyWifi(getContext(), updateWlanFree.isChecked());
                SettingUtils.setNeedShowNetNotice(getContext(), !neverShowCb.isChecked());
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onClick(v);
                }
            }
        });

        // A null cancel listener leaves the cancel button with no click action, and the dialog
        // itself is not cancelable.
        view.findViewById(R.id.tv_dlg_cancel).setOnClickListener(onCancelClickListener);
        mShowDisclaimerTv = (TextView) view.findViewById(R.id.tv_show_disclaimer);
        mShowPointTv = (TextView) view.findViewById(R.id.tv_show_point_link);
        // The disclaimer format string receives the app name three times, one for each placeholder
        // it uses.
        String mShowDisclaimerText = getContext().getString(R.string.netnotice_msg, getContext().getString(HiAppBaseStore.getApplication().AppNameRes), getContext().getString(HiAppBaseStore.getApplication().AppNameRes), getContext().getString(HiAppBaseStore.getApplication().AppNameRes));
        mShowDisclaimerTv.setText(mShowDisclaimerText);

        mGetSdTv = (TextView) view.findViewById(R.id.tv_show_point_sd_content);

        // Store builds fill both the storage and network texts with the patch label; other builds
        // use the game label, and the layout is otherwise the same.
        if (HiAppBaseStore.getApplication().isStore()) {
            String mGetSdText = getContext().getString(R.string.netnotice_msg_sd, getContext().getString(R.string.download_app_patch),getContext().getString(R.string.download_app_patch));
            mGetSdTv.setText(mGetSdText);
            mGetNetTv = (TextView) view.findViewById(R.id.tv_show_point_phone_content);
            String mGetNetText = getContext().getString(R.string.netnotice_msg_net, getContext().getString(R.string.download_app_patch));
            mGetNetTv.setText(mGetNetText);
        } else {
            String mGetSdText = getContext().getString(R.string.netnotice_msg_sd, getContext().getString(R.string.download_app_game),getContext().getString(R.string.download_app_game));
            mGetSdTv.setText(mGetSdText);
            mGetNetTv = (TextView) view.findViewById(R.id.tv_show_point_phone_content);
            String mGetNetText = getContext().getString(R.string.netnotice_msg_net, getContext().getString(R.string.download_app_game));
            mGetNetTv.setText(mGetNetText);
        }

        String linkStr = getContext().getString(R.string.netnotice_msg_link);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(linkStr);

        // The resource string must contain a 《 with at least six characters from it to the end;
        // the first 《 starts the user-notice span and the last 《 starts the safety-notice span.
        int indexS = linkStr.indexOf("《");
        // Each span is six characters long. If the string holds only one 《, both spans cover the
        // same range.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent MainAppNoticeDialog = new Intent(getActivity(), AppNoticeActivity.class);
                // NEW_TASK is added so the start does not depend on the caller's task; the extras
                // give the notice page's address and its title.
                MainAppNoticeDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainAppNoticeDialog.putExtra("KEY_START",true);
                MainAppNoticeDialog.putExtra("appurl", "https://notice.example/vodapptv/spa/howhelp?hideHeader=1&id=244#244");
                MainAppNoticeDialog.putExtra("app_url_name",getContext().getString(R.string.user_dis));
                getActivity().startActivity(MainAppNoticeDialog);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(NetNoticeDialog.this.getResources().getColor(R.color.hisense_vision_five));
                ds.setUnderlineText(false);
            }
        }, indexS, indexS + 6, 0);

        // lastIndexOf picks the second bracketed title when the string holds two.
        int indexSafe = linkStr.lastIndexOf("《");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent MainAppNoticeDialog = new Intent(getActivity(), AppNoticeActivity.class);
                MainAppNoticeDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainAppNoticeDialog.putExtra("KEY_START",true);
                MainAppNoticeDialog.putExtra("appurl", "https://notice.example/vodapptv/spa/howhelp?hideHeader=1&id=260#260");
                MainAppNoticeDialog.putExtra("app_url_name",getContext().getString(R.string.safe_dis));
                getActivity().startActivity(MainAppNoticeDialog);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(NetNoticeDialog.this.getResources().getColor(R.color.hisense_vision_five));
                ds.setUnderlineText(false);
            }
        }, indexSafe, indexSafe + 6, 0);

        // LinkMovementMethod is required for the ClickableSpans to receive taps; without it the
        // text is drawn but not clickable.
        mShowPointTv.setMovementMethod(LinkMovementMethod.getInstance());
        mShowPointTv.setText(builder, TextView.BufferType.SPANNABLE);
        // Uses the colour resource as the highlight behind a tapped span.
        mShowPointTv.setHighlightColor(getResources().getColor(R.color.color_00000000));
        // Back press and outside touches do not close the dialog, so the user must use one of the
        // two buttons.
        setCancelable(false);
        UtilTools.processInkTextColorByView(view);
        ResourceManager.getInstance().setCommonDialogShapeBg(view.findViewById(R.id.dialog_net_bg));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isInk202N devices get the elink dialog style; all others get the standard one. Both drop
        // the title bar.
        if (HiAppBaseStore.isInk202N) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.elink_updateall_dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.updateall_dialog);
        }
    }

    /**
     * Exceptions thrown while showing, such as a commit after the activity saved its state, are
     * caught and printed rather than crashing the caller.
     */
    public void show(FragmentActivity fragmentActivity) {
        try {
            if (fragmentActivity != null) {
                FragmentManager manager = fragmentActivity.getSupportFragmentManager();
                Fragment dialogFragment = manager.findFragmentByTag("NetNoticeDialog");
                // Removing any fragment already under this tag keeps at most one copy on screen;
                // commitAllowingStateLoss lets the removal go through even after the state was
                // saved.
                if (dialogFragment != null) {
                    manager.beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
                }
                this.show(manager, "NetNoticeDialog");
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
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The window fills the screen width. It is pinned to the bottom edge only when
            // ResourceManager reports a screen that is not ink.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if(ResourceManager.getInstance().isNotInkScreen()) {
                params.gravity = Gravity.BOTTOM;
            }
            dialog.getWindow().setAttributes(params);
        }
    }
}
