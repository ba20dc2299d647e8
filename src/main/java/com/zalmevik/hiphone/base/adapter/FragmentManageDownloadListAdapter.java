/*
 * Drives a download-management list that shows a downloading header, the in-progress tasks, a
 * downloaded header and the finished tasks, all held in one flat mDataList. getView binds each row
 * through one of three holders, and every task row's bound DownloadTask gets the adapter added as
 * its DownloadListener. Download callbacks are posted to the main thread, where they re-sort rows
 * between the two sections, recount them in refreshStartAllBtn and redraw. Per-row clicks, the
 * clear-all link and the start-all link decide what to do from a status that
 * UtilTools.checkAppStatusDis computes from a MobileAppInfo built out of the task. Callers should
 * call release when the list goes away so the tasks drop this listener.
 */
package com.zalmevik.hiphone.base.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.Const.AppStatusDis;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.util.UtilTools.CPDListener;
import com.zalmevik.hiphone.base.view.CommonDialog;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog.OnOrderClickListener;
import com.zalmevik.hiphone.base.view.SplitSpaceView;
import com.zalmevik.hiphone.base.view.TextViewBottomLine;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on mDataList being ordered as index 0 the downloading header, then downloading tasks,
 * then the downloaded header, then downloaded tasks; the sort helpers and the split-line logic
 * depend on that order.
 */
public class FragmentManageDownloadListAdapter extends BaseAdapter implements DownloadListener {

	private static final long serialVersionUID = -6689907185135963118L;
	private Activity mActivity;
	/**
	 * Owned and mutated in place by this adapter (removals, moves and clear-all), so the list
	 * passed in is changed for the caller as well.
	 */
	private List<ManageDownloadItemData> mDataList;
	/**
	 * Holder of the most recently bound downloading header, kept so refreshStartAllBtn can update
	 * the start-all label without a rebind; it stays null until that header is first shown.
	 */
	private DownloadingHeaderHolder mDownloadingHeaderHolder;
	/**
	 * Bound to the main Looper so every listener callback that edits mDataList or calls
	 * notifyDataSetChanged runs on the UI thread, whatever thread reported it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Section counts written only by refreshStartAllBtn and read by getView to decide which task
	 * row is the last downloading one.
	 */
	private int mDownloadingSize = 0;
	private int mDownloadedSize = 0;

	public FragmentManageDownloadListAdapter(Activity activity, List<ManageDownloadItemData> dataList) {
		mActivity = activity;
		mDataList = dataList;
	}

