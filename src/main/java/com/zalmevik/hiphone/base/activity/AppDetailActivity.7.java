package com.zalmevik.hiphone.base.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.ButtonBottomLine;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hiphone.base.view.MyRatingBar;
import com.zalmevik.hiphone.base.view.NoScrollViewPager;
import com.zalmevik.hiphone.base.view.TextViewDelLine;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		UtilTools.CPDListener {

	private AppCompatImageView mBtnBottomCollection;
	private AppCompatImageView mBtnBottomComment;
	private ButtonBottomLine mBtnTabComment;
	private ButtonBottomLine mBtnTabDetail;
	private ButtonBottomLine mBtnTabRecommend;
	private MyRatingBar mMrbStar;
	private NoScrollViewPager mViewPager;
	private View mTabsContainer;
	/**底部*/
	private InverseColorProgressBar mPbBottomDownload;// 进度条部分
	private TextView mTvDownloadCount;// 下载量计数
	private MobileAppInfo mMobileAppInfo;
	private FrameLayout mFlBottomDownload;
	private TextViewDelLine mTvnBottomDownloadOld;// 完整安装包大小
	private TextView mTvnBottomDownloadNew;// 增量包大小
	/**
	 * Set to true by both appointment states and never cleared here.
	 */
	private boolean isAppointment = false;//是否处于预约状态
	
	private String mParentMsg;
	private boolean isFromThird = false;

	
	/**
	 * 处理App状态逻辑
	 */
	private class AppStatusManager {
		/**
		 * May be null; progress is only read from it after a null check.
		 */
		public DownloadTask mDownloadTask = null;
		public Const.AppStatusDis mAppStatusDis;//当前应用的状态

		/** 将应用的状态刷新到页面上 */
		private void refreshDownloadBtn() {
			
			if (mMobileAppInfo != null) {
				// When mMobileAppInfo is null the status is not recomputed, so the branches below
				// act on the last stored mAppStatusDis, or on none if it was never set.
				mAppStatusDis = UtilTools.checkAppStatusDis(mMobileAppInfo);
				
				HiLog.d("CEXX ---> refreshDownloadBtn ---> mAppStatusDis : " + mAppStatusDis);
			}
			//后台正在安装
			if (Const.AppStatusDis.AppStatusDis_Installing.equals(mAppStatusDis)) {
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				// Disabled so the button cannot be tapped while the install runs; progress 100
				// fills the bar.
				mPbBottomDownload.setEnabled(false);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Install.equals(mAppStatusDis)) {//下载完成
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE); 
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis)); 
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Pause.equals(mAppStatusDis)) {//下载暂停，可改为继续下载
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				refreshProgress();
			} else if (Const.AppStatusDis.AppStatusDis_Continue.equals(mAppStatusDis)) {//继续下载
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				// A subscribe task shows the appointment prompt instead of the status text; Retry,
				// Download, Update and Patch_Update follow the same rule.
				if (UtilTools.isSubscribeTask(mDownloadTask)) {//表示订阅任务
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				refreshProgress();
			} else if (Const.AppStatusDis.AppStatusDis_Retry.equals(mAppStatusDis)) {//重试
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				if (mDownloadTask != null) {
					// The cast drops any fraction of the progress; with no task the bar keeps its
					// previous progress.
					mPbBottomDownload.setProgress((int) mDownloadTask.getProgress());
				}
			} else if (Const.AppStatusDis.AppStatusDis_Download.equals(mAppStatusDis)) {//下载
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					if (mMobileAppInfo != null) {
						// Prize apps (flag 1) show the prize label without the package size; other
						// apps get the size appended in parentheses.
						if (mMobileAppInfo.getPrizeFlag() == 1) {
							mPbBottomDownload.setText("" + getResources().getString(R.string.app_detail_download_prize_download));
						} else {
							mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis) + "(" + UtilTools.byte2String(mMobileAppInfo.getPackageSize()) + ")");
						}
					} else {
						mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
					}
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Waiting.equals(mAppStatusDis)) {//等待
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				// With no app info the previous button text stays.
				if (mMobileAppInfo != null) {
					mPbBottomDownload.setText(getResources().getString(R.string.waiting));
				}
				mPbBottomDownload.setEnabled(true);
				if (mDownloadTask != null) {
					mPbBottomDownload.setProgress((int) mDownloadTask.getProgress());
				}
			} else if (Const.AppStatusDis.AppStatusDis_Open.equals(mAppStatusDis)) {//打开
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE); 
				mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				// This branch and the two appointment branches read mMobileAppInfo without a null
				// check, so they rely on it being set.
				String packageName = mMobileAppInfo.getPackageName();
				HiAppBaseStore.mApp.getPackageManager().getLaunchIntentForPackage(packageName);
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Update.equals(mAppStatusDis)) {//更新
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Patch_Update.equals(mAppStatusDis)) {//增量更新
				//底部灰色部分
				mTabsContainer.setVisibility(View.VISIBLE); 
				if (mMobileAppInfo != null) {
					mTvnBottomDownloadOld.setText(UtilTools.byte2String(mMobileAppInfo.getPackageSize()));
					mTvnBottomDownloadNew.setText(UtilTools.byte2String(mMobileAppInfo.getPatchFileSize()));
				}
				// Incremental update uses the grey frame with full and patch sizes instead of the
				// progress bar; the hidden bar still gets its text and state.
				mFlBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setVisibility(View.GONE);
				if (UtilTools.isSubscribeTask(mDownloadTask)) {
					mPbBottomDownload.setText(R.string.appdetail_btn_appointment_prompt);
				} else {
					mPbBottomDownload.setText(UtilTools.getStringByAppStatusDis(AppDetailActivity.this, mAppStatusDis));
				}
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Patching.equals(mAppStatusDis)) {//增量合并中
				mTabsContainer.setVisibility(View.VISIBLE); 
				mFlBottomDownload.setVisibility(View.GONE);
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setEnabled(true);
				mPbBottomDownload.setProgress(100);
				mPbBottomDownload.setText(getResources().getString(R.string.app_detail_download_patching));
			} else if (Const.AppStatusDis.AppStatusDis_Appointment.equals(mAppStatusDis)) {//预约
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setText(getString(R.string.app_detail_download_appointmented));
				isAppointment = true;
				mViewPager.setNoScroll(true);
				mBtnBottomCollection.setVisibility(View.GONE);
				mBtnBottomComment.setVisibility(View.GONE);
				mBtnTabComment.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the tab row's space in the layout while hiding
				// it.
				mTabsContainer.setVisibility(View.INVISIBLE); 
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The publish date is read as epoch milliseconds and formatted in the device's
				// default time zone, so the same value can show a different day on different
				// devices.
				Date date = new Date(mMobileAppInfo.getAppointmentPublishDate());
				String onliTime = sdf.format(date) + getString(R.string.app_online_appiontment);
				// The download-count view is reused here to show the publish date followed by the
				// online suffix.
				mTvDownloadCount.setText(onliTime);
				mPbBottomDownload.setEnabled(true);
				mBtnTabRecommend.setVisibility(View.GONE);
				mBtnTabDetail.setVisibility(View.GONE);
				mMobileAppInfo.getAppointmentCount();
				mMrbStar.setVisibility(View.GONE);
				// This replaces the text set at the top of the branch, so the button ends up
				// showing the appointment count.
				mPbBottomDownload.setText(String.format(getResources().getString(R.string.app_detail_download_appointment), 
						UtilTools.downloadCountToString(AppDetailActivity.this, mMobileAppInfo.getAppointmentCount(), true)));
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setProgress(100);
			} else if (Const.AppStatusDis.AppStatusDis_Appointmented.equals(mAppStatusDis)) {//已经预约
				mPbBottomDownload.setVisibility(View.VISIBLE);
				mPbBottomDownload.setText(getString(R.string.app_detail_download_appointmented));
				isAppointment = true;
				mViewPager.setNoScroll(true);
				mBtnBottomCollection.setVisibility(View.GONE);
				mBtnBottomComment.setVisibility(View.GONE);
				mBtnTabComment.setVisibility(View.GONE);
				mTabsContainer.setVisibility(View.INVISIBLE); 
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date(mMobileAppInfo.getAppointmentPublishDate());
				String onliTime = sdf.format(date) + getString(R.string.app_online_appiontment);
				mTvDownloadCount.setText(onliTime);
				mMrbStar.setVisibility(View.GONE);
				mBtnTabRecommend.setVisibility(View.GONE);
				mBtnTabDetail.setVisibility(View.GONE);
				mPbBottomDownload.setProgress(100);
			}
		}

		/**
		 * A toast is shown only when the build is not the store, the page was opened from a third
		 * party, and mParentMsg names the store package.
		 */
		public void checkIfShowToast() {

			if (!HiAppBaseStore.getApplication().isStore()) {
				if (isFromThird) {

					if ("com.zalmevik.hiphone.appstore".equals(mParentMsg)) {
						UtilTools.showMyToast(AppDetailActivity.this, getString(R.string.app_detail_from_appstore), false, 0);
					}
				}
			}
		}

	}


	
}
