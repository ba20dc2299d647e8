/*
 * Binds one app row of a store list to a MobileAppInfo and its download task. initView looks up
 * the row's child views, initClick wires the action button and the favourite toggle, and
 * refresh(MobileAppInfo, ...) stores the app and tab, sets the divider and quick-app rows, then
 * calls refresh() to redraw. refresh() finds the download task for the app's package and version
 * code, moves a single DownloadCallbackListener onto it, loads icons and text, and asks
 * UtilTools.checkAppStatusDis for a button status that showItemStatus renders. The button click
 * switches on that same stored status, so the expected order is initView, initClick, then refresh
 * before any click, with later progress redraws posted through setUpdateStatus onto the
 * constructor's handler.
 */
package com.zalmevik.hiphone.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalmevik.appstore.sdk.bean.mobile.AppStoreDataReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileQuickApp;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.common.UpdateNotificationUtil;
import com.zalmevik.hiphone.base.listener.DownloadCallbackListener;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.QuickAppManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.InverseColorProgressBar;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hiphone.base.view.TextViewDelLine;
import com.zalmevik.hiphone.base.view.component.CompleteView;
import com.zalmevik.hiphone.base.view.component.PrepareView;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.HiCommonService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Plain holder object rather than a RecyclerView.ViewHolder: it keeps references found by
 * initView, and any view whose id is absent from the inflated layout stays null. That is why most
 * view accesses below are guarded, while a few (the action button, the title, the download count,
 * the corner label) are used unguarded and so must exist in every layout this holder binds.
 */
public class AppItemHolder {
    /**
     * Values for mType. TYPE_HOLDER_APP uses the normal-shape corner drawables and an empty
     * progress fill (0) for the download, update and appointment states; any other value uses the
     * corner-flag drawables and a full fill (100), and TYPE_HOLDER_BIGAPP also always hides the
     * divider.
     */
    public static final int TYPE_HOLDER_BIGAPP = 1;
    public static final int TYPE_HOLDER_APP = 0;
    /**
     * Source of strings, resources, Glide and app launching. clickDownload and clickRetry cast it
     * to FragmentActivity to show the order dialog, so a click that reaches flow type 0 needs a
     * context of that type or the cast throws ClassCastException.
     */
    private Context mContext;
    private TextView mAppDownloadNumber;
    private TextView mAppDesc;
    private AppCompatTextView mCornerIcon;
    private TextView mAppTitle;
    private TextViewDelLine mAppSize;
    private TextView mAppSizeBigPic;
    private TextView mAppiontmentOnline;
    private TextView mAppointmentedConut;
    private InverseColorProgressBar mAppDownloadBtn;
    private ImageView mAppIcon;
    public ImageView mRecommendPic;
    private View mAppListBigBg;
    private TextView mAppSizeCheck;
    public String parentType;
    public String parentMsg;
    /**
     * Stays TYPE_HOLDER_BIGAPP until initView replaces it with the caller's TYPE.
     */
    private int mType = TYPE_HOLDER_BIGAPP;
    private FrameLayout mDownloadSizeOld;
    /**
     * Null until refresh(MobileAppInfo, ...) runs; refresh() and showItemStatus both return early
     * while it is null.
     */
    private MobileAppInfo mMobileInfo;
    /**
     * Written by refresh() from UtilTools.checkAppStatusDis, and by setUpdateStatus when progress
     * arrives for an existing task; read by the click switch and by showItemStatus, so both always
     * act on the last computed status.
     */
    private Const.AppStatusDis buttonStatus;
    /**
     * setUpdateStatus posts every redraw here, so view changes from progress callbacks run on this
     * handler's looper thread.
     */
    private Handler handler;
    /**
     * Task matched by the app's package name and version code. Every refresh() replaces it with a
     * fresh lookup, so a task built on click with getDownloadTaskByMobileAppInfoNew lives only
     * until the next refresh.
     */
    private DownloadTask currentTask;
    /**
     * When true, a click always sets from to 0, ahead of any provider or parentType check.
     */
    private boolean isWash;
    private String serviceProvider;
    /**
     * The one listener this holder has attached to currentTask. refresh() clears its user tag and
     * removes it before looking up the task again, so a reused row stops getting callbacks from
     * the task of the app it showed before.
     */
    private DownloadCallbackListener downloadListener;
    private TextView mTvAppointment;
    /**
     * Default background and text colours of the appointment label, captured in initView before
     * any state changes them. showItemStatus puts them back at the start of every render, because
     * only the Appointmented case recolours the label.
     */
    private Drawable mAppointmentDefaultBg;
    private ColorStateList mAppointmentDefaultColors;
    private View dividerLine;
    private LinearLayout mQuickAppContainer;
    private ImageView mAppListQuickFlag;
    /**
     * Code passed to task creation. It starts at -1 and is never reset, so when a click matches
     * none of the branches in initClick the value from an earlier click is reused.
     */
    private int from = -1;
    private AppCompatImageView mStoreCB;
    /**
     * Tab of the list this row belongs to; passed into every task created on click.
     */
    private TabInfo mTabInfo;

    public TextView mRankTv;
    /**
     * -1 means no rank. refresh() then shows the bare app name and leaves mRankTv as it was; any
     * other value becomes the mRankTv text on non-ink screens or a "N." prefix on the title
     * otherwise.
     */
    int sortNumber = -1;

    public CardView mCardView;
    public FrameLayout mPlayerContainer;

    public PrepareView mPrepareView;

    public ImageView mThumb;

    public CompleteView mCompleteView;