	/**
	 * Removes this adapter from the listener set of every row's task; header rows have no task and
	 * are skipped.
	 */
	public void release() {
		if (mDataList != null && mDataList.size() > 0) {
			for (ManageDownloadItemData item : mDataList) {
				DownloadTask task = item.mDownloadTask;
				if (task != null) {
					task.removeDownloadListener(this);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three ManageDownloadItemData type constants 0, 1 and 2, which
		// getItemViewType returns directly; BaseAdapter requires each view type to lie in 0 to
		// this count minus one.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return mDataList.get(position).mType;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a position outside the list.
		Object rst = null;
		int size = mDataList.size();
		if (position >= 0 && position < size) {
			rst = mDataList.get(position);
		}
		return rst;

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int viewType = getItemViewType(position);
		if (viewType == ManageDownloadItemData.TYPE_HEAD_DOWNLODING) {
			DownloadingHeaderHolder downloadingHeaderHolder;
			// A recycled view is reused only when its tag is the holder for this row type, so a
			// view from another section is never bound with the wrong holder.
			if (view == null || view.getTag() == null || !(view.getTag() instanceof DownloadingHeaderHolder)) {
				// Ink and non-ink screens get different layouts; the same choice is made for all
				// three row types.
				if (ResourceManager.getInstance().isNotInkScreen()) {
					view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_download_manage_item_0_color, null);
				} else {
					view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_download_manage_item_0, null);
				}
				downloadingHeaderHolder = new DownloadingHeaderHolder(view);
				view.setTag(downloadingHeaderHolder);
			} else {
				downloadingHeaderHolder = (DownloadingHeaderHolder) view.getTag();
			}
			// Item 1 being anything but the downloaded header means at least one downloading task
			// exists, so the header is shown with its count; otherwise it is collapsed.
			if (mDataList.size() > 1 && mDataList.get(1).mType != ManageDownloadItemData.TYPE_HEAD_DOWNLODED) {
				downloadingHeaderHolder.getTvDes().setVisibility(View.VISIBLE);
				downloadingHeaderHolder.getTvDes().setText(mActivity.getString(R.string.fragment_manage_download_task, mDataList.get(position).size));
				ResourceManager.getInstance().setTextViewGravity(downloadingHeaderHolder.getTvDes());
				ResourceManager.getInstance().setViewStyleHeight(downloadingHeaderHolder.getSplitSpaceView());
				downloadingHeaderHolder.getTvStartAll().setVisibility(View.VISIBLE);
				downloadingHeaderHolder.getContentView().setVisibility(View.VISIBLE);
				downloadingHeaderHolder.getContentView().setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				downloadingHeaderHolder.getTvDes().setVisibility(View.GONE);
				downloadingHeaderHolder.getTvStartAll().setVisibility(View.GONE);
				downloadingHeaderHolder.getContentView().setVisibility(View.GONE);

				// A zero-width, one-pixel layout keeps the header row in the list while hiding it,
				// since a list row cannot be given no height at all.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(0, 1);
				downloadingHeaderHolder.getContentView().setLayoutParams(param);
			}
			// Recounts the sections and sets the start-all label each time this header is bound,
			// so the counts and text follow the current list.
			mDownloadingHeaderHolder = downloadingHeaderHolder;
			refreshStartAllBtn();
		} else if (viewType == ManageDownloadItemData.TYPE_HEAD_DOWNLODED) {
			DownloadedHeaderHolder downloadedHeaderHolder;
			if (view == null || view.getTag() == null || !(view.getTag() instanceof DownloadedHeaderHolder)) {
				if (ResourceManager.getInstance().isNotInkScreen()) {
					view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_download_manage_item_1_color, null);
				} else {
					view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_download_manage_item_1, null);
				}
				downloadedHeaderHolder = new DownloadedHeaderHolder(view);
				view.setTag(downloadedHeaderHolder);
			} else {
				downloadedHeaderHolder = (DownloadedHeaderHolder) view.getTag();
			}

			// The downloaded header shows its clear link and count only if rows follow it; as the
			// last item it has no downloaded tasks and collapses like the downloading header does.
			if (position != (mDataList.size() - 1)) {
				downloadedHeaderHolder.getContentView().setVisibility(View.VISIBLE);
				downloadedHeaderHolder.getTvClear().setVisibility(View.VISIBLE);
				downloadedHeaderHolder.getTvDes().setVisibility(View.VISIBLE);
				ResourceManager.getInstance().setTextViewGravity(downloadedHeaderHolder.getTvDes());
				ResourceManager.getInstance().setViewStyleHeight(downloadedHeaderHolder.getSplitSpaceView());
				downloadedHeaderHolder.getTvDes().setText(mActivity.getString(R.string.fragment_manage_download_record, mDataList.get(position).size));
				downloadedHeaderHolder.getContentView().setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				downloadedHeaderHolder.getTvClear().setVisibility(View.GONE);
				downloadedHeaderHolder.getTvDes().setVisibility(View.GONE);
				downloadedHeaderHolder.getContentView().setVisibility(View.GONE);

				AbsListView.LayoutParams param = new AbsListView.LayoutParams(0, 1);
				downloadedHeaderHolder.getContentView().setLayoutParams(param);
			}
		} else if (viewType == ManageDownloadItemData.TYPE_DOWNLOD_ITEM) {
			DownloadItemHolder downloadItemHolder;
			if (view == null || view.getTag() == null || !(view.getTag() instanceof DownloadItemHolder)) {
				if (ResourceManager.getInstance().isNotInkScreen()) {
					view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_download_manage_item_2_color, null);
				} else {
					view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_download_manage_item_2, null);
				}
				downloadItemHolder = new DownloadItemHolder(view);
				view.setTag(downloadItemHolder);
			} else {
				downloadItemHolder = (DownloadItemHolder) view.getTag();
			}

			// Task rows with a null item or task keep whatever content the recycled view already
			// had.
			ManageDownloadItemData item = mDataList.get(position);
			if (item != null && item.mDownloadTask != null) {
				// The holder stores the position so its click handlers can find the row again in
				// mDataList.
				downloadItemHolder.setPosition(position);

				DownloadTask downloadTask = item.mDownloadTask;
				// Every bind of a task row registers the adapter with that task, which is what
				// makes progress, finish and resume callbacks reach this adapter.
				downloadTask.addDownloadListener(this);

				ImageDownloadHandler.getInstance(mActivity).downloadAppIcon(downloadTask.getAppIconUrl(), downloadItemHolder.getViewIcon());
				downloadItemHolder.getTvName().setText(UtilTools.stringCovert(downloadTask.getAppName()));
				String packageName = downloadTask.getAppPackName();
				String versionName = downloadTask.getAppVersion();
				long versionCode = -1;
				// The session id is parsed as the version code; if it is not a number the code
				// stays -1 and the status check runs with that value.
				try {
					versionCode = Long.valueOf(downloadTask.getSessionId());
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				MobileAppInfo mobileAppInfo = new MobileAppInfo();
				mobileAppInfo.setPackageName(packageName);
				mobileAppInfo.setVersionCode(versionCode);
				mobileAppInfo.setVersionName(versionName);
				mobileAppInfo.setTargetApkPatchVersion(downloadTask.getTargetApkPatchVersion());
				// All display choices below follow from this status; the same MobileAppInfo
				// construction is repeated in each click handler so they act on the same status
				// that was drawn.
				AppStatusDis appDis = UtilTools.checkAppStatusDis(mobileAppInfo);
				String hint = UtilTools.getStringByAppStatusDis(mActivity, appDis);
				downloadItemHolder.getBtn0().setText(hint);

				downloadItemHolder.getBtn0().setEnabled(true);

				// With n downloading tasks at positions 1 to n, position n is the last one; e.g. 3
				// tasks puts it at position 3.
				if (mDownloadingSize > 0) {
					if (position == mDownloadingSize) {
						// The last downloading row hides its split line when downloaded rows
						// follow; otherwise the line is shown only on ink screens, as for every
						// other row.
						if (mDownloadedSize != 0) {
							downloadItemHolder.getSplitLine().setVisibility(View.GONE);
						} else {
							if (ResourceManager.getInstance().isNotInkScreen()) {
								downloadItemHolder.getSplitLine().setVisibility(View.GONE);
							} else {
								downloadItemHolder.getSplitLine().setVisibility(View.VISIBLE);
							}
						}
					} else if (ResourceManager.getInstance().isNotInkScreen()) {
						downloadItemHolder.getSplitLine().setVisibility(View.GONE);
					} else {
						downloadItemHolder.getSplitLine().setVisibility(View.VISIBLE);
					}
				} else {
					if (ResourceManager.getInstance().isNotInkScreen()) {
						downloadItemHolder.getSplitLine().setVisibility(View.GONE);
					} else {
						downloadItemHolder.getSplitLine().setVisibility(View.VISIBLE);
					}
				}

				// An openable app shows a full button and hides the size, date and speed area.
				if (AppStatusDis.AppStatusDis_Open.equals(appDis)) {
					downloadItemHolder.getBtn0().setEnabled(true);
					downloadItemHolder.getBtn0().setProgress(100);
					downloadItemHolder.getViewBottomDes().setVisibility(View.INVISIBLE);
				}
				// downloading ui
				else if (AppStatusDis.AppStatusDis_Continue.equals(appDis) || AppStatusDis.AppStatusDis_Pause.equals(appDis)
						|| AppStatusDis.AppStatusDis_Retry.equals(appDis) || AppStatusDis.AppStatusDis_Waiting.equals(appDis)) {

					if (downloadTask != null) {
						downloadItemHolder.getBtn0().setProgress((int) downloadTask.getProgress());
					}

					String downloadSizeStr = UtilTools.appSizeToString(downloadTask.getDownloadSize());
					// For a patch task the total is the patch file size, so the text reads as
					// downloaded bytes over the patch size rather than over the full app size.
					String appSizeStr = downloadTask.isPatchTask() ? UtilTools.appSizeToString(downloadTask.getPatchFileSize()) : UtilTools
							.appSizeToString(downloadTask.getAppSize());
					downloadItemHolder.getTvDownloadSize().setText(downloadSizeStr + "/" + appSizeStr);
					downloadItemHolder.getTvDownloadDate().setVisibility(View.GONE);
					downloadItemHolder.getTvDownloadSpeed().setVisibility(View.GONE);
					// Continue and Retry show the pending text in the speed slot instead of a
					// speed value.
					if (AppStatusDis.AppStatusDis_Continue.equals(appDis) || AppStatusDis.AppStatusDis_Retry.equals(appDis)) {
						downloadItemHolder.getTvDownloadSpeed().setVisibility(View.VISIBLE);
						downloadItemHolder.getTvDownloadSpeed().setText(mActivity.getResources().getString(R.string.fragment_manage_download_pending));
					} else if (AppStatusDis.AppStatusDis_Pause.equals(appDis)) {
						if (downloadTask != null) {
							// In the Pause status the button text is replaced by the whole-number
							// progress, e.g. 42.7 becomes "42%".
							downloadItemHolder.getBtn0().setText((int) downloadTask.getProgress() + "%");
						}
					} else {
						// The remaining status here is Waiting, which shows the task speed
						// formatted by KB2Speed.
						downloadItemHolder.getTvDownloadSpeed().setVisibility(View.VISIBLE);
						downloadItemHolder.getTvDownloadSpeed().setText(UtilTools.KB2Speed(downloadTask.getSpeed()));
					}
					downloadItemHolder.getTvAppointment().setVisibility(View.INVISIBLE);
					downloadItemHolder.getViewBottomDes().setVisibility(View.VISIBLE);
				} else {
					// Any other status is treated as finished: full app size, end date, no speed
					// and a full progress bar.
					String size = UtilTools.appSizeToString(downloadTask.getAppSize());
					downloadItemHolder.getTvDownloadSize().setText(size);
					// A failure while formatting the end date is printed and the row keeps the
					// date view visible with its earlier text.
					try {
						downloadItemHolder.getTvDownloadDate().setVisibility(View.VISIBLE);
						downloadItemHolder.getTvDownloadDate().setText(UtilTools.getDataStr(mActivity, downloadTask.getEndDate()));
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					downloadItemHolder.getTvDownloadSpeed().setVisibility(View.GONE);
					downloadItemHolder.getTvAppointment().setVisibility(View.INVISIBLE);
					downloadItemHolder.getViewBottomDes().setVisibility(View.VISIBLE);
					downloadItemHolder.getBtn0().setProgress(100);
				}

				// A Continue or Retry task marked as subscribed shows the appointment text in
				// place of the size area, overriding the visibility set just above.
				if (AppStatusDis.AppStatusDis_Continue.equals(appDis) || AppStatusDis.AppStatusDis_Retry.equals(appDis)) {
					boolean isSubscribe = UtilTools.isSubscribeTask(item.mDownloadTask);
					if (isSubscribe) {
						downloadItemHolder.getTvAppointment().setVisibility(View.VISIBLE);
						downloadItemHolder.getViewBottomDes().setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		// Applied to every returned view, headers included, after all text has been set.
		UtilTools.processInkTextColorByView(view);
		return view;
	}

	/**
	 * Binds one task row; views are looked up lazily and cached, and the holder handles both the
	 * delete icon and the main button itself.
	 */
	private class DownloadItemHolder implements OnClickListener {
		private View mContentView;
		private ImageView mViewIcon;
		private TextView mTvName, mTvAppointment, mTvDownloadSize, mTvDownloadDate, mTvDownloadSpeed;
		private AppCompatImageView mIvDelete;
		private InverseColorProgressBar mBtn0;
		private View mDownloadSplitLine;
		private View mViewBottomDes;

		public DownloadItemHolder(View view) {
			mContentView = view;
			// The delete icon and main button are fetched at construction so their click listeners
			// are attached before the row can be clicked.
			getIvDelete();
			getBtn0();
		}

		/**
		 * Starts at -1 and is set by getView on each bind, so a recycled holder always points at
		 * the row it last showed.
		 */
		private int mPosition = -1;

		public void setPosition(int position) {
			HiLog.d("CEXX ---> position : " + position);
			mPosition = position;
		}

		public ImageView getViewIcon() {
			if (mViewIcon == null) {
				mViewIcon = (ImageView) mContentView.findViewById(R.id.fragment_download_manage_item2_icon);
			}
			return mViewIcon;
		}

		public View getSplitLine() {
			if (mDownloadSplitLine == null) {
				mDownloadSplitLine = mContentView.findViewById(R.id.mDownloadSplitLine);
			}
			return mDownloadSplitLine;
		}

		public TextView getTvName() {
			if (mTvName == null) {
				mTvName = (TextView) mContentView.findViewById(R.id.fragment_download_manage_item2_name);
			}
			return mTvName;
		}

		public TextView getTvAppointment() {
			if (mTvAppointment == null) {
				mTvAppointment = (TextView) mContentView.findViewById(R.id.fragment_download_manage_appointment_des);
			}
			return mTvAppointment;
		}

		public View getViewBottomDes() {
			if (mViewBottomDes == null) {
				mViewBottomDes = mContentView.findViewById(R.id.fragment_download_manage_item2_middle_rl);
			}
			return mViewBottomDes;
		}

		public TextView getTvDownloadSize() {
			if (mTvDownloadSize == null) {
				mTvDownloadSize = (TextView) mContentView.findViewById(R.id.fragment_download_manage_item2_tv_download_size);
			}
			return mTvDownloadSize;
		}

		public TextView getTvDownloadDate() {
			if (mTvDownloadDate == null) {
				mTvDownloadDate = (TextView) mContentView.findViewById(R.id.fragment_download_manage_item2_tv_download_date);
			}
			return mTvDownloadDate;
		}

		public TextView getTvDownloadSpeed() {
			if (mTvDownloadSpeed == null) {
				mTvDownloadSpeed = (TextView) mContentView.findViewById(R.id.fragment_download_manage_item2_tv_download_speed);
			}
			return mTvDownloadSpeed;
		}

		public InverseColorProgressBar getBtn0() {
			if (mBtn0 == null) {
				mBtn0 = (InverseColorProgressBar) mContentView.findViewById(R.id.fragment_download_manage_item2_btn_0);
				mBtn0.setOnClickListener(this);
			}
			return mBtn0;
		}

		/**
		 * Applies the list delete icon on every call, not only on the first lookup.
		 */
		public AppCompatImageView getIvDelete() {
			if (mIvDelete == null) {
				mIvDelete = (AppCompatImageView) mContentView.findViewById(R.id.fragment_download_manage_item2_iv_1);
				mIvDelete.setOnClickListener(this);
			}
			ResourceManager.getInstance().setListDelIcon(mIvDelete);
			return mIvDelete;
		}

		@Override
		public void onClick(View v) {
			if (v.equals(mIvDelete)) {
				HiLog.d("CEXX ---> mTv1 ---> mPosition : " + mPosition);
				final String title = mActivity.getResources().getString(R.string.fragment_manage_uninstall_ensure_prompt);
				String hintMessage = mActivity.getResources().getString(R.string.prompt_task_record_clear_one);
				// A stale position past the end of the list, possible after rows were removed,
				// ends the click.
				if (mPosition >= mDataList.size()) {
					return;
				}
				final ManageDownloadItemData itemData = mDataList.get(mPosition);
				if (itemData == null || itemData.mDownloadTask == null) {
					return;
				}

				String packageName = itemData.mDownloadTask.getAppPackName();
				String versionName = itemData.mDownloadTask.getAppVersion();
				long versionCode = -1;
				try {
					versionCode = Long.valueOf(itemData.mDownloadTask.getSessionId());
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				MobileAppInfo mobileAppInfo = new MobileAppInfo();
				mobileAppInfo.setPackageName(packageName);
				mobileAppInfo.setVersionCode(versionCode);
				mobileAppInfo.setVersionName(versionName);
				mobileAppInfo.setTargetApkPatchVersion(itemData.mDownloadTask.getTargetApkPatchVersion());
				AppStatusDis appDis = UtilTools.checkAppStatusDis(mobileAppInfo);
				// In-progress tasks get a different confirmation message from finished records;
				// the positive action is the same for both.
				if (AppStatusDis.AppStatusDis_Continue.equals(appDis) || AppStatusDis.AppStatusDis_Pause.equals(appDis)
						|| AppStatusDis.AppStatusDis_Retry.equals(appDis) || AppStatusDis.AppStatusDis_Waiting.equals(appDis)) {
					hintMessage = mActivity.getResources().getString(R.string.prompt_task_clear_one);
				}

				final String message = hintMessage;
				CommonDialog dialog = new CommonDialog(title, message);
				// Confirming deletes the task through the download service and shows a toast with
				// the app name; this handler removes nothing from mDataList.
				dialog.setPositiveButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (itemData.mDownloadTask != null) {
							HiCommonService.getInstance().getDownloadService().deleteDownloadTask(itemData.mDownloadTask);
							UtilTools.showMyToast(
									mActivity,
									String.format(mActivity.getResources().getString(R.string.download_notification_download_delete_prompt),
											itemData.mDownloadTask.getAppName()), false, -1);
						}
					}
				});
				dialog.show((FragmentActivity) mActivity);
			} else if (v.equals(mBtn0)) {
				HiLog.d("CEXX ---> mBtn0");
				// Same stale-position guard as the delete branch; the click then acts on the
				// status recomputed below, not on the text currently shown.
				if (mPosition >= mDataList.size()) {
					return;
				}
				final ManageDownloadItemData itemData = mDataList.get(mPosition);
				final DownloadTask downloadTask = itemData.mDownloadTask;
				if (downloadTask == null) {
					return;
				}
				String packageName = downloadTask.getAppPackName();
				String versionName = downloadTask.getAppVersion();
				long versionCode = -1;
				try {
					versionCode = Long.valueOf(downloadTask.getSessionId());
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				MobileAppInfo mobileAppInfo = new MobileAppInfo();
				mobileAppInfo.setPackageName(packageName);
				mobileAppInfo.setVersionCode(versionCode);
				mobileAppInfo.setVersionName(versionName);
				mobileAppInfo.setTargetApkPatchVersion(downloadTask.getTargetApkPatchVersion());
				AppStatusDis appDis = UtilTools.checkAppStatusDis(mobileAppInfo);
				// While installing, a click does nothing.
				if (AppStatusDis.AppStatusDis_Installing.equals(appDis)) {

				} else if (AppStatusDis.AppStatusDis_Install.equals(appDis)) {
					UtilTools.installClick(downloadTask);
					// The installing text is set here only when HiAppBaseStore.PERMISSION is 0;
					// for other values the button is left as it was.
					if (HiAppBaseStore.PERMISSION == 0) {
						mBtn0.setText(mActivity.getResources().getString(R.string.app_detail_download_installing));
					}
				} else if (AppStatusDis.AppStatusDis_Pause.equals(appDis)) {
					// Pauses the task and, for a subscribed task, shows the appointment text
					// instead of the size area.
					HiCommonService.getInstance().getDownloadService().pauseDownloadTask(downloadTask);
					boolean isSubscribe = UtilTools.isSubscribeTask(itemData.mDownloadTask);
					if (isSubscribe) {
						getTvAppointment().setVisibility(View.VISIBLE);
						getViewBottomDes().setVisibility(View.INVISIBLE);
					}
				} else if (AppStatusDis.AppStatusDis_Retry.equals(appDis) || AppStatusDis.AppStatusDis_Continue.equals(appDis)) {
					// resume
					if (!HiAppBaseStore.MOBILE_STATUS || UtilTools.isSubscribeTask(downloadTask)) {
						// Reached when MOBILE_STATUS is false or the task is already subscribed; a
						// subscription is cleared before the download is started immediately.
						boolean isSubscribe = UtilTools.isSubscribeTask(itemData.mDownloadTask);
						if (isSubscribe) {
							UtilTools.updateDownloadTaskSubscribeType(downloadTask, false);
							getTvAppointment().setVisibility(View.INVISIBLE);
							getViewBottomDes().setVisibility(View.VISIBLE);
						}
						// The refresh callback only redraws the list; the position argument it
						// receives is ignored.
						UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

							@Override
							public void cpdDownloadRefresh(int position) {
								notifyDataSetChanged();
							}
						}, -1);
					} else {
						// With MOBILE_STATUS true and no subscription, the flow type setting picks
						// the action: 0 asks the user, 2 starts at once, 1 marks the task
						// subscribed without starting it; any other value does nothing.
						if (SettingUtils.getFlowType(mActivity) == 0) {
							// The first listener subscribes the task instead of downloading and
							// also cancels its notification by task id; the second starts the
							// download right away.
							new OrderDownloadDialog(new OnOrderClickListener() {

								@Override
								public void onClick(View v, boolean isOnProgress) {
									UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
									getTvAppointment().setVisibility(View.VISIBLE);
									getViewBottomDes().setVisibility(View.INVISIBLE);
									if (downloadTask != null) {
										DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int) downloadTask.getTaskId());
									}
								}
							}, new OnOrderClickListener() {

								@Override
								public void onClick(View v, boolean isOnProgress) {
									UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

										@Override
										public void cpdDownloadRefresh(int position) {
											notifyDataSetChanged();
										}
									}, -1);
								}
							}, downloadTask).show((FragmentActivity) mActivity);
						} else if (SettingUtils.getFlowType(mActivity) == 2) {
							UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

								@Override
								public void cpdDownloadRefresh(int position) {
									notifyDataSetChanged();
								}
							}, -1);
						} else if (SettingUtils.getFlowType(mActivity) == 1) {
							UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
							getTvAppointment().setVisibility(View.VISIBLE);
							getViewBottomDes().setVisibility(View.INVISIBLE);
						}
					}
				} else if (AppStatusDis.AppStatusDis_Download.equals(appDis)) {
					// start download
					if (!HiAppBaseStore.MOBILE_STATUS || UtilTools.isSubscribeTask(downloadTask)) {
						// Same decision as the resume branch above, applied to a task that has not
						// started; here the subscribe choice in the dialog does not cancel a
						// notification.
						boolean isSubscribe = UtilTools.isSubscribeTask(downloadTask);
						if (isSubscribe) {
							UtilTools.updateDownloadTaskSubscribeType(downloadTask, false);
							getTvAppointment().setVisibility(View.INVISIBLE);
							getViewBottomDes().setVisibility(View.VISIBLE);
						}
						UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

							@Override
							public void cpdDownloadRefresh(int position) {
								notifyDataSetChanged();
							}
						}, -1);
					} else {
						if (SettingUtils.getFlowType(mActivity) == 0) {
							new OrderDownloadDialog(new OnOrderClickListener() {

								@Override
								public void onClick(View v, boolean isOnProgress) {
									UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
									getTvAppointment().setVisibility(View.VISIBLE);
									getViewBottomDes().setVisibility(View.INVISIBLE);
								}
							}, new OnOrderClickListener() {

								@Override
								public void onClick(View v, boolean isOnProgress) {
									UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

										@Override
										public void cpdDownloadRefresh(int position) {
											notifyDataSetChanged();
										}
									}, -1);
								}
							}, downloadTask).show((FragmentActivity) mActivity);
						} else if (SettingUtils.getFlowType(mActivity) == 2) {
							UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

								@Override
								public void cpdDownloadRefresh(int position) {
									notifyDataSetChanged();
								}
							}, -1);
						} else if (SettingUtils.getFlowType(mActivity) == 1) {
							UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
							getTvAppointment().setVisibility(View.VISIBLE);
							getViewBottomDes().setVisibility(View.INVISIBLE);
						}
					}
				} else if (AppStatusDis.AppStatusDis_Open.equals(appDis)) {
					// Launches the installed app by package name.
					UtilTools.runApk(mActivity, downloadTask.getAppPackName());
				} else if (AppStatusDis.AppStatusDis_Update.equals(appDis) || AppStatusDis.AppStatusDis_Patch_Update.equals(appDis)) {
					// Update and patch update follow the same subscribe, dialog or start rules as
					// a fresh download.
					if (!HiAppBaseStore.MOBILE_STATUS || UtilTools.isSubscribeTask(downloadTask)) {
						boolean isSubscribe = UtilTools.isSubscribeTask(downloadTask);
						if (isSubscribe) {
							UtilTools.updateDownloadTaskSubscribeType(downloadTask, false);
							getTvAppointment().setVisibility(View.INVISIBLE);
							getViewBottomDes().setVisibility(View.VISIBLE);
						}
						UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

							@Override
							public void cpdDownloadRefresh(int position) {
								notifyDataSetChanged();
							}
						}, -1);
					} else {
						if (SettingUtils.getFlowType(mActivity) == 0) {
							new OrderDownloadDialog(new OnOrderClickListener() {

								@Override
								public void onClick(View v, boolean isOnProgress) {
									UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
									getTvAppointment().setVisibility(View.VISIBLE);
									getViewBottomDes().setVisibility(View.INVISIBLE);
								}
							}, new OnOrderClickListener() {

								@Override
								public void onClick(View v, boolean isOnProgress) {
									UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

										@Override
										public void cpdDownloadRefresh(int position) {
											notifyDataSetChanged();
										}
									}, -1);
								}
							}, downloadTask).show((FragmentActivity) mActivity);
						} else if (SettingUtils.getFlowType(mActivity) == 2) {
							UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

								@Override
								public void cpdDownloadRefresh(int position) {
									notifyDataSetChanged();
								}
							}, -1);
						} else if (SettingUtils.getFlowType(mActivity) == 1) {
							UtilTools.updateDownloadTaskSubscribeType(downloadTask, true);
							getTvAppointment().setVisibility(View.VISIBLE);
							getViewBottomDes().setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	};

	/**
	 * Binds the downloaded header; its clear link removes every finished record after
	 * confirmation.
	 */
	private class DownloadedHeaderHolder implements OnClickListener {
		private final View mContentView;
		private TextView mTvDes;
		private TextView mTvClear;
		private SplitSpaceView mSplitSpaceView;

		public DownloadedHeaderHolder(View contentView) {
			mContentView = contentView;

			// getTvClear creates the view and attaches the click listener on first call, so the
			// gravity call here already does the setup; the second call returns the cached view.
			ResourceManager.getInstance().setTextViewGravity(getTvClear());
			getTvClear();
		}

		public View getContentView() {
			return mContentView;
		}

		public SplitSpaceView getSplitSpaceView() {
			if (mSplitSpaceView == null) {
				mSplitSpaceView = (SplitSpaceView) mContentView.findViewById(R.id.ssv_task);
			}
			return mSplitSpaceView;
		}

		public TextView getTvDes() {
			if (mTvDes == null) {
				mTvDes = (TextView) mContentView.findViewById(R.id.fragment_download_manage_item1_tv);
			}
			return mTvDes;
		}

		public TextView getTvClear() {
			if (mTvClear == null) {
				mTvClear = (TextViewBottomLine) mContentView.findViewById(R.id.fragment_download_manage_item1_tv_clear);
				mTvClear.setOnClickListener(this);
			}
			return mTvClear;
		}

		@Override
		public void onClick(View v) {
			HiLog.d("CEXX ---> mTvClear");
			if (v.equals(mTvClear)) {
				String title = mActivity.getResources().getString(R.string.fragment_manage_uninstall_ensure_prompt);
				String message = mActivity.getResources().getString(R.string.prompt_task_record_clear_all);
				CommonDialog dialog = new CommonDialog(title, message);
				dialog.setPositiveButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Collects rows to remove first and removes them after the loop, because
						// removing from mDataList while iterating it would break the for-each.
						List<ManageDownloadItemData> mDataListCompletList = new ArrayList<ManageDownloadItemData>();
						for (ManageDownloadItemData dataItem : mDataList) {
							if (dataItem.mDownloadTask != null) {
								String packageName = dataItem.mDownloadTask.getAppPackName();
								String versionName = dataItem.mDownloadTask.getAppVersion();
								long versionCode = -1;
								try {
									versionCode = Long.valueOf(dataItem.mDownloadTask.getSessionId());
								} catch (Exception exception) {
									exception.printStackTrace();
								}
								MobileAppInfo mobileAppInfo = new MobileAppInfo();
								mobileAppInfo.setPackageName(packageName);
								mobileAppInfo.setVersionCode(versionCode);
								mobileAppInfo.setVersionName(versionName);
								mobileAppInfo.setTargetApkPatchVersion(dataItem.mDownloadTask.getTargetApkPatchVersion());
								AppStatusDis appDis = UtilTools.checkAppStatusDis(mobileAppInfo);
								// Tasks in any of the four in-progress statuses are kept; headers
								// have no task and are kept as well.
								if (AppStatusDis.AppStatusDis_Continue.equals(appDis) || AppStatusDis.AppStatusDis_Pause.equals(appDis)
										|| AppStatusDis.AppStatusDis_Retry.equals(appDis) || AppStatusDis.AppStatusDis_Waiting.equals(appDis)) {

								} else {
									// Each removed record also has its task deleted through the
									// download service and stops reporting to this adapter.
									mDataListCompletList.add(dataItem);
									HiCommonService.getInstance().getDownloadService().deleteDownloadTask(dataItem.mDownloadTask);
									dataItem.mDownloadTask.removeDownloadListener(FragmentManageDownloadListAdapter.this);
								}
							}
						}
						mDataList.removeAll(mDataListCompletList);
						notifyDataSetChanged();
					}
				});
				dialog.show((FragmentActivity) mActivity);
			}
		}
	};

	/**
	 * Binds the downloading header, whose start-all link toggles between starting and pausing
	 * every in-progress task.
	 */
	private class DownloadingHeaderHolder implements OnClickListener {
		private final View mContentView;
		private TextView mTvDes;
		private TextView mTvStartAll;
		private SplitSpaceView mSplitSpaceView;

		public DownloadingHeaderHolder(View contentView) {
			mContentView = contentView;
		}

		public View getContentView() {
			return mContentView;
		}

		public SplitSpaceView getSplitSpaceView() {
			if (mSplitSpaceView == null) {
				mSplitSpaceView = (SplitSpaceView) mContentView.findViewById(R.id.ssv_task);
			}
			return mSplitSpaceView;
		}

		public TextView getTvDes() {
			if (mTvDes == null) {
				mTvDes = (TextView) mContentView.findViewById(R.id.fragment_download_manage_item0_tv);
			}
			return mTvDes;
		}

		public TextView getTvStartAll() {
			if (mTvStartAll == null) {
				mTvStartAll = (TextViewBottomLine) mContentView.findViewById(R.id.fragment_download_manage_item0_tv_start_all);
				mTvStartAll.setOnClickListener(this);
			}
			return mTvStartAll;
		}

		/**
		 * Only the start-all view is handled; the log text is the same as in the downloaded
		 * header.
		 */
		@Override
		public void onClick(View v) {
			HiLog.d("CEXX ---> mTvClear");
			if (v.equals(mTvStartAll)) {
				// The link is disabled while the loop runs and enabled again at the end of this
				// handler.
				mTvStartAll.setEnabled(false);
				boolean pause = false;
				// The current label decides the direction: if it reads start-all it flips to
				// pause-all and the tasks are started, otherwise it flips back and they are
				// paused.
				if (mActivity.getResources().getString(R.string.fragment_manage_download_task_start_all).equals(mTvStartAll.getText().toString())) {
					mTvStartAll.setText(R.string.fragment_manage_download_task_pause_all);
					pause = true;
				} else {
					mTvStartAll.setText(R.string.fragment_manage_download_task_start_all);
				}

				for (ManageDownloadItemData dataItem : mDataList) {
					DownloadTask downloadTask = dataItem.mDownloadTask;
					if (downloadTask != null) {
						String packageName = downloadTask.getAppPackName();
						String versionName = downloadTask.getAppVersion();
						long versionCode = -1;
						try {
							versionCode = Long.valueOf(downloadTask.getSessionId());
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						MobileAppInfo mobileAppInfo = new MobileAppInfo();
						mobileAppInfo.setPackageName(packageName);
						mobileAppInfo.setVersionCode(versionCode);
						mobileAppInfo.setVersionName(versionName);
						mobileAppInfo.setTargetApkPatchVersion(downloadTask.getTargetApkPatchVersion());
						AppStatusDis appDis = UtilTools.checkAppStatusDis(mobileAppInfo);
						// Only tasks in one of the four in-progress statuses are touched; finished
						// records are skipped.
						if (AppStatusDis.AppStatusDis_Continue.equals(appDis) || AppStatusDis.AppStatusDis_Pause.equals(appDis)
								|| AppStatusDis.AppStatusDis_Retry.equals(appDis) || AppStatusDis.AppStatusDis_Waiting.equals(appDis)) {
							if (pause) {
								UtilTools.doDowbloadTaskNew(downloadTask, new CPDListener() {

									@Override
									public void cpdDownloadRefresh(int position) {
										notifyDataSetChanged();
									}
								}, -1);
							} else
								HiCommonService.getInstance().getDownloadService().pauseDownloadTask(downloadTask);
						}
					}
				}
				// The label set here may be replaced on the next rebind, when refreshStartAllBtn
				// sets it from the Pause count.
				notifyDataSetChanged();
				mTvStartAll.setEnabled(true);
			}
		}
	};

	/**
	 * Recounts both sections from the task statuses, stores the counts in the header items and in
	 * mDownloadingSize and mDownloadedSize, sets the start-all label and requests a redraw.
	 */
	private void refreshStartAllBtn() {
		ManageDownloadItemData downloadingHead = null;
		int downloadingSize = 0;
		int pauseSize = 0;
		ManageDownloadItemData downloadedHead = null;
		int downloadedSize = 0;
		// Task rows are counted by status; rows without a task are taken as headers and remembered
		// so their size can be written.
		for (ManageDownloadItemData dataItem : mDataList) {
			DownloadTask downloadTask = dataItem.mDownloadTask;
			if (downloadTask != null) {
				String packageName = downloadTask.getAppPackName();
				String versionName = downloadTask.getAppVersion();
				long versionCode = -1;
				try {
					versionCode = Long.valueOf(downloadTask.getSessionId());
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				MobileAppInfo mobileAppInfo = new MobileAppInfo();
				mobileAppInfo.setPackageName(packageName);
				mobileAppInfo.setVersionCode(versionCode);
				mobileAppInfo.setVersionName(versionName);
				mobileAppInfo.setTargetApkPatchVersion(downloadTask.getTargetApkPatchVersion());
				AppStatusDis appDis = UtilTools.checkAppStatusDis(mobileAppInfo);
				// The four in-progress statuses count toward the downloading section, every other
				// status toward the downloaded one; e.g. two Pause tasks, one Waiting task and
				// three others give 3 downloading, 2 in Pause and 3 downloaded.
				if (AppStatusDis.AppStatusDis_Continue.equals(appDis) || AppStatusDis.AppStatusDis_Pause.equals(appDis)
						|| AppStatusDis.AppStatusDis_Retry.equals(appDis) || AppStatusDis.AppStatusDis_Waiting.equals(appDis)) {
					downloadingSize++;
					if (AppStatusDis.AppStatusDis_Pause.equals(appDis)) {
						pauseSize++;
					}
				} else {
					downloadedSize++;
				}
			} else {
				if (dataItem.mType == ManageDownloadItemData.TYPE_HEAD_DOWNLODING) {
					downloadingHead = dataItem;
				} else if (dataItem.mType == ManageDownloadItemData.TYPE_HEAD_DOWNLODED) {
					downloadedHead = dataItem;
				}
			}
		}
		// A count is stored only when its header exists in the list, so a missing header leaves
		// its field at the previous value.
		if (downloadingHead != null) {
			downloadingHead.size = downloadingSize;
			mDownloadingSize = downloadingSize;
		}
		if (downloadedHead != null) {
			downloadedHead.size = downloadedSize;
			mDownloadedSize = downloadedSize;
		}

		if (mDownloadingHeaderHolder != null) {
			ResourceManager.getInstance().setTextViewGravity(mDownloadingHeaderHolder.getTvStartAll());
			// With no task in the Pause status the label reads start-all; one or more makes it
			// read pause-all.
			if (pauseSize == 0) {
				mDownloadingHeaderHolder.getTvStartAll().setText(R.string.fragment_manage_download_task_start_all);
			} else {
				mDownloadingHeaderHolder.getTvStartAll().setText(R.string.fragment_manage_download_task_pause_all);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * One row of the list; header rows leave mDownloadTask null and task rows carry the task they
	 * display.
	 */
	public static class ManageDownloadItemData {
		public static final int TYPE_HEAD_DOWNLODING = 0;
		public static final int TYPE_HEAD_DOWNLODED = 1;
		public static final int TYPE_DOWNLOD_ITEM = 2;
		public DownloadTask mDownloadTask;
		/**
		 * Defaults to the downloading header type, so task rows must set TYPE_DOWNLOD_ITEM
		 * explicitly.
		 */
		public int mType = TYPE_HEAD_DOWNLODING;
		/**
		 * Meaningful only on header rows, where refreshStartAllBtn writes the section count and
		 * getView shows it in the header text.
		 */
		public int size = 0;
	}

	@Override
	public void reportDownloadCancel(final DownloadTask task) {
		HiLog.d("CEXX ---> reportDownloadCancel");
		// Finds the row by task id, stops listening to its task and removes it, then recounts.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (ManageDownloadItemData item : mDataList) {
					if (item.mDownloadTask != null && task.getTaskId() == item.mDownloadTask.getTaskId()) {
						if (item.mDownloadTask != null) {
							item.mDownloadTask.removeDownloadListener(FragmentManageDownloadListAdapter.this);
						}
						// Removing inside the for-each works because the loop breaks at once,
						// before the iterator advances again.
						mDataList.remove(item);
						break;
					}
				}
				refreshStartAllBtn();
			}
		});
	}

	@Override
	public void reportDownloadFailed(DownloadTask task) {
		HiLog.d("CEXX ---> reportDownloadFailed");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				refreshStartAllBtn();
			}
		});
	}

	@Override
	public void reportDownloadFinish(final DownloadTask task) {
		HiLog.d("CEXX ---> reportDownloadFinish");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Moves the finished row into the downloaded section before recounting, so the
				// counts reflect its new place.
				checkFinishTaskSort(task);
				refreshStartAllBtn();
			}
		});
	}

	@Override
	public void reportDownloadPause(final DownloadTask task) {
		HiLog.d("CEXX ---> reportDownloadPause");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				refreshStartAllBtn();
			}
		});
	}

	/**
	 * Only logs; the row's display changes arrive through the progress and status callbacks.
	 */
	@Override
	public void reportDownloadStart(DownloadTask task) {
		HiLog.d("CEXX ---> reportDownloadStart");
	}

	@Override
	public void reportDownloadProgress(final DownloadTask task) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Progress changes only need a redraw; row order and counts stay the same.
				FragmentManageDownloadListAdapter.this.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void reportDownloadResume(final DownloadTask task) {
		HiLog.d("CEXX ---> reportDownloadResume");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Moves a resumed row back into the downloading section before recounting.
				checkResumeTaskSort(task);
				refreshStartAllBtn();
			}
		});

	}

	/**
	 * Removes the finished row and re-inserts it in the downloaded section, which is kept in
	 * descending end-date order.
	 */
	private void checkFinishTaskSort(DownloadTask task) {
		ManageDownloadItemData finishItem = null;
		for (ManageDownloadItemData item : mDataList) {
			if (task.equals(item.mDownloadTask)) {
				finishItem = item;
				mDataList.remove(finishItem);
				break;
			}
		}

		if (finishItem != null) {
			// Scans from the end toward the downloaded header and inserts after the first
			// downloaded row with a later end date, or right after the header if none has one;
			// e.g. for downloaded rows ending at 300 and 100, a task ending at 200 lands between
			// them.
			for (int i = (mDataList.size() - 1); i >= 0; i--) {
				ManageDownloadItemData data = mDataList.get(i);
				if (data.mType == ManageDownloadItemData.TYPE_DOWNLOD_ITEM) {
					if (data.mDownloadTask.getEndDate() > finishItem.mDownloadTask.getEndDate()) {
						mDataList.add(i + 1, finishItem);
						break;
					}
				} else if (data.mType == ManageDownloadItemData.TYPE_HEAD_DOWNLODED) {
					mDataList.add(i + 1, finishItem);
					break;
				}
			}
		}
	}

	/**
	 * Moves a row that sits after the downloaded header back among the downloading rows, which are
	 * kept in descending create-date order.
	 */
	private void checkResumeTaskSort(DownloadTask task) {
		int downloadedHeadIndex = -1;
		ManageDownloadItemData resumeItem = null;
		int resumeItemIndex = -1;

		int size = mDataList.size();
		// Records the task's index and the index of the downloaded header; if the header appears
		// more than once, the last one wins.
		for (int i = 0; i < size; i++) {
			ManageDownloadItemData item = mDataList.get(i);

			if (task.equals(item.mDownloadTask)) {
				resumeItem = item;
				resumeItemIndex = i;
			}

			if (item.mType == ManageDownloadItemData.TYPE_HEAD_DOWNLODED) {
				downloadedHeadIndex = i;
			}
		}

		// Rows already before the downloaded header are left where they are.
		if (resumeItemIndex > downloadedHeadIndex) {
			mDataList.remove(resumeItem);

			int insertIndex = -1;
			// Starts at 1 to skip the downloading header; rows before the header keep their
			// indexes after the removal, so downloadedHeadIndex still points at the header; e.g.
			// with create dates 50 and 20 above the header, a resumed task created at 30 is placed
			// between them.
			for (int i = 1; i < downloadedHeadIndex; i++) {
				ManageDownloadItemData resumeTaskItem = mDataList.get(i);
				if (resumeTaskItem.mDownloadTask.getCreateDate() < task.getCreateDate()) {
					insertIndex = i;
					break;
				}
			}
			// With no older row found, the task goes at the header's index, which puts it last in
			// the downloading section just above the header.
			if (insertIndex == -1) {
				insertIndex = downloadedHeadIndex;
			}
			mDataList.add(insertIndex, resumeItem);
		}
	}

	/**
	 * Install completion changes only a row's status display, so a redraw is enough.
	 */
	@Override
	public void reportDownloadInstallFinish(DownloadTask task) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public void reportDownloadPatching(DownloadTask task) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * A waiting task moves between in-progress states, so the counts and start-all label are
	 * recomputed.
	 */
	@Override
	public void reportDownloadWaiting(DownloadTask task) {
		HiLog.d("CEXX ---> reportDownloadPause");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				refreshStartAllBtn();
			}
		});
	}
}
