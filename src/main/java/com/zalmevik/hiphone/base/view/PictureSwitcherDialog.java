/*
 * Shows an app's screenshot URLs one per page in a full-screen dialog, with a row of dot views
 * marking the current page. A single static instance is kept: getInstance reuses it when asked
 * again for an equal app info and otherwise builds a new one, and destory drops it. The
 * constructor builds one dot per URL and attaches the adapter to the pager, and onPageSelected
 * then moves the highlight between dots. The adapter inflates or reuses page layouts and loads
 * each URL into the page's first child, showing a placeholder while loading. A tap on any page
 * dismisses the dialog.
 */
package com.zalmevik.hiphone.base.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hitv.logging.HiLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PictureSwitcherDialog extends Dialog implements ViewPager.OnPageChangeListener {

	private MobileAppInfo mMobileAppInfo;
	private Activity mActivity;
	private ViewPager mViewPager;
	private LinearLayout mPointsContainer;

	private List<String> mPictureUrlList;

	private int mCurrentItem;
	private int mPointSpacing = -1;
	private int mPointWidth = -1;

	/**
	 * Shared by getInstance and destory; it holds the activity through mActivity until destory
	 * clears it.
	 */
	private static PictureSwitcherDialog sInstance;

	private LayoutInflater mInflater;

	private int mPicWidth = -1;
	private int mPicHeight = -1;

	/**
	 * Height-to-width ratio of the source pictures, applied to the screen width the first time a
	 * page layout is inflated.
	 */
	private float mScale = 1.0f;

	private PictureSwitcherDialog(Activity activity, MobileAppInfo mobileAppInfo, int currentItem, int width,
	        int height) {
		super(activity, R.style.picture_switcher_dialog);
		setContentView(R.layout.dialog_picture_switcher);

		mActivity = activity;
		mMobileAppInfo = mobileAppInfo;
		mPictureUrlList = mMobileAppInfo.getScreenShots();

		// 计算比例
		float ratio = (float) height / width;
		mScale = ratio;

		mInflater = LayoutInflater.from(mActivity);
		mCurrentItem = currentItem;
		mPointSpacing = (int) activity.getResources().getDimensionPixelOffset(R.dimen.demen_8);
		mPointWidth = (int) activity.getResources()
		        .getDimensionPixelOffset(R.dimen.picture_switcher_points_width);
		mPointsContainer = (LinearLayout) findViewById(R.id.picture_switcher_points_container);

		mPointsContainer.removeAllViews();

		// Builds one square dot per URL, mPointWidth on a side, and builds none when the list is
		// null. Only dots after the first get a left margin of mPointSpacing, so n dots take n
		// widths plus n-1 gaps.
		if (mPictureUrlList != null) {
			int len = mPictureUrlList.size();
			for (int i = 0; i < len; i++) {
				View pointView = new View(activity);
				if (i == mCurrentItem) {
					ResourceManager.getInstance().setPointSelectedEnableBg(pointView);
				} else {
					ResourceManager.getInstance().setPointNormalStatusBg(pointView);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPointWidth, mPointWidth);
				if (i > 0) {
					params.setMargins(mPointSpacing, 0, 0, 0);
				}
				mPointsContainer.addView(pointView, params);
			}
		}
		mViewPager = (ViewPager) findViewById(R.id.picture_switcher_vp);
		mViewPager.addOnPageChangeListener(this);
		// mPagerAdapter is declared further down, but as an instance field initializer it is
		// already set once the super constructor returns, so it is non-null here.
		mViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.notifyDataSetChanged();
		// Set after the adapter is attached so the pager opens on the requested picture; the dot
		// for this index was already highlighted above.
		mViewPager.setCurrentItem(mCurrentItem);
	}

	/**
	 * Clears both the static reference and the activity reference. A dialog object still held
	 * elsewhere then refuses to show, and its adapter stops creating pages.
	 */
	public static void destory() {
		if (sInstance != null) {
			sInstance.mActivity = null;
			sInstance = null;
		}
	}

	/**
	 * mobileAppInfo must be non-null once an instance exists, because equals is called on it.
	 */
	public static PictureSwitcherDialog getInstance(Activity activity, MobileAppInfo mobileAppInfo, int currentItem,
	        int width, int height) {
		HiLog.d("CEXX ---> picWidth : " + width);
		HiLog.d("CEXX ---> picHeight : " + height);
		// 如果应用详情 相同 直接执行
		if (sInstance != null && mobileAppInfo.equals(sInstance.mMobileAppInfo)) {
			// On reuse, only the page is changed; the pager reports a real page change to
			// onPageSelected, which moves the dot highlight.
			sInstance.mViewPager.setCurrentItem(currentItem);
			if (sInstance.mPagerAdapter != null) {
				sInstance.mPagerAdapter.notifyDataSetChanged();
			}
			return sInstance;
		}

		// 否则直接清理旧数据
		if (sInstance != null && sInstance.mPictureUrlList != null) {
			sInstance.mPictureUrlList.clear();
			if (sInstance.mPagerAdapter != null) {
				sInstance.mPagerAdapter.notifyDataSetChanged();
			}
		}
		// 并且创建新的
		sInstance = new PictureSwitcherDialog(activity, mobileAppInfo, currentItem, width, height);
		return sInstance;
	}

	@Override
	public void show() {
		// 如果activity 还是开启状态
		if (mActivity != null && ((mActivity == null || !mActivity.isFinishing()))) {
			super.show();
			HiLog.d("Picture dialog show");
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		HiLog.d("Picture dialog dismiss");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Un-highlights the dot at the previous index, then highlights the dot at the new index.
	 * getChildAt returns null for an index that has no dot, and the null checks skip that case.
	 */
	@Override
	public void onPageSelected(int position) {
		View pointView = mPointsContainer.getChildAt(mCurrentItem);
		if (pointView != null) {
			ResourceManager.getInstance().setPointNormalStatusBg(pointView);
		}
		mCurrentItem = position;
		pointView = mPointsContainer.getChildAt(mCurrentItem);
		if (pointView != null) {
			ResourceManager.getInstance().setPointSelectedEnableBg(pointView);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private final PagerAdapter mPagerAdapter = new PagerAdapter() {

		// destroyItem puts removed page layouts here, and instantiateItem reuses them first-in
		// before inflating any new layout.
		private final List<RelativeLayout> mRlRecycledList = new ArrayList<RelativeLayout>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof RelativeLayout) {
				RelativeLayout rl = (RelativeLayout) object;
				((ViewPager) container).removeView(rl);
				mRlRecycledList.add(rl);
			}
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (mActivity == null) {
				return null;
			}
			RelativeLayout rl = null;
			if (mRlRecycledList.size() > 0) {
				rl = mRlRecycledList.get(0);
				mRlRecycledList.remove(0);
			}

			// Only freshly inflated layouts get the click listener, and only the first one sets
			// the picture size; recycled layouts already carry the listener.
			if (rl == null) {

				// 初始化照片 大小 及比例
				if (mPicWidth == -1 || mPicHeight == -1) {
					DisplayMetrics metrics = new DisplayMetrics();
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

					mPicWidth = metrics.widthPixels;

					// For example, a 1080-pixel-wide screen with mScale 1.6667 gives mPicHeight
					// 1800.
					mPicHeight = (int) (mPicWidth * mScale);

					HiLog.d("CEXX ---> mPicWidth : " + mPicWidth);
					HiLog.d("CEXX ---> mPicHeight : " + mPicHeight);
				}

				rl = (RelativeLayout) mInflater.inflate(R.layout.item_picture_switcher, null);
				// 点击图片取消掉对话框
				rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
			// The item layout's first child must be an ImageView; it is stretched to fill the page
			// before the picture is loaded into it.
			View view = rl.getChildAt(0);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			view.setLayoutParams(layoutParams);
			final ImageView iconView = (ImageView) rl.getChildAt(0);

			// 横屏填充
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				iconView.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			// The placeholder callbacks switch to FIT_XY for the default drawable.
			// onLoadingComplete checks the orientation again and uses FIT_CENTER in landscape,
			// replacing the CENTER_CROP set above.
			ImageDownloadHandler.getInstance(mActivity).downloadImage(mPictureUrlList.get(position), iconView,
			        ImageDownloadHandler.getInstance(mActivity).defaultDisplayOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							iconView.setScaleType(ImageView.ScaleType.FIT_XY);
							iconView.setImageResource(R.drawable.icon_topic_default1);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							iconView.setScaleType(ImageView.ScaleType.FIT_XY);
							iconView.setImageResource(R.drawable.icon_topic_default1);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							try {
								if (HiAppBaseStore.mApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
									iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								} else {
									iconView.setScaleType(ImageView.ScaleType.FIT_XY);
								}
								iconView.setImageBitmap(bitmap);
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							iconView.setScaleType(ImageView.ScaleType.FIT_XY);
							iconView.setImageResource(R.drawable.icon_topic_default1);
						}
					});

			((ViewPager) container).addView(rl, ViewGroup.LayoutParams.MATCH_PARENT,
			        ViewGroup.LayoutParams.MATCH_PARENT);
			// The page layout itself is the key object, which is why isViewFromObject can compare
			// by identity.
			return rl;
		}

		@Override
		public int getCount() {
			return mPictureUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};
}