    public ImageView mThumbFull;

    /**
     * Only stores the two arguments; no view references exist until initView runs.
     */
    public AppItemHolder(Context context, Handler handler) {
        mContext = context;
        this.handler = handler;
    }

    /**
     * Looks up every child view by id under parent; an id missing from that layout leaves its
     * field null. TYPE goes into mType, and isWash and serviceProvider are kept for the click
     * handler, which uses them to choose the from code.
     */
    public void initView(View parent, int TYPE, boolean isWash, String serviceProvider) {
        mDownloadSizeOld = parent.findViewById(R.id.fl_app_list_size_tx_old);
        mAppIcon = parent.findViewById(R.id.app_list_icon);
        mCornerIcon = parent.findViewById(R.id.corner_img);
        mAppTitle = parent.findViewById(R.id.app_list_title);
        mTvAppointment = parent.findViewById(R.id.app_list_appointment_des);
        // Captured here, before showItemStatus first restyles the label, so the restore at the top
        // of showItemStatus always returns to the layout's own look.
        if (mTvAppointment != null) {
            mAppointmentDefaultBg = mTvAppointment.getBackground();
            mAppointmentDefaultColors = mTvAppointment.getTextColors();
        }
        // The rank view is looked up only on non-ink screens. On ink screens mRankTv stays null
        // and refresh() writes the rank into the title instead.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            mRankTv = parent.findViewById(R.id.tv_rank);
        }
        mAppSize = parent.findViewById(R.id.app_list_size_tx);
        mAppointmentedConut = parent.findViewById(R.id.app_list_size_appointment);
        mAppSizeBigPic = parent.findViewById(R.id.app_list_size_tx_big_pic);
        mAppSizeCheck = parent.findViewById(R.id.app_list_size_tx_new);

        mAppDownloadNumber = parent.findViewById(R.id.app_list_download_tx);
        mAppiontmentOnline = parent.findViewById(R.id.app_list_download_appiontment_online);
        mAppDesc = parent.findViewById(R.id.app_list_content_tx);
        mRecommendPic = parent.findViewById(R.id.recommend_pic);
        mStoreCB = parent.findViewById(R.id.app_list_store);
        mAppListBigBg = parent.findViewById(R.id.app_list_big_bg);
        mAppDownloadBtn = parent.findViewById(R.id.app_list_button);
        this.mType = TYPE;
        this.isWash = isWash;
        this.serviceProvider = serviceProvider;
        dividerLine = parent.findViewById(R.id.type_dividerline);
        mQuickAppContainer = parent.findViewById(R.id.quickAppContainer);
        mAppListQuickFlag = parent.findViewById(R.id.app_list_quick_flag);
        mCardView = parent.findViewById(R.id.cv_container);
        mPlayerContainer = parent.findViewById(R.id.player_container);
        mPrepareView = parent.findViewById(R.id.prepare_view);
        // Both thumbs are searched inside their container views, so each stays null when its
        // container is not in the layout.
        if (mPrepareView != null) {
            mThumb = mPrepareView.findViewById(R.id.thumb);
        }

