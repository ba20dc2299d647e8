/*
 * Loads remote pictures into ImageViews through one process-wide object, using Universal Image
 * Loader for still images and Glide for animated start images. getInstance creates the object
 * once, keeping the application context and reading the no-picture setting. The global loader is
 * configured lazily: downloadImage and downloadIconImageSync call initImageLoader before their
 * first load. Most public download methods pick one of several prebuilt DisplayImageOptions sets,
 * depending on ResourceManager.isInkA7Style(), and pass it with a listener through downloadImage,
 * which either starts an asynchronous load or, in no-picture mode, just shows the options' failure
 * image. Start-image loads go straight to the loader and report back through
 * DownloadImageListener.
 */
package com.zalmevik.hiphone.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalmevik.cde.store.util.AndroidUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.view.roundimageview.FlexibleRoundedBitmapDisplayer;
import com.zalmevik.hiphone.base.view.roundimageview.RoundImageView;
import com.zalmevik.hiphone.base.view.roundimageview.RoundImageViewColor;
import com.zalmevik.hitv.logging.HiLog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Singleton holding the loader configuration, the shared option sets and the no-picture flag;
 * every download path goes through one instance obtained from getInstance.
 */
public class ImageDownloadHandler {

    private static final String TAG = "ImageDownloadHandler";

    /**
     * The application context when one is available, so the long-lived singleton does not
     * reference the Activity it was first created from; used for resources, settings and the cache
     * path.
     */
    private Context mContext;

    /**
     * Becomes true only after initImageLoader has built the configuration and initialized the
     * global ImageLoader; the download methods check it to initialize on first use.
     */
    private boolean isInit = false;
    /**
     * No-picture mode flag, shared by all callers because it is static; when true, downloadImage
     * shows only the failure image and downloadIconImageSync returns null without loading.
     */
    private static boolean mNotLoadImage;

    /**
     * Stays null until initImageLoader runs; getImageConfig builds it on demand.
     */
    private ImageLoaderConfiguration imageConfig;
    /**
     * Replaced by each downloadStartIcon call before the load starts, so it always holds the
     * options of the most recent start-image request.
     */
    private DisplayImageOptions startDisplayOptions;

