/*
 * Shows a full-width dialog anchored to the bottom of the screen with a gift code and its usage
 * text taken from MobileGiftInfo. One button dismisses it. The other copies the code to the
 * clipboard and shows a toast, leaving the dialog open. All views and listeners are set up in the
 * constructor, so the dialog is ready to show once built.
 */
package com.zalmevik.hiphone.base.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileGiftInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

/**
 * 礼包领取成功Dialog
 */
public class GiftGetSuccessfulDialog extends Dialog implements View.OnClickListener {
    
    private Context mContext;
    private MobileGiftInfo mMobileGiftInfo;
    
    private TextView mTvGiftCode;
    private TextView mTvUseMethod;
    
    private ButtonBottomLineColor mBtnIKnow;
    private ButtonBottomLineColor mBtnOperate;
    
    
    public GiftGetSuccessfulDialog(Context context, MobileGiftInfo giftInfo) {
        super(context, R.style.updateall_dialog);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gift_get_successful);
        
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if(HiAppBaseStore.isInk202N)
        {
            // On this device type the screen behind the dialog is not dimmed.
            win.setDimAmount(0.0f);
        }
        
        
        mContext = context;
        mMobileGiftInfo = giftInfo;
        
        mTvGiftCode = (TextView) findViewById(R.id.gift_get_successful_gift_code);
        mTvUseMethod = (TextView) findViewById(R.id.gift_get_successful_use_method);
        
        mBtnIKnow = (ButtonBottomLineColor) findViewById(R.id.gift_get_successful_btn_iknow);
        mBtnOperate = (ButtonBottomLineColor) findViewById(R.id.gift_get_successful_btn_operate);
        
        mBtnOperate.setOnClickListener(this);
        mBtnIKnow.setOnClickListener(this);
        
        // With null info the layout's default texts stay, and the copy button does nothing.
        if(mMobileGiftInfo != null) {
            mTvGiftCode.setText(String.format(mContext.getResources().getString(R.string.gift_code_gift_code), mMobileGiftInfo.getGiftCode()));
            String giftInstruction = mMobileGiftInfo.getGiftInstruction();
            mTvUseMethod.setText(giftInstruction == null ? "" : giftInstruction);
        }
    }

    @Override
    public void show() {
        super.show();
        
        // Gravity and size are applied again once the dialog is showing, repeating the
        // constructor's setup.
        Window win =  getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        HiLog.d("GiftGetSuccessfulDialog dialog show");
    }

    @Override
    public void dismiss() {
        super.dismiss();        

        HiLog.d("GiftGetSuccessfulDialog dialog dismiss");
    }

    @Override
    public void onClick(View v) {
        // View equals is identity here, so this matches the exact button instance.
        if(v.equals(mBtnIKnow)) {
            dismiss();
        } else if(v.equals(mBtnOperate) && mMobileGiftInfo != null) {
            ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("gift_code", mMobileGiftInfo.getGiftCode()));
            UtilTools.showMyToast(mContext, mContext.getResources().getString(R.string.gift_status_copied), false, -1);
        }
    }

}