        mCompleteView = parent.findViewById(R.id.complete_view);
        if (mCompleteView != null) {
            mThumbFull = mCompleteView.findViewById(R.id.thumb_full);
        }
    }

    /**
     * Starts or defers currentTask. When HiAppBaseStore.MOBILE_STATUS is true and the task is not
     * already a subscribe task, SettingUtils.getFlowType picks the path: 0 shows an
     * OrderDownloadDialog, 2 starts the download at once, 1 marks the task as subscribed with no
     * prompt, and any other value does nothing. Otherwise any subscribe flag is cleared and the
     * download starts. Every path that changes the task ends in refresh(), directly or through the
     * CPDListener callback.
     */
    private void clickDownload() {
        if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(currentTask)) {
            if (SettingUtils.getFlowType(mContext) == 0) {
                // First listener marks the task as subscribed and redraws; the second, passed
                // next, starts the download now. The dialog also receives currentTask as its last
                // argument.
                OrderDownloadDialog orderDownloadDialog = new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                    @Override
                    public void onClick(View v, boolean isCheck) {
                        UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                        refresh();
                    }
                }, new OrderDownloadDialog.OnOrderClickListener() {
                    @Override
                    public void onClick(View v, boolean isCheck) {
                        UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                            @Override
                            public void cpdDownloadRefresh(int actionType) {
                                refresh();
                            }
                        }, -1);
                    }
                }, currentTask);
                // The cast requires mContext to be a FragmentActivity; see the field note.
                orderDownloadDialog.show(((FragmentActivity) mContext));
            } else if (SettingUtils.getFlowType(mContext) == 2) {
                UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                    @Override
                    public void cpdDownloadRefresh(int actionType) {
                        refresh();
                    }
                }, -1);
            } else if (SettingUtils.getFlowType(mContext) == 1) {
                UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                refresh();
            }
        } else {
            // Reached when MOBILE_STATUS is false or the task is already subscribed. The flag is
            // cleared first so the task is started as a normal download and not left marked as
            // subscribed.
            if (UtilTools.isSubscribeTask(currentTask)) {
                UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
            }
            // The row is redrawn only when the CPDListener reports back, not right after this call
            // returns.
            UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                @Override
                public void cpdDownloadRefresh(int actionType) {
                    refresh();
                }
            }, -1);
        }
    }

    /**
     * Handles both the Continue and the Retry statuses. The branches match clickDownload; the one
     * difference is that choosing to subscribe in the dialog also cancels the download
     * notification whose id is the task id cast to int, and only when a task exists.
     */
    private void clickRetry() {
        if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(currentTask)) {
            if (SettingUtils.getFlowType(mContext) == 0) {
                OrderDownloadDialog orderDownloadDialog = new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
                    @Override
                    public void onClick(View v, boolean isCheck) {
                        UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                        refresh();
                        if (currentTask != null) {
                            // The notification manager is fetched with the application object, not
                            // mContext, so this works whatever kind of context the row holds.
                            DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int) currentTask.getTaskId());
                        }
                    }
                }, new OrderDownloadDialog.OnOrderClickListener() {
                    @Override
                    public void onClick(View v, boolean isCheck) {
                        UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                            @Override
                            public void cpdDownloadRefresh(int actionType) {
                                refresh();
                            }
                        }, -1);
                    }
                }, currentTask);
                orderDownloadDialog.show(((FragmentActivity) mContext));
            } else if (SettingUtils.getFlowType(mContext) == 2) {
                UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                    @Override
                    public void cpdDownloadRefresh(int actionType) {
                        refresh();
                    }
                }, -1);
            } else if (SettingUtils.getFlowType(mContext) == 1) {
                UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
                refresh();
            }
        } else {
            if (UtilTools.isSubscribeTask(currentTask)) {
                UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
            }
            UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                @Override
                public void cpdDownloadRefresh(int actionType) {
                    refresh();
                }
            }, -1);
        }
    }

    /**
     * Needs initView first, because mAppDownloadBtn is used without a null check. The button
     * listener reads fields at click time, so it always acts on the app and status of the last
     * refresh().
     */
    public void initClick() {
        mAppDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses from before the status switch. Example: isWash false, serviceProvider
                // equal to the provider literal tested here, parentType "21" gives from = 1;
                // parentType "6" gives 2 and "32" gives 3. Any other combination leaves from as it
                // was, starting at -1.
                if (isWash) {
                    from = 0;
                } else if ("tencent".equals(serviceProvider)) {
                    if ("6".equals(parentType)) {
                        from = 2;
                    } else if ("21".equals(parentType)) {
                        from = 1;
                    } else if ("32".equals(parentType)) {
                        from = 3;
                    }
                }
                // buttonStatus is null until refresh() has run with an app, and a switch on a null
                // enum throws NullPointerException, so clicks are expected only after a refresh
                // with a non-null app.
                switch (buttonStatus) {
                    case AppStatusDis_Download:
                        // A task is built only when refresh() found none. The second argument is 0
                        // here and in the appointment case and 1 for both update cases; only this
                        // case passes the app's attachdata and owner, the others pass "" and -1.
                        if (currentTask == null) {
                            currentTask = UtilTools.getDownloadTaskByMobileAppInfoNew(
                                    mMobileInfo, 0, parentType, parentMsg, HiAppBaseStore.PERMISSION, from, isWash, false,
                                    mMobileInfo.getAttachdata(),mMobileInfo.getOwner(), mTabInfo);
                        }
                        clickDownload();
                        break;
                    case AppStatusDis_Update:
                        if (currentTask == null) {
                            currentTask = UtilTools
                                    .getDownloadTaskByMobileAppInfoNew(mMobileInfo, 1, parentType, parentMsg,
                                     HiAppBaseStore.PERMISSION, from, isWash, false, "",-1, mTabInfo);
                        }
                        clickDownload();
                        break;
                    case AppStatusDis_Patch_Update:
                        if (currentTask == null) {
                            currentTask = UtilTools
                                    .getDownloadTaskByMobileAppInfoNew(mMobileInfo, 1, parentType, parentMsg,
                                     HiAppBaseStore.PERMISSION, from, isWash, false, "",-1, mTabInfo);
                        }
                        clickDownload();
                        break;
                    // Continue and Retry fall through to the same handler; clickRetry then decides
                    // between dialog, subscribe and direct start.
                    case AppStatusDis_Continue:
                    case AppStatusDis_Retry:
                        clickRetry();
                        break;
                    case AppStatusDis_Pause:
                        // Pauses, then refresh() looks up the task again and recomputes the
                        // status, so the label follows whatever state the download service now
                        // reports.
                        HiCommonService.getInstance().getDownloadService().pauseDownloadTask(currentTask);
                        refresh();
                        break;
                    case AppStatusDis_Install:
                        UtilTools.installClick(currentTask);
                        refresh();
                        break;
                    case AppStatusDis_Open:
                        // Launches the installed package by name; refresh() afterwards recomputes
                        // the status.
                        UtilTools.runApk(mContext, mMobileInfo.getPackageName());
                        refresh();
                        break;
                    // Creates a task if needed, then starts it through doDowbloadTaskNew. Only
                    // when the CPDListener reports back is the row redrawn, the appointment timer
                    // started through UpdateNotificationUtil and the appointment reported for the
                    // package.
                    case AppStatusDis_Appointment:
                        if (currentTask == null) {
                            currentTask = UtilTools.getDownloadTaskByMobileAppInfoNew(mMobileInfo, 0, parentType, parentMsg,
                                    HiAppBaseStore.PERMISSION, from, isWash, false, "", -1,mTabInfo);
                        }
                        if (currentTask != null) {
                            // The package name is read into a local before the async call. The
                            // callback runs refresh() first, which replaces currentTask, so
                            // reading it from currentTask afterwards could give the task of a
                            // different lookup.
                            String appPackName = currentTask.getAppPackName();
                            UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
                                @Override
                                public void cpdDownloadRefresh(int actionType) {
                                    refresh();
                                    UpdateNotificationUtil.startAppointmentTime(mContext);
                                    //预约的点
                                    BusinessLogReport.reportAppointment(appPackName);
                                }
                            }, -1);
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        // The favourite toggle is wired only when the layout has it.
        if (mStoreCB != null) {
            mStoreCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection flips first and is copied into mMobileInfo, so the request,
                    // the model and the view all carry the new state. The request sends 1 when the
                    // view is now selected and 2 when it is not, with the app's id, favorite id
                    // and package name.
                    mStoreCB.setSelected(!mStoreCB.isSelected());
                    mMobileInfo.setFavorited(mStoreCB.isSelected());
                    AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).favoriteMobileApps(mMobileInfo.getId(),
                            mStoreCB.isSelected() ? 1 : 2, mMobileInfo.getFavoriteId(), mMobileInfo.getPackageName(),
                            new DataRetrieveListener() {
                                @Override
                                public void dataRetrieved(int retCode, Object o) {
                                    // A null reply is ignored. A reply carrying error data logs
                                    // its code and name, any other logs its original data; in both
                                    // cases the view and model keep the new state.
                                    if (o != null) {
                                        AppStoreDataReply reply = (AppStoreDataReply) o;
                                        if (reply.getErrorData() != null) {
                                            HiLog.e("favoriteMobileApps" + " Error :::" + reply.getErrorData().getErrorCode() + " ::: "
                                                    + reply.getErrorData().getErrorName());
                                        } else {
                                            HiLog.e("favoriteMobileApps" + " " + reply.getOriginalData());
                                        }
                                    }
                                }
                            });
                }
            });
        }

    }

    /**
     * Binds a new app. The divider is visible only when isAddDividerLin is true, the screen is an
     * ink screen, mType is not TYPE_HOLDER_BIGAPP and the app has no quick apps. Example: ink
     * screen, isAddDividerLin true, TYPE_HOLDER_APP and an empty quick-app list give VISIBLE; the
     * same row with one quick app gives GONE.
     */
    public void refresh(MobileAppInfo mobileInfo, boolean isAddDividerLin, int position, TabInfo mTabInfo) {
        mMobileInfo = mobileInfo;
        this.mTabInfo = mTabInfo;
        if (dividerLine != null) {
            if (isAddDividerLin) {
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    dividerLine.setVisibility(View.GONE);
                } else {
                    dividerLine.setVisibility(View.VISIBLE);
                }
            } else {
                dividerLine.setVisibility(View.GONE);
            }
            // Applied after the isAddDividerLin choice, so it overrides that choice for big-app
            // rows.
            if (mType == TYPE_HOLDER_BIGAPP) {
                dividerLine.setVisibility(View.GONE);
            }
        }
        if (mQuickAppContainer != null) {
            // mobileInfo and its quick-app list must be non-null here. mAppListQuickFlag is used
            // without a check, so a layout with the quick-app container must also have the flag
            // view.
            if (mobileInfo.getQuickapplist().size() == 0) {
                mQuickAppContainer.setVisibility(View.GONE);
                mAppListQuickFlag.setVisibility(View.GONE);
            } else {
                mQuickAppContainer.setVisibility(View.VISIBLE);
                mAppListQuickFlag.setVisibility(View.VISIBLE);
                // Quick-app rows take the divider's place, so the divider is hidden even if chosen
                // above.
                if (dividerLine != null) {
                    dividerLine.setVisibility(View.GONE);
                }
                generateQuickAppList();

            }
        }
        // Called last because refresh() reads mMobileInfo and mTabInfo, which are set at the top
        // of this method.
        refresh();
    }

    /**
     * Rebuilds the quick-app rows from mMobileInfo. The container is cleared first so a reused row
     * does not keep the rows of the app it showed before. Each row is inflated without a parent,
     * so the root layout parameters of item_quick_app are not applied when it is added.
     */
    private void generateQuickAppList() {
        mQuickAppContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) HiAppBaseStore.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < mMobileInfo.getQuickapplist().size(); i++) {
            // Held in a final local so each button's listener opens its own quick app rather than
            // the last one in the loop; parentType and parentMsg, by contrast, are read when the
            // button is clicked.
            final MobileQuickApp quickApp = mMobileInfo.getQuickapplist().get(i);
            View view = inflater.inflate(R.layout.item_quick_app, null);
            TextView quickAppName = view.findViewById(R.id.quick_app_item_name);
            Button quickAppBtn = view.findViewById(R.id.quick_app_item_btn_0);
            quickAppName.setText(quickApp.getAppname());
            quickAppBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickAppManager.getInstance().openQuickApp(mContext, parentType, parentMsg, quickApp);
                }
            });
            // setOnClickListener marks the view clickable even with a null listener, so taps on
            // the item area outside its button are consumed by the item and go no further.
            view.setOnClickListener(null);
            mQuickAppContainer.addView(view);
        }
    }

    /**
     * Redraws the row from mMobileInfo in a fixed order: move the task listener to the current
     * task, load the icons and big picture, set the corner label, title, rank, favourite toggle,
     * size, download count and description, then compute buttonStatus and call showItemStatus,
     * which needs that status.
     */
    public void refresh() {
        // With no app bound, the button is disabled and nothing else changes, including any
        // listener still attached to the previous task.
        if (mMobileInfo == null) {
            if (mAppDownloadBtn != null) {
                mAppDownloadBtn.setEnabled(false);
            }
            return;
        }
        // The old listener is detached before currentTask is overwritten by the lookup below;
        // after the lookup there would be no reference left to remove it from.
        if(currentTask!=null && downloadListener!=null){
            downloadListener.setUserTag(null);
            currentTask.removeDownloadListener(downloadListener);
            downloadListener = null;
        }
        //获取当前app对应的任务
        currentTask = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(mMobileInfo.getPackageName(),
                mMobileInfo.getVersionCode());
        // A new DownloadCallbackListener built with this holder is attached only when a task
        // exists for the current package and version; otherwise downloadListener stays null.
        if(currentTask!=null){
            downloadListener = new DownloadCallbackListener(AppItemHolder.this);
            currentTask.addDownloadListener(downloadListener);
        }
        //大图加载处理
        if (mRecommendPic != null) {
            //加载显示大图
            ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadTopicIcon(mMobileInfo.getRecommendPic(), mRecommendPic);
            // The icon reloads when no-picture mode is on, the icon URL is empty, or the URL
            // differs from the one stored in the icon's tag. The tag keeps the last URL only
            // outside no-picture mode, so in that mode every refresh reloads. Example: tag "a" and
            // URL "a" skip the load; URL "b" loads and sets the tag to "b". A GIF icon wins on
            // non-ink screens, and Glide runs only for an Activity that is not finishing.
            if (SettingUtils.isNoPictureMode(HiAppBaseStore.context, false)
                    || TextUtils.isEmpty(mMobileInfo.getIconUrl()) || !mMobileInfo.getIconUrl().equals(mAppIcon.getTag())) {
                if (!TextUtils.isEmpty(mMobileInfo.getGifIcon()) && ResourceManager.getInstance().isNotInkScreen()) {
                    if ((mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
                        Glide.with(mContext).asGif().load(mMobileInfo.getGifIcon()).diskCacheStrategy(DiskCacheStrategy.DATA).into(mAppIcon);
                    }
                } else {
                    ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(mMobileInfo.getIconUrl(),
                            mAppIcon);
                }
                if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context, false)) {
                    mAppIcon.setTag(mMobileInfo.getIconUrl());
                } else {
                    mAppIcon.setTag(null);
                }
            }
        } else {
            // Same icon rule as the branch above, for layouts without the recommendation picture.
            if (SettingUtils.isNoPictureMode(HiAppBaseStore.context, false)
                    || TextUtils.isEmpty(mMobileInfo.getIconUrl()) || !mMobileInfo.getIconUrl().equals(mAppIcon.getTag())) {
                if (!TextUtils.isEmpty(mMobileInfo.getGifIcon()) && ResourceManager.getInstance().isNotInkScreen()) {
                    if ((mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
                        Glide.with(mContext).asGif().load(mMobileInfo.getGifIcon()).diskCacheStrategy(DiskCacheStrategy.DATA).into(mAppIcon);
                    }
                } else {
                    ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(mMobileInfo.getIconUrl(),
                            mAppIcon);
                }

                if (!SettingUtils.isNoPictureMode(HiAppBaseStore.context, false)) {
                    mAppIcon.setTag(mMobileInfo.getIconUrl());
                } else {
                    mAppIcon.setTag(null);
                }
            }
        }
        // Corner types 1, 2, 3 and 4 pick the blue, red, green and yellow label with the new, hot,
        // first and gift strings; 0 and any other value clear the background and text so a reused
        // row shows no label. This branch uses the normal-shape drawables.
        if (mType == TYPE_HOLDER_APP) {//首页
            if (mMobileInfo.getCornerType() == 0) {
                mCornerIcon.setBackgroundResource(0);
                mCornerIcon.setText("");
            } else if (mMobileInfo.getCornerType() == 3) {
                ResourceManager.getInstance().setTvNormalShapeGreen(mCornerIcon);
                mCornerIcon.setText(R.string.main_corner_first);
            } else if (mMobileInfo.getCornerType() == 2) {
                ResourceManager.getInstance().setTvNormalShapeRed(mCornerIcon);
                mCornerIcon.setText(R.string.main_corner_hot);
            } else if (mMobileInfo.getCornerType() == 1) {
                ResourceManager.getInstance().setTvNormalShapeBlue(mCornerIcon);
                mCornerIcon.setText(R.string.main_corner_new);
            } else if (mMobileInfo.getCornerType() == 4) {
                ResourceManager.getInstance().setTvNormalShapeYellow(mCornerIcon);
                mCornerIcon.setText(R.string.main_corner_gift);
            } else {
                mCornerIcon.setBackgroundResource(0);
                mCornerIcon.setText("");
            }
        } else {//列表页，边框形式不一样
            // Same type-to-colour-and-string mapping as above, using the corner-flag drawables
            // instead.
            if (mMobileInfo.getCornerType() == 0) {
                mCornerIcon.setBackgroundResource(0);
                mCornerIcon.setText("");
            } else if (mMobileInfo.getCornerType() == 3) {
                ResourceManager.getInstance().setTvCornerFlagGreen(mCornerIcon);
                mCornerIcon.setText(R.string.main_corner_first);
            } else if (mMobileInfo.getCornerType() == 2) {
                ResourceManager.getInstance().setTvCornerFlagRed(mCornerIcon);
                mCornerIcon.setText(R.string.main_corner_hot);
            } else if (mMobileInfo.getCornerType() == 1) {
                ResourceManager.getInstance().setTvCornerFlagBlue(mCornerIcon);
                mCornerIcon.setText(R.string.main_corner_new);
            } else if (mMobileInfo.getCornerType() == 4) {
                ResourceManager.getInstance().setTvCornerFlagYellow(mCornerIcon);
                mCornerIcon.setText(R.string.main_corner_gift);
            } else {
                mCornerIcon.setBackgroundResource(0);
                mCornerIcon.setText("");
            }
            //202N上去除列表项背景
            if (HiAppBaseStore.isInk202N && mAppListBigBg != null) {
                mAppListBigBg.setBackgroundResource(0);
            }
        }

        // On non-ink screens the title is the bare name and the rank goes into mRankTv. On ink
        // screens the rank becomes a title prefix. Example: sortNumber 3 and name "Maps" on an ink
        // screen give "3.Maps"; with sortNumber -1 the title is just "Maps".
        if (ResourceManager.getInstance().isNotInkScreen()) {
            mAppTitle.setText(mMobileInfo.getName());
            if (sortNumber != -1 && mRankTv != null) {
                mRankTv.setText("" + sortNumber);
            }

        } else if (sortNumber == -1) {
            mAppTitle.setText(mMobileInfo.getName());
        } else {
            mAppTitle.setText(sortNumber + "." + mMobileInfo.getName());
        }
        if (mStoreCB != null) {
            // The favourite toggle is shown only when parentType is "24". Its selected state below
            // is set from the model whether it is visible or not.
            if ("24".equals(parentType)) {
                mStoreCB.setVisibility(View.VISIBLE);
                ResourceManager.getInstance().setAppFavoriteCheckboxIcon(mStoreCB);
            } else {
                mStoreCB.setVisibility(View.GONE);
            }
        }
        if (mStoreCB != null) {
            mStoreCB.setSelected(mMobileInfo.isFavorited());
        }
        if (mAppSize != null) {
            mAppSize.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
        }
        if (mAppSizeBigPic != null) {
            mAppSizeBigPic.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
        }
        // Download count text is UtilTools.number2String of the count followed by the unit string.
        // The Appointment and Appointmented states overwrite this same view with a publish date.
        mAppDownloadNumber.setText(UtilTools.number2String(mMobileInfo.getDownloadNumber()) + mContext.getString(R.string.app_detail_unit_download_count));
        if (mAppDesc != null) {

            // The recommendation text is used when it is non-null and not blank after trimming; an
            // empty or all-space value falls back to the full description.
            if (mMobileInfo.getRecommendDesc() != null && !"".equals(mMobileInfo.getRecommendDesc().trim())) {//推荐语
                mAppDesc.setText(mMobileInfo.getRecommendDesc());
            } else {
                mAppDesc.setText(mMobileInfo.getDescription());
            }

        }

        // Computed only after every field above is set, then rendered by showItemStatus, which
        // reads buttonStatus rather than taking it as an argument.
        buttonStatus = UtilTools.checkAppStatusDis(mMobileInfo);
        Log.d("hxyyzx", "buttonStatus=" + buttonStatus);
        showItemStatus();
    }

    /**
     * The synchronized lock covers only the post; the Runnable runs later on the handler's thread
     * without the lock. With isProgress true and a known task, the status is forced to Pause,
     * which renders the task's progress as a percentage, without a new lookup; every other call
     * does a full refresh().
     */
    public synchronized void setUpdateStatus(final boolean isProgress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isProgress) {
                    if (currentTask == null) {
                        refresh();
                    } else {
                        buttonStatus = Const.AppStatusDis.AppStatusDis_Pause;
                        showItemStatus();
                    }
                } else {
                    refresh();
                }

            }
        });
    }

    /**
     * Renders buttonStatus into the status-dependent views. It looks up the task again into a
     * local used only for the subscribe-label checks, while progress values come from currentTask.
     * The appointment label's default look is restored first, since only the Appointmented case
     * changes it.
     */
    private void showItemStatus() {
        if (mMobileInfo == null) {
            return;
        }
        DownloadTask task = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(mMobileInfo.getPackageName(),
                mMobileInfo.getVersionCode());
        if (mTvAppointment != null) {
            mTvAppointment.setBackground(mAppointmentDefaultBg);
            mTvAppointment.setTextColor(mAppointmentDefaultColors);
        }
        // Each case sets the appointment count, the old-size frame, the size check text, the
        // progress fill, the appointment label and the button's text, state and visibility. On
        // non-ink screens most cases also resize the button to demen_48 or demen_65 wide and
        // demen_24 high; ink screens keep the layout's size. The Pause and Patching cases leave
        // some of these views as they were.
        switch (buttonStatus) {
            case AppStatusDis_Waiting:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.GONE);
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    // The size text is shown only for a positive package size; zero or a negative
                    // value leaves it empty. The same rule repeats in the cases below.
                    if (mMobileInfo != null && mMobileInfo.getPackageSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }
                if (currentTask != null) {
                    // Without a task the fill keeps whatever value an earlier render gave it.
                    mAppDownloadBtn.setProgress((int) currentTask.getProgress());
                }
                if (mTvAppointment != null) {
                    mTvAppointment.setVisibility(View.GONE);
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.waiting);
                }
                break;
            // The fill is 0 for TYPE_HOLDER_APP rows and 100 for others. Both getInfoType()
            // branches then decide the same way: prize flag 1 gives the wider demen_65 button with
            // the prize text, any other flag the demen_48 button with the download text.
            case AppStatusDis_Download:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                if (mType == TYPE_HOLDER_APP) {
                    mAppDownloadBtn.setProgress(0);
                } else {
                    mAppDownloadBtn.setProgress(100);
                }
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.GONE);
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    if (mMobileInfo != null && mMobileInfo.getPackageSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }
                if (mMobileInfo.getInfoType() == 2) {
                    if (mAppDownloadBtn != null) {
                        if (1 == mMobileInfo.getPrizeFlag()) {
                            if (ResourceManager.getInstance().isNotInkScreen()) {
                                ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                                params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_65);
                                params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                                mAppDownloadBtn.setLayoutParams(params);
                            }
                            mAppDownloadBtn.setText(R.string.app_detail_download_prize);
                        } else {
                            if (ResourceManager.getInstance().isNotInkScreen()) {
                                ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                                params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                                params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                                mAppDownloadBtn.setLayoutParams(params);
                            }
                            mAppDownloadBtn.setText(R.string.app_detail_download_download);
                        }
                    }
                } else {
                    if (1 == mMobileInfo.getPrizeFlag()) {
                        if (mAppDownloadBtn != null) {
                            if (ResourceManager.getInstance().isNotInkScreen()) {
                                ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                                params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_65);
                                params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                                mAppDownloadBtn.setLayoutParams(params);
                            }
                            mAppDownloadBtn.setText(R.string.app_detail_download_prize);
                        }
                    } else {
                        if (mAppDownloadBtn != null) {
                            if (ResourceManager.getInstance().isNotInkScreen()) {
                                ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                                params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                                params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                                mAppDownloadBtn.setLayoutParams(params);
                            }
                            mAppDownloadBtn.setText(R.string.app_detail_download_download);
                        }
                    }
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    mAppDownloadBtn.setEnabled(true);
                }
                // The appointment label is visible only when the task found for this package and
                // version is a subscribe task; a null task leaves the label to whatever
                // isSubscribeTask returns for null.
                if (UtilTools.isSubscribeTask(task)) {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                }
                break;
            // The old-size frame is shown and mAppSize hidden; mAppSize is used unguarded here, so
            // layouts with the frame must have it. The count appears only when positive. The
            // download-count view shows the publish date as milliseconds since the epoch in
            // yyyy-MM-dd form in the default time zone, followed by the online label; for example
            // 86400000 in a UTC zone gives "1970-01-02".
            case AppStatusDis_Appointment:
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.VISIBLE);
                    mAppSize.setVisibility(View.GONE);
                }
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.VISIBLE);
                    if (mMobileInfo.getAppointmentCount() > 0) {
                        mAppointmentedConut.setText(UtilTools.number2String(mMobileInfo.getAppointmentCount())
                                + mContext.getString(R.string.app_online_appiontmented));
                    } else {
                        mAppointmentedConut.setVisibility(View.GONE);
                    }
                }
                if (mType == TYPE_HOLDER_APP) {
                    mAppDownloadBtn.setProgress(0);
                } else {
                    mAppDownloadBtn.setProgress(100);
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.GONE);
                }
                if (mAppSize != null) {
                    mAppSize.setVisibility(View.GONE);
                }
                if (mAppDownloadNumber != null) {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String date = sDateFormat.format(new Date(mMobileInfo.getAppointmentPublishDate()));
                    mAppDownloadNumber.setText(date + mContext.getString(R.string.app_online_appiontment));
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    mAppDownloadBtn.setEnabled(true);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_65);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    // The order-download text uses the wider demen_65 button on non-ink screens,
                    // like the prize text.
                    mAppDownloadBtn.setText(R.string.order_download);
                }

                if (UtilTools.isSubscribeTask(task)) {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                }
                break;
            // Like Appointment, but the fill is always 100, the button's visibility is left
            // unchanged, and its text is the appointmented string. A subscribed task also gives
            // the label another background drawable and text colour, which the restore at the top
            // of this method undoes on the next render.
            case AppStatusDis_Appointmented:
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.VISIBLE);
                    mAppSize.setVisibility(View.GONE);
                }
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.VISIBLE);
                    if (mMobileInfo.getAppointmentCount() > 0) {
                        mAppointmentedConut.setText(UtilTools.number2String(mMobileInfo.getAppointmentCount())
                                + mContext.getString(R.string.app_online_appiontmented));
                    } else {
                        mAppointmentedConut.setVisibility(View.GONE);
                    }
                }
                mAppDownloadBtn.setProgress(100);
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.GONE);
                }
                if (mAppSize != null) {
                    mAppSize.setVisibility(View.GONE);
                }
                if (mAppDownloadNumber != null) {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String date = sDateFormat.format(new Date(mMobileInfo.getAppointmentPublishDate()));
                    mAppDownloadNumber.setText(date + mContext.getString(R.string.app_online_appiontment));
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setEnabled(true);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.app_detail_download_appointmented);
                }
                if (UtilTools.isSubscribeTask(task)) {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                        mTvAppointment.setBackgroundResource(R.drawable.fragment_uninstall_bottom_btn_selector);
                        mTvAppointment.setTextColor(mContext.getResources().getColor(R.color.hisense_vision_five));
                    }
                } else {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                }
                break;
            // Progress is the task's value truncated to int; without a task the fill is left as it
            // was.
            case AppStatusDis_Retry:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                if (currentTask != null) {
                    mAppDownloadBtn.setProgress((int) currentTask.getProgress());
                }
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.GONE);
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    if (mMobileInfo != null && mMobileInfo.getPackageSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }
                if (currentTask != null) {
                    mAppDownloadBtn.setProgress((int) currentTask.getProgress());
                }
                if (UtilTools.isSubscribeTask(task)) {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.app_detail_download_retry);
                    mAppDownloadBtn.setEnabled(true);
                }
                break;
            // Same views as Retry, with the continue text.
            case AppStatusDis_Continue:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                if (currentTask != null) {
                    mAppDownloadBtn.setProgress((int) currentTask.getProgress());
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    if (mMobileInfo != null && mMobileInfo.getPackageSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.GONE);
                }
                if (UtilTools.isSubscribeTask(task)) {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.app_detail_download_continue);
                    mAppDownloadBtn.setEnabled(true);
                }
                break;
            // The button text is the truncated progress plus "%"; for example a progress of 37.9
            // shows "37%", and with no task it shows "0%". The button is not resized here, so it
            // keeps the size of the previous render.
            case AppStatusDis_Pause:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.GONE);
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    if (mMobileInfo != null && mMobileInfo.getPackageSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }
                int progress = 0;
                if (currentTask != null) {
                    progress = (int) currentTask.getProgress();
                    mAppDownloadBtn.setProgress(progress);
                }
                if (mTvAppointment != null) {
                    mTvAppointment.setVisibility(View.GONE);
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    mAppDownloadBtn.setText(progress + "%");
                }
                break;
            // Each render in this state clears the subscribe flag of currentTask, so a finished
            // subscribed download is shown and handled as a normal one from here on.
            case AppStatusDis_Install:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                mAppDownloadBtn.setProgress(100);
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.GONE);
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    if (mMobileInfo != null && mMobileInfo.getPackageSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }
                UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
                if (mTvAppointment != null) {
                    mTvAppointment.setVisibility(View.GONE);
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.app_detail_download_install);
                    mAppDownloadBtn.setEnabled(true);
                }
                break;
            // Clears the subscribe flag the same way as Install; the button stays enabled and
            // shows the installing text.
            case AppStatusDis_Installing:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                mAppDownloadBtn.setProgress(100);
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.GONE);
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    if (mMobileInfo != null && mMobileInfo.getPackageSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }
                UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
                if (mTvAppointment != null) {
                    mTvAppointment.setVisibility(View.GONE);
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.app_detail_download_installing);
                }
                break;
            // The button is enabled before its null check, so this case also relies on the button
            // being present.
            case AppStatusDis_Open:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                mAppDownloadBtn.setProgress(100);
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.GONE);
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    if (mMobileInfo != null && mMobileInfo.getPackageSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }
                mAppDownloadBtn.setEnabled(true);
                if (UtilTools.isSubscribeTask(task)) {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.app_detail_download_open);
                }
                break;
            // Same layout as Download without the prize choice; the button always shows the update
            // text at the demen_48 width.
            case AppStatusDis_Update:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                if (mType == TYPE_HOLDER_APP) {
                    mAppDownloadBtn.setProgress(0);
                } else {
                    mAppDownloadBtn.setProgress(100);
                }
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.GONE);
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    if (mMobileInfo != null && mMobileInfo.getPackageSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPackageSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }
                if (UtilTools.isSubscribeTask(task)) {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.app_detail_download_update);
                }
                break;
            // The old-size frame and mAppSize are both shown, and the size check text shows the
            // patch file size instead of the package size, empty when not positive.
            case AppStatusDis_Patch_Update:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                if (mType == TYPE_HOLDER_APP) {
                    mAppDownloadBtn.setProgress(0);
                } else {
                    mAppDownloadBtn.setProgress(100);
                }
                if (mDownloadSizeOld != null) {
                    mDownloadSizeOld.setVisibility(View.VISIBLE);
                    if (mAppSize != null) {
                        mAppSize.setVisibility(View.VISIBLE);
                    }
                    if (mAppointmentedConut != null) {
                        mAppointmentedConut.setVisibility(View.GONE);
                    }
                }
                if (mAppSizeCheck != null) {
                    mAppSizeCheck.setVisibility(View.VISIBLE);
                    if (mMobileInfo != null && mMobileInfo.getPatchFileSize() > 0) {
                        mAppSizeCheck.setText(UtilTools.byte2String(mMobileInfo.getPatchFileSize()));
                    } else {
                        mAppSizeCheck.setText("");
                    }
                }

                if (UtilTools.isSubscribeTask(task)) {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.GONE);
                    }
                }
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.app_detail_download_update);
                }
                break;
            // Only the fill, the button and the appointment label change; the size views keep
            // their previous state.
            case AppStatusDis_Patching:
                if (mAppointmentedConut != null) {
                    mAppointmentedConut.setVisibility(View.GONE);
                }
                mAppDownloadBtn.setProgress(100);
                if (mAppDownloadBtn != null) {
                    mAppDownloadBtn.setEnabled(true);
                    mAppDownloadBtn.setVisibility(View.VISIBLE);
                    if (ResourceManager.getInstance().isNotInkScreen()) {
                        ViewGroup.LayoutParams params = mAppDownloadBtn.getLayoutParams();
                        params.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_48);
                        params.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
                        mAppDownloadBtn.setLayoutParams(params);
                    }
                    mAppDownloadBtn.setText(R.string.app_detail_download_patching);
                }
                if (UtilTools.isSubscribeTask(task)) {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTvAppointment != null) {
                        mTvAppointment.setVisibility(View.GONE);
                    }

                }
                break;
            // Any other status leaves every view as the previous render set it.
            default:
                break;
        }
    }

    /**
     * Contract for whoever builds the list: getParentMsg gives the parentMsg string for an app at
     * a position, and getTabInfo gives the tab the list belongs to.
     */
    public interface GetParentMsgListener {
        String getParentMsg(MobileAppInfo mobileInfo, int position);

        TabInfo getTabInfo();

    }
}