    /**
     * Options for downloadTwoGrassIcon outside the A7 style, with icon_topic_default1 as the
     * loading, empty-link and failure image. RGB_565 stores 2 bytes per pixel instead of the 4 of
     * ARGB_8888, so a 1080x1920 bitmap takes about 4 MB instead of about 8 MB, at the cost of
     * alpha. The main-looper handler delivers display and listener callbacks on the UI thread,
     * which lets the listeners touch views.
     */
    private final DisplayImageOptions optionsTwoGrass = new DisplayImageOptions.Builder()
            // show image while load fail
            .showImageOnFail(R.drawable.icon_topic_default1)
            // show image while link is empty
            .showImageForEmptyUri(R.drawable.icon_topic_default1)
            // show image while is loading
            .showImageOnLoading(R.drawable.icon_topic_default1)
            .resetViewBeforeLoading(false)
            // if you want use image memory cache
            .cacheInMemory(true)
            // if you want use image disk cache
            .cacheOnDisk(true)
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FlexibleRoundedBitmapDisplayer(24, 15))
            .handler(new Handler(Looper.getMainLooper())).build();

    /**
     * Same as optionsTwoGrass, but uses bg_default_a7 for the loading, empty-link and failure
     * states; chosen when isInkA7Style() is true.
     */
    private final DisplayImageOptions optionsTwoGrassA7 = new DisplayImageOptions.Builder()
            // show image while load fail
            .showImageOnFail(R.drawable.bg_default_a7)
            // show image while link is empty
            .showImageForEmptyUri(R.drawable.bg_default_a7)
            // show image while is loading
            .showImageOnLoading(R.drawable.bg_default_a7)
            .resetViewBeforeLoading(false)
            // if you want use image memory cache
            .cacheInMemory(true)
            // if you want use image disk cache
            .cacheOnDisk(true)
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FlexibleRoundedBitmapDisplayer(24, 15))
            .handler(new Handler(Looper.getMainLooper())).build();

    /**
     * General-purpose options that keep full ARGB_8888 colour and alpha. They are also the
     * loader-wide default set in initImageLoader, and the base cloned by appDisplayOptions and
     * builderT. The field is public and mutable, but the clones copy it when this object is built,
     * so reassigning it later does not change them.
     */
    public DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder()
            // show image while load fail
            .showImageOnFail(R.drawable.icon_topic_default1)
            // show image while link is empty
            .showImageForEmptyUri(R.drawable.icon_topic_default1)
            // show image while is loading
            .showImageOnLoading(R.drawable.icon_topic_default1)
            .resetViewBeforeLoading(false)
            // if you want use image memory cache
            .cacheInMemory(true)
            // if you want use image disk cache
            .cacheOnDisk(true)
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new FlexibleRoundedBitmapDisplayer(24, 15))
            .handler(new Handler(Looper.getMainLooper())).build();


    /**
     * A7 counterpart of defaultDisplayOptions with bg_default_a7 placeholders; the base for
     * appDisplayOptionsA7 and builderTA7.
     */
    public DisplayImageOptions defaultDisplayOptionsA7 = new DisplayImageOptions.Builder()
            // show image while load fail
            .showImageOnFail(R.drawable.bg_default_a7)
            // show image while link is empty
            .showImageForEmptyUri(R.drawable.bg_default_a7)
            // show image while is loading
            .showImageOnLoading(R.drawable.bg_default_a7)
            .resetViewBeforeLoading(false)
            // if you want use image memory cache
            .cacheInMemory(true)
            // if you want use image disk cache
            .cacheOnDisk(true)
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new FlexibleRoundedBitmapDisplayer(24, 15))
            .handler(new Handler(Looper.getMainLooper())).build();

    /**
     * App-icon options: defaultDisplayOptions with icon_app_default in all three placeholder
     * states and a displayer built with 20 instead of 24. Used by downloadAppIcon and
     * downloadIconImageSync.
     */
    private final DisplayImageOptions appDisplayOptions = new DisplayImageOptions.Builder()
            .cloneFrom(defaultDisplayOptions)
            // show image while is loading
            .showImageOnLoading(R.drawable.icon_app_default)
            // show image while link is empty
            .showImageForEmptyUri(R.drawable.icon_app_default)
            // show image while load fail
            .showImageOnFail(R.drawable.icon_app_default)
            .displayer(new FlexibleRoundedBitmapDisplayer(20, 15)).build();

    /**
     * A7 app-icon options. The placeholders are the same as in the cloned parent, so only the
     * displayer arguments differ from defaultDisplayOptionsA7.
     */
    private final DisplayImageOptions appDisplayOptionsA7 = new DisplayImageOptions.Builder()
            .cloneFrom(defaultDisplayOptionsA7)
            // show image while is loading
            .showImageOnLoading(R.drawable.bg_default_a7)
            // show image while link is empty
            .showImageForEmptyUri(R.drawable.bg_default_a7)
            // show image while load fail
            .showImageOnFail(R.drawable.bg_default_a7)
            .displayer(new FlexibleRoundedBitmapDisplayer(20, 15)).build();


    /**
     * One builder reused by every downloadPicWithDefault call. Each call overwrites its three
     * placeholder images with the caller's resource before build(), so the options built always
     * carry the latest defaultImageRes.
     */
    private final DisplayImageOptions.Builder builderT = new DisplayImageOptions.Builder().cloneFrom
            (defaultDisplayOptions);
    /**
     * A7 counterpart of builderT, reused in the same way when isInkA7Style() is true.
     */
    private final DisplayImageOptions.Builder builderTA7 = new DisplayImageOptions.Builder().cloneFrom
            (defaultDisplayOptionsA7);

    /**
     * volatile makes the double-checked locking in getInstance safe: another thread either sees
     * null or a fully constructed instance, never a half-built one.
     */
    private static volatile ImageDownloadHandler mImageDownLoader;

    /**
     * Reads the no-picture setting, defaulting to false, and keeps a context for later resource
     * and settings lookups.
     */
    private ImageDownloadHandler(Context context, String picCachePath) {
        mNotLoadImage = SettingUtils.isNoPictureMode(context, false);

        // getApplicationContext can return null for a context that is not attached yet; in that
        // case the caller's context is kept as given.
        if (context.getApplicationContext() != null) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
    }

    /**
     * Lazily builds the configuration on first request, which also initializes the global
     * ImageLoader as a side effect.
     */
    public ImageLoaderConfiguration getImageConfig() {
        if (imageConfig == null) {
            initImageLoader();
        }
        return imageConfig;
    }

    /**
     * Double-checked locking. Only the context of the first call is used; later calls return the
     * existing instance and ignore their argument.
     */
    public static ImageDownloadHandler getInstance(Context context) {
        if (mImageDownLoader == null) {
            synchronized (ImageDownloadHandler.class) {
                if (mImageDownLoader == null) {
                    mImageDownLoader = new ImageDownloadHandler(context, AndroidUtil.getPicCachePath(context));
                }
            }
        }
        return mImageDownLoader;
    }

    /**
     * Re-reads the no-picture setting after it changes. Because the flag is static, this affects
     * every later load in the process.
     */
    public void resetNotLoadImage() {
        mNotLoadImage = SettingUtils.isNoPictureMode(mContext, false);
    }

    /**
     * Builds the loader configuration and initializes the global ImageLoader once; later calls
     * return at the guard.
     */
    public void initImageLoader() {

        if (isInit) {
            return;
        }

        // Memory cache is an LRU of 5 * 1024 * 1024 = 5,242,880 bytes. Bitmaps kept in memory are
        // capped at 1080x1920, and only one size per URI is kept. Three worker threads run at
        // priority NORM_PRIORITY - 2 = 3 and serve tasks first in, first out. The disk cache in
        // the app's picture cache path has no size limit, and its file names are MD5 hashes of the
        // URL.
        imageConfig = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSizePercentage(10)
                // Set the max width and height that will be used within each
                // memory cache
                .memoryCacheExtraOptions(1080, 1920)
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(new File(AndroidUtil.getPicCachePath(mContext))))
                // MD5 file naming
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(defaultDisplayOptions).build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(imageConfig);

        // Set only after init has returned, so if building or initializing throws, the flag stays
        // false and the next load tries again.
        isInit = true;
    }

    /**
     * Loads a "two grass" image with the style-specific RGB_565 options. The listener shows the
     * style's default drawable stretched with FIT_XY on start, failure and cancel. On success it
     * picks CENTER_CROP in landscape and FIT_XY in portrait, leaving the display of the bitmap
     * itself to the loader.
     */
    public void downloadTwoGrassIcon(String icon_url, final
    ImageView imageView) {

        // The style is checked on each call, so a style change applies to the next load without
        // recreating the singleton.
        if (ResourceManager.getInstance().isInkA7Style()) {
            downloadImage(icon_url, imageView, optionsTwoGrassA7, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.bg_default_a7);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.bg_default_a7);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    // Orientation is read when the load completes, not when it starts, so a
                    // rotation during the download decides the scale type.
                    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        imageView
                                .setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imageView
                                .setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.bg_default_a7);
                }
            });
        } else {
            // Non-A7 branch: same callbacks, with icon_topic_default1 as the default drawable.
            downloadImage(icon_url, imageView, optionsTwoGrass, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.icon_topic_default1);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.icon_topic_default1);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        imageView
                                .setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imageView
                                .setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.icon_topic_default1);
                }
            });
        }
    }


    /**
     * Loads a gift icon with defaultDisplayOptions in both styles. On start, failure and cancel it
     * sets FIT_XY and lets ResourceManager.setGiftIcon supply the placeholder; on success the
     * scale type follows orientation as in the other loaders.
     */
    public void downloadGiftIcon(String icon_url, final ImageView imageView) {
        downloadImage(icon_url, imageView, defaultDisplayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageView
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                ResourceManager.getInstance().setGiftIcon(imageView);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                imageView
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                ResourceManager.getInstance().setGiftIcon(imageView);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageView
                            .setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                imageView
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                ResourceManager.getInstance().setGiftIcon(imageView);
            }
        });
    }

    /**
     * Loads a start image and reports the result to the listener.
     *
     * @param iconUrl
     * @param imageView
     * @param mode      start type passed back to the listener
     */
    public void downloadStartIcon(String iconUrl, ImageView imageView,
                                  int mode, DownloadImageListener downloadImageListener) {
        // A fresh, empty option set: because non-null options are passed, the loader-wide defaults
        // are not applied, so no placeholder images are set.
        startDisplayOptions = new DisplayImageOptions.Builder().build();
        // Goes straight to ImageLoader rather than downloadImage, so no-picture mode is not
        // checked and initImageLoader must already have run.
        downloadImageStart(iconUrl, imageView, startDisplayOptions, mode, downloadImageListener);
    }

    /**
     * Loads a start image and reports the result to the listener.
     *
     * @param iconUrl
     * @param imageView
     * @param res       image shown for an empty link or a failed load
     * @param mode      start type passed back to the listener
     */
    public void downloadStartIcon(String iconUrl, ImageView imageView,
                                  int res, int mode, DownloadImageListener downloadImageListener) {
        // res covers the empty-link and failure states only; nothing is shown while loading.
        startDisplayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(res)
                        // show image while load fail
                .showImageOnFail(res).build();
        // The listener receives mode as its type argument, so callers can tell concurrent start
        // requests apart.
        downloadImageStart(iconUrl, imageView, startDisplayOptions, mode, downloadImageListener);
    }

    /**
     * Bridges loader callbacks to DownloadImageListener. Width and height are always reported as 0
     * on this path. Start and cancel are ignored, so a cancelled load produces no callback at all.
     */
    private void downloadImageStart(String iconUrl, ImageView imageView,
                                    DisplayImageOptions options, final int startType,
                                    final DownloadImageListener downloadImageListener) {

        HiLog.d(TAG, "picUrl  " + iconUrl);

        ImageLoader.getInstance().displayImage(iconUrl, imageView, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // failReason is guarded so a null reason only skips the log line; the
                        // listener is still told of the failure.
                        if (failReason != null) {
                            HiLog.d(TAG, "onLoadingFailed  " + failReason.getCause());
                        }
                        if (downloadImageListener != null) {
                            // A failure is reported with suc false and a null bitmap; the caller
                            // must check suc before using the bitmap.
                            downloadImageListener.downloadImageRefresh(startType, false,
                                    null, 0, 0);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        HiLog.d(TAG, "onLoadingComplete  ");
                        if (downloadImageListener != null) {
                            // On success the decoded bitmap is handed on, so the caller can use it
                            // beyond the ImageView.
                            downloadImageListener.downloadImageRefresh(startType, true,
                                    loadedImage, 0, 0);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }


    /**
     * Loads a start image in GIF format and reports the result to the listener.
     *
     * @param iconUrl
     * @param imageView
     * @param startType start type passed back to the listener
     */
    public void downloadImageStartGif(Activity activity, String iconUrl, ImageView imageView, final int startType,
                                      final int width, final int height, final DownloadImageListener downloadImageListener) {
        // Loads an animated start image with Glide, caching the original source data on disk and
        // sizing it to width x height. The listener always receives a null bitmap, and the
        // requested size is passed back unchanged on both success and failure.
        Log.d(TAG, "downloadImageStartGif: " + iconUrl);
        // Nothing is requested, and the listener is never called, when the activity is null or
        // finishing; Glide ties the request to this activity's lifecycle.
        if (activity != null && !activity.isFinishing()) {
            Glide.with(activity).asGif().load(iconUrl).diskCacheStrategy(DiskCacheStrategy.DATA).
                    listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            Log.d(TAG, "onException: hhhh");
                            if (downloadImageListener != null) {
                                downloadImageListener.downloadImageRefresh(startType, false, null, width, height);
                            }
                            // Returning false lets Glide continue its own handling of the failure
                            // on the target instead of treating the event as consumed.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d(TAG, "onException: hhhh2");
                            if (downloadImageListener != null) {
                                downloadImageListener.downloadImageRefresh(startType, true, null, width, height);
                            }
                            // Returning false lets Glide set the GIF on the ImageView itself; the
                            // listener is only told that it succeeded.
                            return false;
                        }
                    }).override(width, height).into(imageView);
        }
    }

    /**
     * download app icon
     */
    public void downloadAppIcon(String icon_url, final ImageView imageView) {
        // No listener is passed, so the placeholders and scale type come only from the app-icon
        // options and the view's own settings.
        if (ResourceManager.getInstance().isInkA7Style()) {
            downloadImage(icon_url, imageView, appDisplayOptionsA7, null);
        } else {
            downloadImage(icon_url, imageView, appDisplayOptions, null);
        }
    }


    /**
     * Same flow as downloadTwoGrassIcon, but with the ARGB_8888 default option sets. Orientation
     * is read from HiAppBaseStore.mApp instead of the stored context.
     */
    public void downloadTopicIcon(String icon_url, final
    ImageView imageView) {

        if (ResourceManager.getInstance().isInkA7Style()) {
            downloadImage(icon_url, imageView, defaultDisplayOptionsA7, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.bg_default_a7);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.bg_default_a7);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    if (HiAppBaseStore.mApp.getResources().getConfiguration
                            ().orientation == Configuration
                            .ORIENTATION_LANDSCAPE) {
                        imageView
                                .setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imageView
                                .setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    // Clears any background resource once the image is shown, so in the A7 style
                    // only the loaded picture is visible; the non-A7 branch leaves the background
                    // alone.
                    imageView.setBackgroundResource(0);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.bg_default_a7);
                }
            });
        } else {
            downloadImage(icon_url, imageView, defaultDisplayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.icon_topic_default1);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.icon_topic_default1);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    if (HiAppBaseStore.mApp.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        imageView
                                .setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imageView
                                .setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.icon_topic_default1);
                }
            });
        }
    }


    /**
     * download User icon
     */
    public void downloadUserCircleIcon(String icon_url, final RoundImageView imageView) {
        // Loads a user avatar into a RoundImageView. ResourceManager.setContactUsIcon supplies the
        // placeholder on start, failure and cancel. Success needs no extra step because the loader
        // displays the bitmap.
        downloadImage(icon_url, imageView, defaultDisplayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ResourceManager.getInstance().setContactUsIcon(imageView);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ResourceManager.getInstance().setContactUsIcon(imageView);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ResourceManager.getInstance().setContactUsIcon(imageView);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });
    }

    /**
     * download User icon
     */
    public void downloadMineUserCircleIcon(String icon_url, final RoundImageViewColor imageView) {
        // Same as downloadUserCircleIcon, for a RoundImageViewColor target.
        downloadImage(icon_url, imageView, defaultDisplayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ResourceManager.getInstance().setContactUsIcon(imageView);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ResourceManager.getInstance().setContactUsIcon(imageView);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ResourceManager.getInstance().setContactUsIcon(imageView);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });
    }

    /**
     * default Pic
     */
    public void downloadPicWithDefault(String iconUrl, final
    ImageView imageView, int defaultImageRes) {
        // The options carry the caller's defaultImageRes, while the listener below sets the
        // style's fixed default drawable with FIT_XY on start, failure and cancel.
        DisplayImageOptions options = null;
        if (ResourceManager.getInstance().isInkA7Style()) {
            // Mutates and builds the shared A7 builder; the resource set here stays in the builder
            // until the next call replaces it.
            options = builderTA7
                    // show image while is loading
                    .showImageOnLoading(defaultImageRes)
                    // show image while link is empty
                    .showImageForEmptyUri(defaultImageRes)
                    // show image while load fail
                    .showImageOnFail(defaultImageRes).build();
        } else {
            options = builderT
                    // show image while is loading
                    .showImageOnLoading(defaultImageRes)
                    // show image while link is empty
                    .showImageForEmptyUri(defaultImageRes)
                    // show image while load fail
                    .showImageOnFail(defaultImageRes).build();
        }
        // Orientation on completion decides CENTER_CROP versus FIT_XY, as in the other view
        // loaders.
        downloadImage(iconUrl, imageView, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageView
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                // The style is checked again inside each callback, so the drawable follows the
                // style at callback time, which may differ from the one used to pick the options.
                if (ResourceManager.getInstance().isInkA7Style()) {
                    imageView.setImageResource(R.drawable.bg_default_a7);
                } else {
                    imageView.setImageResource(R.drawable.icon_topic_default1);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                imageView
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                if (ResourceManager.getInstance().isInkA7Style()) {
                    imageView.setImageResource(R.drawable.bg_default_a7);
                } else {
                    imageView.setImageResource(R.drawable.icon_topic_default1);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageView
                            .setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    imageView
                            .setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                imageView
                        .setScaleType(ImageView.ScaleType.FIT_XY);
                if (ResourceManager.getInstance().isInkA7Style()) {
                    imageView.setImageResource(R.drawable.bg_default_a7);
                } else {
                    imageView.setImageResource(R.drawable.icon_topic_default1);
                }
            }
        });
    }

    /**
     * Common entry for asynchronous loads. It initializes the loader on first use and then either
     * starts the load with the given options and listener, or in no-picture mode shows the failure
     * image directly. options must be non-null, because the no-picture branch reads its failure
     * image.
     */
    public void downloadImage(String iconUrl, ImageView imageView,
                              DisplayImageOptions options, ImageLoadingListener listener) {
        if (!isInit) {
            initImageLoader();
        }
        if (!mNotLoadImage) {
            // The loader caches by URI, and the callbacks arrive on the main looper of the
            // options' handler.
            ImageLoader.getInstance().displayImage(iconUrl, imageView, options,
                    listener);
        } else {
            // No-picture mode: show the failure image instead of loading
            imageView.setImageDrawable(options.getImageOnFail(mContext.getResources()));
        }

    }

    /**
     * Synchronous alias that only delegates to downloadIconImageSync.
     */
    public Bitmap downloadIconSync(String iconUrl) {
        return downloadIconImageSync(iconUrl);
    }

    /**
     * Blocks the calling thread until the icon is loaded, decoded and sized to a square target,
     * using the style's app-icon options. Returns null in no-picture mode or when any exception is
     * thrown, so callers must handle null.
     */
    public Bitmap downloadIconImageSync(String imageUrl) {
        Bitmap bitmap = null;
        try {
            if (!mNotLoadImage) {
                if (!isInit) {
                    initImageLoader();
                }
                // getDimensionPixelOffset truncates to whole pixels, so a dimension of 45.7px
                // yields 45; the same length is used for both sides of the target size.
                int length = mContext.getResources().getDimensionPixelOffset(R.dimen.demen_45);
                if (ResourceManager.getInstance().isInkA7Style()) {
                    bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(length,
                            length), appDisplayOptionsA7);
                } else {
                    bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(length,
                            length), appDisplayOptions);
                }

            }
        } catch (Exception e) {
            // The exception is only printed, and bitmap keeps its initial null.
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Result callback for start-image loads. type echoes the mode or startType the caller passed,
     * and suc tells success. bitmap is only non-null after a successful still-image load. width
     * and height are 0 from the still-image path and the requested size from the GIF path.
     */
    public interface DownloadImageListener {
        void downloadImageRefresh(int type, boolean suc, Bitmap bitmap, int width, int height);
    }
}
