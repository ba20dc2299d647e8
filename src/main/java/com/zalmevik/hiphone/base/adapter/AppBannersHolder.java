/*
 * Drives an auto-rotating, wrap-around image banner built on a ViewPager plus a row of indicator
 * dots. initView must run before refreshBanners. refreshBanners fills mImageViewList with one
 * ImageView per banner, framed by a copy of the last banner in front and a copy of the first
 * behind, so n banners give n+2 pages and pages 1..n are the real ones. MyPageChangeListener snaps
 * the copies to their real counterparts and moves the enabled dot, while the bannertime Runnable
 * and MyHandler advance one page per interval unless the user dragged recently. The shown page is
 * also written into the caller's SparseIntArray under listPosition, so a later refreshBanners for
 * the same position resumes there.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppBannersHolder {

    private final List<MobileAppInfo> mAdBannerList = new ArrayList<>();
    private ViewPager mViewPager;
    private LinearLayout mLinearLayout;
    RelativeLayout bannerLayout;
    private MyAdapter myAdapter;
    private MyHandler myHandler;
    /**
     * Index of the shown page in mImageViewList; 1 is the first real banner, while 0 and the last
     * index are the wrap copies.
     */
    private int currentItem = 1;
    private boolean mIsWash;
    private Activity mActivity;
    private boolean mIsWheelTime = true;
    /**
     * Wall-clock time of the last drag release or automatic advance; deferred and automatic moves
     * wait until mSystemTime - 500 ms have passed since it.
     */
    private long mReleaseTime;
    /**
     * True while the user drags, which makes bannertime skip its advance.
     */
    private boolean isScrollState = false;
    /**
     * Rotation interval in milliseconds, also the base of every delay below.
     */
    private long mSystemTime;
    /**
     * Page whose dot was last enabled, or -1 before the first selection.
     */
    private int oldItemDot = -1;
    /**
     * Caller-owned map from listPosition to the last shown page, updated on every page change.
     */
    private SparseIntArray bannerPositionMem = null;
    private int listPosition = 0;

    public List<ImageView> getImageViewList() {
        return mImageViewList;
    }

    public void setImageViewList(List<ImageView> mImageViewList) {
        this.mImageViewList = mImageViewList;
    }

    private List<ImageView> mImageViewList = new ArrayList<ImageView>();

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Records the page without moving the ViewPager; used after the pager has already selected it.
     */
    public void setCurrentIndex(int currentItem) {
        this.currentItem = currentItem;
        if (bannerPositionMem != null) {
            bannerPositionMem.put(listPosition, currentItem);
        }
    }

    /**
     * With quick set the pager moves at once. Otherwise it moves at once only if more than
     * mSystemTime - 500 ms passed since mReleaseTime; if not, the move is queued as a
     * WHEEL_TIME_MESSAGE_OTHER message, replacing any pending one.
     */
    public void setCurrentIndex(int bannerindex, boolean needAnim, boolean quick) {
        HiLog.d("setCurrentItem bannerindex:" + bannerindex + " mSystemTime:" + mSystemTime + " needAnim:" + needAnim + " quick:" + quick);
        if (quick) {
            currentItem = bannerindex;
            if (bannerPositionMem != null) {
                bannerPositionMem.put(listPosition, currentItem);
            }
            mViewPager.setCurrentItem(bannerindex, needAnim);
        } else {
            long now = System.currentTimeMillis();
            if (now - mReleaseTime > mSystemTime - 500) {
                currentItem = bannerindex;
                if (bannerPositionMem != null) {
                    bannerPositionMem.put(listPosition, currentItem);
                }
                mViewPager.setCurrentItem(bannerindex, needAnim);
            } else {
                myHandler.removeMessages(MyHandler.WHEEL_TIME_MESSAGE_OTHER);
                Message msg = new Message();
                msg.what = MyHandler.WHEEL_TIME_MESSAGE_OTHER;
                msg.arg1 = bannerindex;
                // Waits out the rest of the window: with mSystemTime 5000 and a release 1000 ms
                // ago the delay is 5000 - 500 - 1000 = 3500 ms, after which MyHandler calls this
                // method again with quick set.
                myHandler.sendMessageDelayed(msg, mSystemTime - 500 - now + mReleaseTime);
            }
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    public boolean isWheelTime() {
        return mIsWheelTime;
    }

    public void setIsWheelTime(boolean mIsWheelTime) {
        this.mIsWheelTime = mIsWheelTime;
    }

    public long getReleaseTime() {
        return mReleaseTime;
    }

    public void setReleaseTime(long mReleaseTime) {
        this.mReleaseTime = mReleaseTime;
    }

    public long getSystemTime() {
        return mSystemTime;
    }

    public void setSystemTime(long mSystemTime) {
        this.mSystemTime = mSystemTime;
    }

    public Runnable getBannertime() {
        return bannertime;
    }

    public void setBannertime(Runnable bannertime) {
        this.bannertime = bannertime;
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int bannerindex) {
            // Wrapping needs more than two pages. For 3 banners the pages are [c', a, b, c, a']:
            // selecting 0 jumps without animation to 3, and selecting 4 jumps to 1; ViewPager
            // re-enters this listener for the real page, and bannerindex keeps the real page for
            // the steps below. setSEEonResume restarts the rotation delay, so the next automatic
            // move comes a full interval after any selection.
            if (mImageViewList != null && mImageViewList.size() > 2) {
                setSEEonResume();
                if (bannerindex < 1) {
                    bannerindex = mImageViewList.size() - 2;
                    setCurrentIndex(bannerindex, false, true);
                } else if (bannerindex > mImageViewList.size() - 2) {
                    bannerindex = 1;
                    setCurrentIndex(bannerindex, false, true);
                }
            }
            setCurrentIndex(bannerindex);
            // Dot i stands for page i + 1, so the previous dot is oldItemDot - 1, and dot 0 is
            // cleared when there was no earlier page; a missing child throws and is only logged.
            if (currentItem > 0) {
                try {
                    if (oldItemDot >= 1) {
                        mLinearLayout.getChildAt(oldItemDot - 1).setEnabled(false);
                    } else {
                        mLinearLayout.getChildAt(0).setEnabled(false);
                    }
                    mLinearLayout.getChildAt(currentItem - 1).setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            oldItemDot = currentItem;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag holds automatic advance. The return to idle stamps the release time, so the
            // next automatic move is measured from that moment.
            if (state == 1/*SCROLL_STATE_DRAGGING*/) {
                isScrollState = true;
            } else if (state == 0/*SCROLL_STATE_IDLE*/) {
                mReleaseTime = System.currentTimeMillis();
                mIsWheelTime = true;
                isScrollState = false;
            } else {
                isScrollState = false;
            }
        }
    }

    public AppBannersHolder(Activity activity, boolean isWash) {
        mActivity = activity;
        mIsWash = isWash;
        myHandler = new MyHandler(this);
        // The banner-time setting is multiplied by 1000 to give the millisecond interval.
        mSystemTime = SettingUtils.getBannerTime(mActivity) * 1000L;
    }

    /**
     * Creates the adapter and listener that refreshBanners and every paging call rely on.
     */
    public void initView(View rootView) {
        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.ll_point);
        bannerLayout = (RelativeLayout) rootView.findViewById(R.id.fl_banner_vp);
        mViewPager = (ViewPager) rootView.findViewById(R.id.banner_vp);
        myAdapter = new MyAdapter();
        mViewPager.setAdapter(myAdapter);
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * Each page object is the ImageView stored at that position in mImageViewList, so
     * isViewFromObject only needs an identity check.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = mImageViewList.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mImageViewList.get(position));
        }
    }

    /**
     * Schedules the first rotation tick one interval after a refresh.
     */
    private void startAd() {
        myHandler.postDelayed(bannertime,mSystemTime);
    }

    /**
     * Holds the banner holder through a WeakReference so pending messages do not keep it alive;
     * once it is collected, messages are ignored.
     */
    static class MyHandler extends Handler {
        public static final int WHEEL_TIME_MESSAGE = 100;
        public static final int WHEEL_TIME_NOT_MESSAGE = 101;
        public static final int WHEEL_TIME_MESSAGE_OTHER = 102;
        WeakReference<AppBannersHolder> mAppBannersReference;

        MyHandler(AppBannersHolder holder) {
            mAppBannersReference = new WeakReference<AppBannersHolder>(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            AppBannersHolder holder = mAppBannersReference.get();
            if (holder != null) {
                List<ImageView> imageViewList = holder.getImageViewList();
                // Auto-advance moves one page forward, stamps the release time and schedules the
                // next tick. With 3 banners and page 3 shown, index 4 exceeds 5 - 2 and wraps to
                // 1.
                if (msg.what == WHEEL_TIME_MESSAGE && imageViewList.size() > 2) {
                    try {
                        int index = holder.getCurrentItem() + 1;
                        holder.setReleaseTime(System.currentTimeMillis());
                        removeCallbacks(holder.getBannertime());
                        postDelayed(holder.getBannertime(), holder.getSystemTime());
                        if (index > imageViewList.size() - 2) {//切换的位置若超过循环的ImageView的长度拉回第一张
                            index = 1;
                        }
                        holder.setCurrentIndex(index, true, true);
                        if (index == 1) {
                            // mIsWheelTime turns false after a wrap to page 1 and turns true again
                            // when a drag settles.
                            holder.setIsWheelTime(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == WHEEL_TIME_NOT_MESSAGE && imageViewList.size() > 0) {
                    // Skipped tick: nothing moves, and the next tick is rescheduled one interval
                    // later.
                    removeCallbacks(holder.getBannertime());
                    postDelayed(holder.getBannertime(), holder.getSystemTime());
                } else if (msg.what == WHEEL_TIME_MESSAGE_OTHER) {
                    // A deferred move queued by setCurrentIndex, now applied without another wait.
                    holder.setCurrentIndex(msg.arg1, true, true);
                }
            }
        }
    }

    /**
     * 循环滚动给viewpager定时传递条目
     */
    private Runnable bannertime = new Runnable() {
        @Override
        public void run() {
            // A tick does nothing once the activity is finishing, and because rescheduling happens
            // only in MyHandler, rotation then stops. Otherwise it advances only when the user is
            // not dragging and more than mSystemTime - 500 ms passed since the last release; with
            // 5000 ms the release must be over 4500 ms old.
            if (mActivity != null && !mActivity.isFinishing()) {
                long now = System.currentTimeMillis();
                long releaseBanner = mReleaseTime;//手指释放时的Banner滑动的时间
                if (now - releaseBanner > mSystemTime - 500 && isScrollState == false) {//手指释放时的时间间隔大于系统设置的轮询时间间隔 放行消息
                    myHandler.sendEmptyMessage(MyHandler.WHEEL_TIME_MESSAGE);
                } else {
                    myHandler.sendEmptyMessage(MyHandler.WHEEL_TIME_NOT_MESSAGE);
                }
            }
        }
    };

    /**
     * A click stops the rotation timer before jumping and passes the banner's index in
     * mAdBannerList as text; the copy pages carry the index of the banner they repeat.
     */
    private void setBannerOnClick(ImageView imageView, final MobileAppInfo mobileAppInfo, final int position, final TabInfo info) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSEEonStop();
                UtilTools.newJumpInfoType(mobileAppInfo, String.valueOf(position), mActivity, "33", mIsWash, info);
            }
        });
    }

    /**
     * Rebuilds all pages and dots from appList. Every pending tick and message is cleared first,
     * and the adapter is notified with the emptied list, so nothing from the old data fires during
     * the rebuild. A null or empty list hides the banner area and returns without restarting
     * rotation.
     */
    public void refreshBanners(List<MobileAppInfo> appList, TabInfo info, int listPosition, SparseIntArray bannerPositionMem) {
        this.listPosition = listPosition;
        this.bannerPositionMem = bannerPositionMem;
        mAdBannerList.clear();
        mImageViewList.clear();
        try {
            myHandler.removeCallbacks(bannertime);
            myHandler.removeMessages(MyHandler.WHEEL_TIME_MESSAGE);
            myHandler.removeMessages(MyHandler.WHEEL_TIME_NOT_MESSAGE);
            myHandler.removeMessages(MyHandler.WHEEL_TIME_MESSAGE_OTHER);
            myHandler.removeCallbacksAndMessages(null);
            myAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appList != null && appList.size() > 0 ) {
            mAdBannerList.addAll(appList);
        }
        if (mAdBannerList != null && mAdBannerList.size() > 0) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        // Landscape crops banners to fill the page, and other orientations stretch them. Each page
        // shows the default drawable until its image loads.
        int rote = mActivity.getResources().getConfiguration().orientation;
        ImageView imagev=new ImageView(mActivity);
        if(rote== Configuration.ORIENTATION_LANDSCAPE){
            imagev.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            imagev.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imagev.setImageResource(R.drawable.icon_topic_default1);
        setBannerOnClick(imagev,mAdBannerList.get(mAdBannerList.size() - 1),mAdBannerList.size() - 1,info);
        // Page 0 copies the last banner. A GIF is loaded through Glide only when a GIF URL exists,
        // ResourceManager.isNotInkScreen() is true and the activity is still alive; otherwise the
        // still recommend picture is downloaded.
        if (!TextUtils.isEmpty(mAdBannerList.get(mAdBannerList.size() - 1).getGifPictureUrl()) && ResourceManager.getInstance().isNotInkScreen() && !mActivity.isDestroyed()&&!mActivity.isFinishing()) {
            // 显示 gif
            Glide.with(mActivity)
                    .asGif()
                    .load(mAdBannerList.get(mAdBannerList.size() - 1).getGifPictureUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(imagev);

        } else {
            ImageDownloadHandler.getInstance(mActivity).downloadTopicIcon(mAdBannerList.get(mAdBannerList.size() - 1).getRecommendPic(), imagev);
        }
        mImageViewList.add(imagev);
        for (int i = 0; i < mAdBannerList.size(); i++) {
            final MobileAppInfo appInfo = mAdBannerList.get(i);
            final String bannerUrl = appInfo.getRecommendPic();
            // Entries with a null recommend picture get no page, so the page count minus two can
            // be smaller than the banner count.
            if (mAdBannerList != null && mAdBannerList.get(i) != null && bannerUrl != null) {
                ImageView banner2 = new ImageView(mActivity);
                if(rote== Configuration.ORIENTATION_LANDSCAPE){
                    banner2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else{
                    banner2.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                banner2.setImageResource(R.drawable.icon_topic_default1);
                setBannerOnClick(banner2,mAdBannerList.get(i),i,info);

                if (!TextUtils.isEmpty(appInfo.getGifPictureUrl()) && ResourceManager.getInstance().isNotInkScreen() && !mActivity.isDestroyed()&&!mActivity.isFinishing()) {
                    // 显示 gif
                    Glide.with(mActivity)
                            .asGif()
                            .load(appInfo.getGifPictureUrl())
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(banner2);

                } else {
                    ImageDownloadHandler.getInstance(mActivity).downloadTopicIcon(bannerUrl, banner2);
                }
                mImageViewList.add(banner2);
            }
        }
        // The trailing copy of the first banner closes the ring.
        ImageView banner2 = new ImageView(mActivity);
        if(rote== Configuration.ORIENTATION_LANDSCAPE){
            banner2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            banner2.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        banner2.setImageResource(R.drawable.icon_topic_default1);
        setBannerOnClick(banner2,mAdBannerList.get(0),0,info);
        if (!TextUtils.isEmpty(mAdBannerList.get(0).getGifPictureUrl()) && ResourceManager.getInstance().isNotInkScreen() && !mActivity.isDestroyed()&&!mActivity.isFinishing()) {
            // 显示 gif
            Glide.with(mActivity)
                    .asGif()
                    .load(mAdBannerList.get(0).getGifPictureUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(banner2);

        } else {
            ImageDownloadHandler.getInstance(mActivity).downloadTopicIcon(mAdBannerList.get(0).getRecommendPic(), banner2);
        }
        mImageViewList.add(banner2);
        myAdapter.notifyDataSetChanged();

        //initLinearLayout
        int pointSize = mActivity.getResources().getDimensionPixelOffset(R.dimen.demen_9);
        int pointSize2 = mActivity.getResources().getDimensionPixelOffset(R.dimen.demen_7);
        int spaceSize = mActivity.getResources().getDimensionPixelOffset(R.dimen.demen_8);

        mLinearLayout.removeAllViews();
        // One dot per page between the two copies. Dots are sized from demen_9 when
        // HiAppBaseStore.isInk202N is set and from demen_7 otherwise, and every dot after the
        // first gets a left margin.
        for (int i = 0; i < mImageViewList.size() - 2; i++) {
            ImageView point = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ResourceManager.getInstance().setPointNewBgFill(point);
            if(HiAppBaseStore.isInk202N){
                params.width = pointSize;
                params.height = pointSize;
            }else {
                params.width = pointSize2;
                params.height = pointSize2;
            }
            point.setEnabled(false);
            if (i != 0) {
                params.setMargins(spaceSize, 0, 0, 0);
            }
            mLinearLayout.addView(point, params);
        }

        // bannerPositionMem is read here without a null check, so it must be non-null. A
        // remembered page is restored only if it is above 1 and still a real page; a stored 4
        // after the list shrank to 2 banners (4 pages, real pages 1..2) falls back to 1.
        int CurrentBannerPosition = 1;
        int oldBannerPositionFromMem = bannerPositionMem.get(listPosition, 1);
        if (oldBannerPositionFromMem > 1 && oldBannerPositionFromMem <= mImageViewList.size() - 2) {
            CurrentBannerPosition = oldBannerPositionFromMem;
        }
        setCurrentIndex(CurrentBannerPosition, true, true);
        // Keeps every page instantiated, so ViewPager never destroys and re-adds the stored
        // ImageViews while paging.
        mViewPager.setOffscreenPageLimit(mImageViewList.size());
        HiLog.d("setCurrentItem refreshBanners bannerindex:" + currentItem + " mSystemTime:" + mSystemTime);


        try {
            mLinearLayout.getChildAt(CurrentBannerPosition - 1).setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks the restored page as the dot owner, then starts the rotation timer.
        oldItemDot = CurrentBannerPosition;
        startAd();
    }

    /**
     * Cancels all pending ticks and messages and drops the Handler; afterwards setSEEonStop and
     * setSEEonResume do nothing, since both check for it.
     */
    public void setSEEDestroy() {
        try {
            if (myHandler != null && bannertime != null) {
                myHandler.removeCallbacks(bannertime);
                myHandler.removeMessages(MyHandler.WHEEL_TIME_MESSAGE);
                myHandler.removeMessages(MyHandler.WHEEL_TIME_NOT_MESSAGE);
                myHandler.removeMessages(MyHandler.WHEEL_TIME_MESSAGE_OTHER);
                myHandler.removeCallbacksAndMessages(null);
                myHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses rotation by removing the pending tick only; queued Handler messages stay in place.
     */
    public void setSEEonStop() {
        if (myHandler != null && bannertime != null) {
            myHandler.removeCallbacks(bannertime);
        }
    }

    /**
     * Restarts rotation so the next tick comes one full interval from now.
     */
    public void setSEEonResume() {
        if (myHandler != null && bannertime != null) {
            myHandler.removeCallbacks(bannertime);
            myHandler.postDelayed(bannertime, mSystemTime);
        }
    }
}
