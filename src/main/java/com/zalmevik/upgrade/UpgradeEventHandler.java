package com.zalmevik.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.upgrade.util.SUSLog;

/**
 * Receives the self-upgrade events on the main thread: asks the user about a newer version,
 * shows the download progress, and leaves the app (finishApp) when a forced upgrade is refused
 * or cannot be completed. Subclasses may follow the server's answer in handleLoadStrategySuccess.
 */
public abstract class UpgradeEventHandler extends Handler {
	private static final String TAG = "UpgradeEventHandler";

	static final int MSG_STRATEGY_SUCCESS = 1;
	static final int MSG_STRATEGY_FAILED = 2;
	static final int MSG_DOWNLOAD_PROGRESS = 3;
	static final int MSG_DOWNLOAD_FINISHED = 4;
	static final int MSG_DOWNLOAD_FAILED = 5;

	private UpgradeInfo mInfo;
	private ProgressDialog mProgressDialog;

	public UpgradeEventHandler() {
		super(Looper.getMainLooper());
	}

	protected abstract void finishApp();

	/**
	 * updateFlag: 0 no newer version, 1 optional upgrade, 2 forced upgrade.
	 */
	protected void handleLoadStrategySuccess(int targetVersion, int updateFlag) {
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_STRATEGY_SUCCESS:
				mInfo = (UpgradeInfo) msg.obj;
				handleLoadStrategySuccess(mInfo.getTargetVersion(), mInfo.getUpdateFlag());
				if (mInfo.getUpdateFlag() == UpgradeInfo.UPDATE_NONE) {
					showNoUpdate(mInfo);
				} else {
					askUpgrade(mInfo);
				}
				break;
			case MSG_STRATEGY_FAILED:
				SUSLog.e(TAG, "upgrade check failed");
				break;
			case MSG_DOWNLOAD_PROGRESS:
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(msg.arg1);
				}
				break;
			case MSG_DOWNLOAD_FINISHED:
				dismissProgress();
				break;
			case MSG_DOWNLOAD_FAILED:
				dismissProgress();
				if (mInfo != null && mInfo.isForced()) {
					finishApp();
				}
				break;
			default:
				break;
		}
	}

	private static Activity getActivity() {
		Context context = Global.getContext();
		if (context instanceof HiAppBaseStore) {
			// Handed the Application (the check from Settings): ask from the activity the app last resumed.
			context = ((HiAppBaseStore) context).getActivity();
		}
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			return (Activity) context;
		}
		return null;
	}

	private static String getTitle(Context context, UpgradeInfo info) {
		String name = Global.getNameRes() > 0 ? context.getString(Global.getNameRes()) : "";
		String version = info.getVersionName() == null ? "" : info.getVersionName();
		return (name + " " + version).trim();
	}

	/**
	 * Only a check the user asked for answers "no newer version", with the server's text.
	 */
	private void showNoUpdate(UpgradeInfo info) {
		Context context = Global.getContext();
		if (Global.getCheckType() == Global.CHECK_BY_MENU && context != null
				&& !TextUtils.isEmpty(info.getDescription())) {
			Toast.makeText(context, info.getDescription(), Toast.LENGTH_SHORT).show();
		}
	}

	private void askUpgrade(final UpgradeInfo info) {
		final Activity activity = getActivity();
		if (activity == null) {
			SUSLog.d(TAG, "no activity to ask about " + info);
			SelfUpgradeService.finish(Global.getContext());
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(getTitle(activity, info))
				.setMessage(info.getDescription())
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgress(activity, info);
						SelfUpgradeService.download(activity);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SelfUpgradeService.finish(activity);
						if (info.isForced()) {
							finishApp();
						}
					}
				});
		if (Global.getIconRes() > 0) {
			builder.setIcon(Global.getIconRes());
		}
		builder.show();
	}

	/**
	 * A forced upgrade keeps the progress in front until it ends; an optional one can be sent to
	 * the background while the download goes on.
	 */
	private void showProgress(Activity activity, UpgradeInfo info) {
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setTitle(getTitle(activity, info));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(!info.isForced());
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	private void dismissProgress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}
}
