/*
 * Shows an app's gallery as a row of fixed-size cells. Screenshot URLs load as images. When the
 * app has both an intro video cover URL and an intro video URL, an extra first cell shows the
 * cover and plays the video when tapped. The constructor inserts a placeholder entry for that cell
 * and builds one VideoView with its controller, which all video cells share. getView binds cells
 * by type through view holders, and start() moves the shared player into the tapped cell,
 * registers it with VideoViewManager under "introduce" and begins playback.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.view.component.CompleteView;
import com.zalmevik.hiphone.base.view.component.ErrorView;
import com.zalmevik.hiphone.base.view.component.PrepareView;
import com.zalmevik.hiphone.base.view.component.VodControlView;
import com.zalmevik.hiphone.base.widget.controller.PortraitWhenFullScreenController;
import com.zalmevik.hiphone.base.widget.render.ConfirmDialog;
import com.media.jhkplayer.adapter.listener.OnNetTipCallbackListener;
import com.media.jhkplayer.util.ProgressManagerImpl;
import com.media.jhkplayer.util.Utils;
import com.media.videoplayer.player.VideoView;
import com.media.videoplayer.player.VideoViewManager;

import java.util.List;

public class AppDetailGalleryAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mDataList;
    /**
     * Its two intro URLs decide whether position 0 is a video cell; they are read again on every
     * type query instead of being cached.
     */
    private MobileAppInfo mMobileAppInfo;
    private static final int TYPE_COUNT_PIC = 1;
    private static final int TYPE_COUNT_PIC_VIDEO = 2;
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_IMAGE = 1;
    /**
     * Cell size in pixels, applied to each cell's container on every bind and set only in the
     * constructor.
     */
    private int mIconWidth = 0;
    private int mIconHeight = 0;
    /**
     * One player shared by every video cell; start() detaches it from its old parent before adding
     * it to the tapped container.
     */
    public VideoView mVideoView;
    /**
     * Attached to mVideoView in initVideoView; start() adds the tapped cell's prepare and complete
     * views to it.
     */
    private PortraitWhenFullScreenController mController;
    private CompleteView mFullScreenCompleteView;
    private ErrorView mErrorView;

    /**
     * Needs a non-null info and a mutable dataList: the empty entry is added to the caller's own
     * list, so the caller sees that list grow by one.
     */
    public AppDetailGalleryAdapter(Context context, MobileAppInfo info, List<String> dataList, int width, int height) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mMobileAppInfo = info;
        // An intro video takes the first slot of the gallery
        if (!TextUtils.isEmpty(mMobileAppInfo.getIntroductvideocoverurl()) && !TextUtils.isEmpty(mMobileAppInfo.getIntroductvideourl())) {
            mDataList.add(0, "");
        }
        // Both sizes must be positive to be used; for example width 300 with height 0 ignores both
        // and falls back to the two dimension resources.
        if (width > 0 && height > 0) {
            mIconWidth = width;
            mIconHeight = height;
        } else {
            mIconWidth = mContext.getResources().getDimensionPixelSize(R.dimen.demen_130);
            mIconHeight = mContext.getResources().getDimensionPixelSize(R.dimen.demen_250);
        }
        initVideoView();
    }

    @Override
    public int getCount() {
        // The count includes the video placeholder, so 4 screenshots plus an intro video give 5.
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for negative positions and past the last index. For example, with 3 entries
        // only positions 0 to 2 return a value, and the video slot returns "".
        int tempSize = mDataList.size() - 1;
        if (position >= 0 && position <= tempSize) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be a video cell, under the same two-URL condition that inserted the
        // placeholder; every other position is an image.
        switch (position) {
            case 0:
                if (!TextUtils.isEmpty(mMobileAppInfo.getIntroductvideocoverurl())
                        && !TextUtils.isEmpty(mMobileAppInfo.getIntroductvideourl())) {
                    return TYPE_VIDEO;
                } else
                    return TYPE_IMAGE;
            default:
                return TYPE_IMAGE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // When the video cell exists, two types keep recycled video cells and image cells in
        // separate pools.
        if (!TextUtils.isEmpty(mMobileAppInfo.getIntroductvideocoverurl())
                && !TextUtils.isEmpty(mMobileAppInfo.getIntroductvideourl())) {
            return TYPE_COUNT_PIC_VIDEO;
        } else
            return TYPE_COUNT_PIC;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder videoViewHolder = null;
        ImageViewHolder imageViewHolder = null;
        // The type chooses both the layout to inflate and the holder class read back from the tag,
        // so a recycled view must carry the holder of the same type.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_VIDEO:
                    videoViewHolder = new VideoViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_gallery_video, parent, false);
                    videoViewHolder.mPlayerContainer = (FrameLayout) convertView.findViewById(R.id.player_container);
                    videoViewHolder.mPrepareView = (PrepareView) convertView.findViewById(R.id.prepare_view);
                    videoViewHolder.mThumb = (ImageView) videoViewHolder.mPrepareView.findViewById(R.id.thumb);
                    videoViewHolder.mCompleteView = (CompleteView) convertView.findViewById(R.id.complete_view);
                    videoViewHolder.mThumbFull = (ImageView) videoViewHolder.mCompleteView.findViewById(R.id.thumb_full);
                    convertView.setTag(videoViewHolder);
                    break;
                case TYPE_IMAGE:
                    imageViewHolder = new ImageViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_gallery_image, parent, false);
                    imageViewHolder.mFrameLayout = (FrameLayout) convertView.findViewById(R.id.fl_container_image);
                    imageViewHolder.mIvShot = (ImageView) convertView.findViewById(R.id.iv_pic_shot);
                    convertView.setTag(imageViewHolder);
                    break;
            }
        } else {

            switch (type) {
                case TYPE_VIDEO:
                    videoViewHolder = (VideoViewHolder) convertView.getTag();
                    break;
                case TYPE_IMAGE:
                    imageViewHolder = (ImageViewHolder) convertView.getTag();
                    break;
            }
        }
        // Binding runs on new and recycled views alike, so size, listeners and images are set
        // again each time.
        if (type == TYPE_VIDEO) {
            ViewGroup.LayoutParams lp = videoViewHolder.mPlayerContainer.getLayoutParams();
            lp.width = mIconWidth;
            lp.height = mIconHeight;
            videoViewHolder.mPlayerContainer.setLayoutParams(lp);

            final VideoViewHolder finalVideoViewHolder = videoViewHolder;
            // A tap starts the shared player in this cell and sends a usage report carrying the
            // app's package name.
            videoViewHolder.mPlayerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(finalVideoViewHolder);
                    BusinessLogReport.reportAppListView(null, "19", "", "56", mMobileAppInfo.getPackageName() + "," + 2);
                }
            });

            // Cover scaling follows the current orientation: cropped in landscape, stretched to
            // fill in portrait.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoViewHolder.mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                videoViewHolder.mThumb.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // Covers load only while the context is an Activity that is not finishing; with any
            // other context both thumbnails stay empty. The small thumb and the completion thumb
            // get the same cover.
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(mMobileAppInfo.getIntroductvideocoverurl()).placeholder(android.R.color.darker_gray).into(videoViewHolder.mThumb);
                Glide.with(mContext).load(mMobileAppInfo.getIntroductvideocoverurl()).placeholder(android.R.color.darker_gray).into(videoViewHolder.mThumbFull);
            }

        } else {
            ViewGroup.LayoutParams lp = imageViewHolder.mFrameLayout.getLayoutParams();
            lp.width = mIconWidth;
            lp.height = mIconHeight;
            imageViewHolder.mFrameLayout.setLayoutParams(lp);
            // The URL is read by position; with a video cell present the first screenshot sits at
            // position 1, since the placeholder holds 0.
            ImageDownloadHandler.getInstance(mContext).downloadTopicIcon(mDataList.get(position), imageViewHolder.mIvShot);
        }

        return convertView;
    }

    /**
     * Order matters: release any player registered as "introduce", set URL and cover, attach this
     * cell's prepare and complete views, move the shared player into the container, register it
     * and start. A click on the prepare view runs the whole sequence again.
     */
    private void start(VideoViewHolder videoViewHolder) {
        VideoView videoView = VideoViewManager.instance().get("introduce");
        if (videoView != null) {
            videoView.release();
        }
        mVideoView.setUrl(mMobileAppInfo.getIntroductvideourl());
        mFullScreenCompleteView.setImageView(mMobileAppInfo.getIntroductvideocoverurl());

        mController.addControlComponent(videoViewHolder.mPrepareView, true);

        // On a mobile-network warning a confirm dialog asks first; confirming allows mobile
        // playback through VideoViewManager and starts the controller, cancelling only closes the
        // dialog.
        videoViewHolder.mPrepareView.setOnNetTipCallbackListener(new OnNetTipCallbackListener() {
            @Override
            public void onNetTipCallBack() {
                final ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                confirmDialog.setOnConfirmDialogClickListener(new ConfirmDialog.OnConfirmDialogClickListener() {
                    @Override
                    public void onSure() {
                        VideoViewManager.instance().setPlayOnMobileNetwork(true);
                        mController.start();
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onCancle() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        });
        videoViewHolder.mPrepareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(videoViewHolder);
            }
        });
        mController.addControlComponent(videoViewHolder.mCompleteView, true);

        // A view can have only one parent, so the player leaves its old cell first; index 0 places
        // it beneath the container's other children.
        Utils.removeViewFormParent(mVideoView);
        videoViewHolder.mPlayerContainer.addView(mVideoView, 0);

        // Registered under the same key released at the top of this method, so a later tap stops
        // this instance before restarting.
        VideoViewManager.instance().add(mVideoView, "introduce");
        mVideoView.start();
        mController.setMute(mController.fetchIsMute());
    }

    /**
     * Builds the shared player once: an idle play state removes it from whichever cell holds it,
     * and two player states set the screen scale type. The controller gets an error view, the
     * completion view and a control bar without bottom progress, with gestures off and orientation
     * handling on.
     */
    protected void initVideoView() {
        mVideoView = new VideoView(mContext);
        mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // idle state
                if (playState == 0) {
                    Utils.removeViewFormParent(mVideoView);
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
                switch (playerState) {
                    // normal player state
                    case 10:
                        mVideoView.setScreenScaleType(5);
                        break;
                    // full screen player state
                    case 11:
                        mVideoView.setScreenScaleType(0);
                        break;
                }
            }
        });
        mController = new PortraitWhenFullScreenController(mContext);
        mErrorView = new ErrorView(mContext);
        mController.addControlComponent(mErrorView);
        mFullScreenCompleteView = new CompleteView(mContext);
        mController.addControlComponent(mFullScreenCompleteView);
        VodControlView vodControlView = new VodControlView(mContext);
        vodControlView.showBottomProgress(false);
        mController.addControlComponent(vodControlView);
        mController.setGestureEnabled(false);
        mController.setEnableOrientation(true);
        mVideoView.setVideoController(mController);
        mVideoView.setProgressManager(new ProgressManagerImpl());
    }

    public void release() {

    }


    /**
     * The cell's click listeners keep a reference to this holder so start() can reach its
     * container, prepare view and complete view.
     */
    public class VideoViewHolder {
        FrameLayout mPlayerContainer;
        ImageView mThumb;
        PrepareView mPrepareView;
        CompleteView mCompleteView;
        ImageView mThumbFull;
    }

    private class ImageViewHolder {
        FrameLayout mFrameLayout;
        ImageView mIvShot;
    }

}
