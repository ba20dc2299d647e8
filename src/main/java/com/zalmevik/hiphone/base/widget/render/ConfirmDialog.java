/*
 * Shows a two-button confirmation dialog built from a layout and forwards taps on its cancel and
 * confirm text views to one listener that can be replaced. The click handlers do not dismiss the
 * dialog, so that is left to the listener or the caller.
 */
package com.zalmevik.hiphone.base.widget.render;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.media.jhkplayer.R;

public class ConfirmDialog extends Dialog {
	
	private TextView mCancleTv;
	private TextView mSureTv;
	
	private OnConfirmDialogClickListener mListener;
	
	public ConfirmDialog(Context context) {
		super(context, R.style.updateall_dialog);
		// The layout must be set before init runs, because initView looks up both buttons inside
		// it.
		setContentView(R.layout.dialog_confirm);
		init();
	}
	
	private void init() {
		initView();
		initListener();
	}
	
	private void initView() {
		mCancleTv = (TextView) findViewById(R.id.status_btn_cancle);
		mSureTv = (TextView) findViewById(R.id.status_btn);
 	}
	
	private void initListener() {
		mCancleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null) {
					mListener.onCancle();
				}
			}
		});
		
		mSureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null) {
					mListener.onSure();
				}
			}
		});
	}
	
	/**
	 * Returns this so the call can be chained after the constructor; passing null makes both
	 * buttons do nothing.
	 */
	public ConfirmDialog setOnConfirmDialogClickListener(OnConfirmDialogClickListener mListener) {
		this.mListener = mListener;
		return this;
	}
	
	public interface OnConfirmDialogClickListener {
		public void onCancle();
		public void onSure();
	}

}
