/*
 * Shows the top three apps of a ranking list as a header, each slot with an icon, name, size and a
 * download button driven by the app's status; one layout also shows a description, download count,
 * favourite icon and appointment label. setmListInfo drives the view: it binds data and click
 * handlers, detaches listeners from earlier tasks, rebuilds the two slot lists currentTaskList and
 * hvDownloadCallbackListenerList, and calls refresh for each slot. refresh finds the app's
 * download task, attaches a HeadViewDownloadCallbackListener, fills the text views and hands off
 * to showStatus, which sets the button's selection, enabled state and progress and the appointment
 * label. Download callbacks return through setUpdateStatus, which posts to the handler so view
 * updates run on that handler's thread. Button clicks go through clickDownloadButton, which
 * chooses pause, install, open, retry or download from the status.
 */
package com.zalmevik.hiphone.base.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.Const;
import com.zalmevik.hiphone.base.util.DownloadNotificationManager;
import com.zalmevik.hiphone.base.util.ImageDownloadHandler;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.ArrayList;
import java.util.List;

/**
 * Slot positions 0, 1 and 2 map to the First, Second and Third field groups, and every per-slot
 * method switches on that position, so positions above 2 fall through every switch without effect.
 */
public class RankListViewHeadView extends LinearLayout{
	/**
	 * Also used to show OrderDownloadDialog, which casts it to FragmentActivity, so the view must
	 * be built with that kind of context wherever the dialog can appear.
	 */
	private Context mContext;
	/**
	 * Passed unchanged to UtilTools.newJumpInfoType and to download-task creation; this view never
	 * reads it.
	 */
	private TabInfo mTabInfo;

    //应用下载按钮
    private InverseColorProgressBar mFirstAppDownloadButton;
    private InverseColorProgressBar mSecondAppDownloadButton;
    private InverseColorProgressBar mThirdAppDownloadButton;

	/**
	 * Assigned in setmListInfo before any refresh runs, and used only by setUpdateStatus to post
	 * view work, so download callbacks update the views on this handler's thread.
	 */
	private Handler handler;
	/**
	 * Assigned in setmListInfo and sent with each jump and new download task; refresh also
	 * compares it with "24" to decide whether the favourite icon is shown.
	 */
	private String parentType;
	
	//应用图标
	private ImageView mFirstAppImageView;
	private ImageView mSecondAppImageView;
	private ImageView mThirdAppImageView;

    //应用名称容器
    private RelativeLayout mFirstAppRv;
    private RelativeLayout mSecondAppRv;
    private RelativeLayout mThirdAppRv;

    //应用名称
    private TextView mFirstAppName;
    private TextView mSecondAppName;
    private TextView mThirdAppName;

    //应用大小
    private TextView mFirstAppNameSize;
    private TextView mSecondAppNameSize;
    private TextView mThirdAppNameSize;

    //应用标签描述
    private TextView mAppDescFirst;
    private TextView mAppDescSecond;
    private TextView mAppDescThird;

    //应用排行
    private TextView mFirstRank;
    private TextView mSecondRank;
    private TextView mThirdRank;

    //排行图片
    private ImageView mFirstRankIv;
    private ImageView mSecondRankIv;
    private ImageView mThirdRankIv;

    //应用下载数量
    private TextView mAppDownloadNumberFirst;
    private TextView mAppDownloadNumberSecond;
    private TextView mAppDownloadNumberThird;

    //游戏收藏
    private AppCompatImageView mStoreCBFirst;
    private AppCompatImageView mStoreCBSecond;
    private AppCompatImageView mStoreCBThird;

    //游戏预约
    private TextView mTvAppointmentFirst;
    private TextView mTvAppointmentSecond;
    private TextView mTvAppointmentThird;

	/**
	 * Starts as an empty list so refresh and refreshPritrue return at once until setmListInfo
	 * supplies data; the container click listeners read this field when clicked, not when bound.
	 */
	private List<MobileAppInfo> mListInfo = new ArrayList<>();
	/**
	 * Slot i holds the download task bound to app i, or null when there is none. Rebuilt by
	 * setmListInfo with one entry per shown app, at most three, in step with
	 * hvDownloadCallbackListenerList.
	 */
	private List<DownloadTask> currentTaskList = null;
	/**
	 * Slot i holds the listener registered on currentTaskList slot i, kept so it can be removed
	 * from exactly that task when the slot is refreshed or the list replaced.
	 */
	private List<HeadViewDownloadCallbackListener> hvDownloadCallbackListenerList = null;
	/**
	 * The three download buttons added in slot order, so index 0, 1, 2 reaches the button of that
	 * slot when showStatus sets its selected state.
	 */
	private List<InverseColorProgressBar> buttonSelectedStutas = null;
	int sortNumber = -1;

	/**
	 * Inflates one of two layouts based on isNotInkScreen, and each binds a different set of
	 * fields. The layout used when it returns true binds icons, containers, names, sizes,
	 * descriptions, rank images, download counts, favourite icons, appointment labels and buttons;
	 * the other binds icons, containers, names, sizes, rank text views and buttons. Fields a
	 * layout does not bind stay null, which is why refresh and showStatus check the description,
	 * count, favourite and appointment views before use.
	 */
	public RankListViewHeadView(Context context, AttributeSet attrs, TabInfo tabInfo) {
		super(context, attrs);
		this.mContext = context;
		this.mTabInfo = tabInfo;
		if (ResourceManager.getInstance().isNotInkScreen()) {
			LayoutInflater.from(context).inflate(R.layout.item_app_list_new_head_color, this);

            //logo图标
            mFirstAppImageView = (ImageView) findViewById(R.id.app_list_icon_first);
            mSecondAppImageView = (ImageView) findViewById(R.id.app_list_icon_second);
            mThirdAppImageView = (ImageView) findViewById(R.id.app_list_icon_third);

            //应用名称容器
            mFirstAppRv = (RelativeLayout) findViewById(R.id.rl_rank_first);
            mSecondAppRv = (RelativeLayout) findViewById(R.id.rl_rank_second);
            mThirdAppRv = (RelativeLayout) findViewById(R.id.rl_rank_third);

            //应用名称
            mFirstAppName = (TextView) findViewById(R.id.app_list_title_first);
            mSecondAppName = (TextView) findViewById(R.id.app_list_title_second);
            mThirdAppName = (TextView) findViewById(R.id.app_list_title_third);

            //应用名称大小
            mFirstAppNameSize = (TextView) findViewById(R.id.app_list_size_tx_new_first);
            mSecondAppNameSize = (TextView) findViewById(R.id.app_list_size_tx_new_second);
            mThirdAppNameSize = (TextView) findViewById(R.id.app_list_size_tx_new_third);

            //应用描述标签
            mAppDescFirst = (TextView) findViewById(R.id.app_list_content_tx_first);
            mAppDescSecond = (TextView) findViewById(R.id.app_list_content_tx_second);
            mAppDescThird = (TextView) findViewById(R.id.app_list_content_tx_third);

            //排行icon（1、2、3）
            mFirstRankIv = (ImageView) findViewById(R.id.iv_rank_first);
            mSecondRankIv = (ImageView) findViewById(R.id.iv_rank_second);
            mThirdRankIv = (ImageView) findViewById(R.id.iv_rank_third);
            //下载量数值显示
            mAppDownloadNumberFirst = (TextView) findViewById(R.id.app_list_download_tx_first);
            mAppDownloadNumberSecond = (TextView) findViewById(R.id.app_list_download_tx_second);
            mAppDownloadNumberThird = (TextView) findViewById(R.id.app_list_download_tx_third);

            //游戏收藏
            mStoreCBFirst = (AppCompatImageView) findViewById(R.id.app_list_store_first);
            mStoreCBSecond = (AppCompatImageView) findViewById(R.id.app_list_store_second);
            mStoreCBThird = (AppCompatImageView) findViewById(R.id.app_list_store_third);

            //游戏预约
            mTvAppointmentFirst = (TextView) findViewById(R.id.app_list_appointment_des_first);
            mTvAppointmentSecond = (TextView) findViewById(R.id.app_list_appointment_des_second);
            mTvAppointmentThird = (TextView) findViewById(R.id.app_list_appointment_des_third);

            //下载按钮
            buttonSelectedStutas = new ArrayList<InverseColorProgressBar>();
            mFirstAppDownloadButton = (InverseColorProgressBar) findViewById(R.id.app_list_button_first);
            buttonSelectedStutas.add(mFirstAppDownloadButton);
            mSecondAppDownloadButton = (InverseColorProgressBar) findViewById(R.id.app_list_button_second);
            buttonSelectedStutas.add(mSecondAppDownloadButton);
            mThirdAppDownloadButton = (InverseColorProgressBar) findViewById(R.id.app_list_button_third);
            buttonSelectedStutas.add(mThirdAppDownloadButton);
		} else {
		LayoutInflater.from(context).inflate(R.layout.item_app_list_new_head, this);
		//logo图标
        mFirstAppImageView = (ImageView) findViewById(R.id.img_list_headview_first_rank_app);
        mSecondAppImageView = (ImageView) findViewById(R.id.img_list_headview_second_rank_app);
        mThirdAppImageView = (ImageView) findViewById(R.id.img_list_headview_third_rank_app);
        //应用名称容器
        mFirstAppRv = (RelativeLayout) findViewById(R.id.rl_rank_first);
        mSecondAppRv = (RelativeLayout) findViewById(R.id.rl_rank_second);
        mThirdAppRv = (RelativeLayout) findViewById(R.id.rl_rank_third);
        //应用名称
        mFirstAppName = (TextView) findViewById(R.id.list_headview_appname_1);
        mSecondAppName = (TextView) findViewById(R.id.list_headview_appname_2);
        mThirdAppName = (TextView) findViewById(R.id.list_headview_appname_3);
        //应用名称大小
        mFirstAppNameSize = (TextView) findViewById(R.id.list_headview_appsize_1);
        mSecondAppNameSize = (TextView) findViewById(R.id.list_headview_appsize_2);
        mThirdAppNameSize = (TextView) findViewById(R.id.list_headview_appsize_3);
        //排序底部图标信息
        mFirstRank = (TextView) findViewById(R.id.list_headview_first_rank_bottom);
        mSecondRank = (TextView) findViewById(R.id.list_headview_third_rank_bottom);
        mThirdRank = (TextView) findViewById(R.id.list_headview_second_rank_bottom);
        // Only this layout has rank text views, and each one gets its circular background from
        // ResourceManager here.
        ResourceManager.getInstance().setRankSortCircleShapeBg(mFirstRank);
        ResourceManager.getInstance().setRankSortCircleShapeBg(mSecondRank);
        ResourceManager.getInstance().setRankSortCircleShapeBg(mThirdRank);

        //下载按钮
        buttonSelectedStutas = new ArrayList<InverseColorProgressBar>();
        mFirstAppDownloadButton = (InverseColorProgressBar) findViewById(R.id.list_headview_button_1);
        buttonSelectedStutas.add(mFirstAppDownloadButton);
        mSecondAppDownloadButton = (InverseColorProgressBar) findViewById(R.id.list_headview_button_2);
        buttonSelectedStutas.add(mSecondAppDownloadButton);
        mThirdAppDownloadButton = (InverseColorProgressBar) findViewById(R.id.list_headview_button_3);
        buttonSelectedStutas.add(mThirdAppDownloadButton);
        }
	}

	/**
	 * Replaces the shown apps and rebuilds every slot. The order of steps matters: handler and
	 * parentType are stored before any refresh, because refresh registers listeners whose
	 * callbacks post to handler, and the old listeners are detached before the slot lists are
	 * recreated so callbacks from earlier tasks stop reaching this view. orderBy is only passed on
	 * to setHeadViewData.
	 */
	public void setmListInfo(String parentType, int orderBy, List<MobileAppInfo> listInfo, Handler handler) {
		this.mListInfo = listInfo;
		this.handler = handler;
		this.parentType = parentType;
		setHeadViewData(orderBy, listInfo);
		setImageAppClick(parentType);
		// Walks the previous slots up to the shorter list's length. Clearing the user tag first
		// makes any callback that still reaches an old listener return without effect in
		// refreshListItem, and removing the listener stops further callbacks from that task.
		if (null != currentTaskList && null != hvDownloadCallbackListenerList) {
			for (int i = 0; i < currentTaskList.size() && i < hvDownloadCallbackListenerList.size(); i++) {
				DownloadTask oldTask = currentTaskList.get(i);
				HeadViewDownloadCallbackListener oldListener = hvDownloadCallbackListenerList.get(i);
				if (oldListener != null) {
					oldListener.setUserTag(null);
					if (oldTask != null) {
						oldTask.removeDownloadListener(oldListener);
					}
				}
			}
		}
		// For a null or empty list this stays empty, and no slot is refreshed and no button
		// handler bound.
		currentTaskList = new ArrayList<DownloadTask>();
		// A list longer than three still uses exactly three slots; ten apps give three null slots,
		// refresh for 0 to 2 and setButtonClick(3). A list of one to three apps takes the branch
		// below with one slot per app, so three apps also end with three slots.
		if (null != listInfo && listInfo.size() > 3) {
			for (int i = 0; i < 3; i++) {
				currentTaskList.add(null);
			}
			hvDownloadCallbackListenerList = new ArrayList<HeadViewDownloadCallbackListener>();
			for (int i = 0; i < 3; i++) {
				hvDownloadCallbackListenerList.add(null);
			}
			// The null placeholders must exist before this call, because refresh reads and sets
			// its slot by index in both lists.
			refresh(0);
			refresh(1);
			refresh(2);
			setButtonClick(3);
		} else if (null != listInfo && listInfo.size() > 0) {
			for (int i = 0; i < listInfo.size(); i++) {
				currentTaskList.add(null);
			}
			hvDownloadCallbackListenerList = new ArrayList<HeadViewDownloadCallbackListener>();
			for (int i = 0; i < listInfo.size(); i++) {
				hvDownloadCallbackListenerList.add(null);
			}
			for (int i = 0; i < listInfo.size(); i++) {
				refresh(i);
			}
			// Two apps, for example, bind click handlers on the first two buttons only.
			setButtonClick(listInfo.size());
		}
	}
	//初始化圆形排序图片显示
	private void setHeadViewData(int orderBy, List<MobileAppInfo> listInfo) {
		// Sets icons, names and button visibility by list size. Three or more apps fill all three
		// slots; two or one apps blank the unused names and hide their buttons, leaving those
		// icons as they were; a null list hides all three buttons and leaves names and icons
		// alone; an empty list matches no branch and changes nothing.
		if (null != listInfo) {
			if (listInfo.size() >= 3) {
				// Icons load through ImageDownloadHandler, obtained with the application context
				// from HiAppBaseStore, straight into the slot's image view.
				ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(listInfo.get(0).getIconUrl(), mFirstAppImageView);
				ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(listInfo.get(1).getIconUrl(), mSecondAppImageView);
				ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(listInfo.get(2).getIconUrl(), mThirdAppImageView);
				mFirstAppName.setText(listInfo.get(0).getName());
				mSecondAppName.setText(listInfo.get(1).getName());
				mThirdAppName.setText(listInfo.get(2).getName());
				mFirstAppDownloadButton.setVisibility(View.VISIBLE);
				mSecondAppDownloadButton.setVisibility(View.VISIBLE);
				mThirdAppDownloadButton.setVisibility(View.VISIBLE);
			} else if (listInfo.size() == 2) {
				ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(listInfo.get(0).getIconUrl(), mFirstAppImageView);
				ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(listInfo.get(1).getIconUrl(), mSecondAppImageView);
				mFirstAppName.setText(listInfo.get(0).getName());
				mSecondAppName.setText(listInfo.get(1).getName());
				// Blanking the third name stops a shorter list from leaving the previous third
				// app's name on screen.
				mThirdAppName.setText("");
				mFirstAppDownloadButton.setVisibility(View.VISIBLE);
				mSecondAppDownloadButton.setVisibility(View.VISIBLE);
				mThirdAppDownloadButton.setVisibility(View.GONE);
			} else if (listInfo.size() == 1) {
				ImageDownloadHandler.getInstance(HiAppBaseStore.context).downloadAppIcon(listInfo.get(0).getIconUrl(), mFirstAppImageView);
				mFirstAppName.setText(listInfo.get(0).getName());
				mSecondAppName.setText("");
				mThirdAppName.setText("");
				mFirstAppDownloadButton.setVisibility(View.VISIBLE);
				mSecondAppDownloadButton.setVisibility(View.GONE);
				mThirdAppDownloadButton.setVisibility(View.GONE);
			}
		} else {
			// Only the buttons are hidden here; names and icons keep whatever an earlier list set.
			mFirstAppDownloadButton.setVisibility(View.GONE);
			mSecondAppDownloadButton.setVisibility(View.GONE);
			mThirdAppDownloadButton.setVisibility(View.GONE);
		}
	}

	private void setImageAppClick(final String parentType) {
		// All three container listeners are cleared first, so a slot that held an app in an
		// earlier, longer list stops opening that app once the list shrinks.
		mFirstAppRv.setOnClickListener(null);
		mSecondAppRv.setOnClickListener(null);
		mThirdAppRv.setOnClickListener(null);
		if (null != mListInfo) {
			if (mListInfo.size() >= 3) {
                mFirstAppRv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The slot index goes in as a string, "0" here, together with parentType,
                        // true and mTabInfo; where the jump leads is decided inside
                        // UtilTools.newJumpInfoType.
                        UtilTools.newJumpInfoType(mListInfo.get(0), String.valueOf(0), mContext, parentType, true, mTabInfo);
                    }
                });
                mSecondAppRv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UtilTools.newJumpInfoType(mListInfo.get(1), String.valueOf(1), mContext, parentType, true, mTabInfo);
                    }
                });
                mThirdAppRv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UtilTools.newJumpInfoType(mListInfo.get(2), String.valueOf(2), mContext, parentType, true, mTabInfo);
                    }
                });
			} else if (mListInfo.size() == 2) {
                mFirstAppRv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UtilTools.newJumpInfoType(mListInfo.get(0), String.valueOf(0), mContext, parentType, true, mTabInfo);
                    }
                });
                mSecondAppRv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UtilTools.newJumpInfoType(mListInfo.get(1), String.valueOf(1), mContext, parentType, true, mTabInfo);
                    }
                });
			} else if (mListInfo.size() == 1) {
                mFirstAppRv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UtilTools.newJumpInfoType(mListInfo.get(0), String.valueOf(0), mContext, parentType, true, mTabInfo);
                    }
                });
			}
		}
	}

	/**
	 * Binds download clicks for the first size slots, returning after one or two; setmListInfo
	 * never passes more than three. Buttons past size keep any listener from an earlier list, but
	 * setHeadViewData has already set them to GONE.
	 */
	private void setButtonClick(int size) {
		if (size <= 0) {
			return;
		}
		mFirstAppDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDownloadButton(0);
			}
		});
		if (size == 1) {
			return;
		}
		mSecondAppDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDownloadButton(1);
			}
		});
		if (size == 2) {
			return;
		}
		mThirdAppDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDownloadButton(2);
			}
		});
	}
	/**
	 * Picks the action for a slot's button from UtilTools.checkAppStatusDis on the app info. Both
	 * lookups are wrapped in try/catch, so an out-of-range position prints a stack trace and
	 * leaves the task or the app info null. For download, update and patch update a missing task
	 * is created and stored in the slot first, because clickDownload reads the task from the slot,
	 * not from a parameter.
	 */
	private void clickDownloadButton(int position) {
		DownloadTask currentTask = null;
		Const.AppStatusDis appStatus = null;
		MobileAppInfo mobileAppInfo = null;
		try {
			// A catch here leaves currentTask null, which the download cases then handle by
			// creating a task.
			currentTask = currentTaskList.get(position);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			mobileAppInfo = mListInfo.get(position);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		appStatus = UtilTools.checkAppStatusDis(mobileAppInfo);
		switch (appStatus) {
			case AppStatusDis_Download: {
				//下载
				if (currentTask == null) {
					// The download case passes 0 as the second and sixth arguments, where the two
					// update cases pass 1 and -1; the slot index goes in as a string, so position
					// 2 becomes "2".
					DownloadTask dt = UtilTools.getDownloadTaskByMobileAppInfoNew(mListInfo.get(position), 0, parentType,
							position + "", HiAppBaseStore.PERMISSION, 0, true,
							false, "", -1, mTabInfo);
					// Stored before clickDownload runs, since that method takes its task from this
					// slot.
					currentTaskList.set(position, dt);
				}
				clickDownload(position);
			}
				break;
			case AppStatusDis_Update: {
				//更新
				if (currentTask == null) {
					DownloadTask dt = UtilTools.getDownloadTaskByMobileAppInfoNew(mListInfo.get(position),
							1, parentType, position + "", HiAppBaseStore.PERMISSION, -1, true, false, "", -1, mTabInfo);
					currentTaskList.set(position, dt);
				}
				clickDownload(position);
			}
				break;
			case AppStatusDis_Patch_Update: {
				//增量更新
				if (currentTask == null) {
					DownloadTask dt = UtilTools.getDownloadTaskByMobileAppInfoNew(mListInfo.get(position),
							1, parentType, position + "", HiAppBaseStore.PERMISSION, -1, true, false, "", -1, mTabInfo);
					currentTaskList.set(position, dt);
				}
				clickDownload(position);
			}
				break;
			// Continue and Retry reuse the slot's existing task through clickRetry and never
			// create one.
			case AppStatusDis_Continue:
			case AppStatusDis_Retry: {
				//重试或继续
				clickRetry(position);
			}
				break;
			// Waiting and Pause share one action: pause the slot's task through the download
			// service, then redraw the slot from the new state.
			case AppStatusDis_Waiting:
			case AppStatusDis_Pause:
				//暂停（下载或升级预约任务时，可暂停）
				HiCommonService.getInstance().getDownloadService().pauseDownloadTask(currentTask);
				refresh(position);
				break;
			// Installs from the slot's task, then redraws the slot.
			case AppStatusDis_Install: {
				//安装
				UtilTools.installClick(currentTask);
				refresh(position);
			}
				break;
			// Opens the app by the package name in the list entry, not by the task, so it works
			// when the slot has no task.
			case AppStatusDis_Open: {
				//打开
				UtilTools.runApk(mContext, mListInfo.get(position).getPackageName());
				refresh(position);
			}
				break;
			// Both appointment states have no button action in this view.
			case AppStatusDis_Appointment://预约
				break;
			case AppStatusDis_Appointmented://预约
				break;
		}
	}

	/**
	 * Starts the slot's task or marks it for later. When HiAppBaseStore.MOBILE_STATUS is set and
	 * the task is not already a subscribe task, SettingUtils.getFlowType chooses: 0 shows
	 * OrderDownloadDialog, 2 starts the download at once, 1 marks the task as subscribed without
	 * asking, and any other value does nothing. Otherwise any subscribe flag is cleared and the
	 * task starts directly.
	 */
	private void clickDownload(final int position) {
		final DownloadTask currentTask = currentTaskList.get(position);
		if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(currentTask)) {
			if (SettingUtils.getFlowType(mContext) == 0) {
				// The first dialog listener marks the task as subscribed and redraws; the second
				// starts it now, the same call as flow type 2.
				OrderDownloadDialog dialog = new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
					@Override
					public void onClick(View view, boolean isMobile) {
						UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
						refresh(position);
					}
				}, new OrderDownloadDialog.OnOrderClickListener() {
					@Override
					public void onClick(View view, boolean isMobile) {
						// cpdDownloadRefresh gets its own position argument, which hides the slot
						// index here; a value of -1 means there is no slot to redraw.
						UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
							@Override
							public void cpdDownloadRefresh(int position) {
								if (position != -1) {
									refresh(position);
								}
							}
						}, position);
					}
				}, currentTask);
				// Throws ClassCastException if mContext is not a FragmentActivity.
				dialog.show(((FragmentActivity) mContext));
			} else if (SettingUtils.getFlowType(mContext) == 2) {
				UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
					@Override
					public void cpdDownloadRefresh(int position) {
						if (position != -1) {
							refresh(position);
						}
					}
				}, position);
			} else if (SettingUtils.getFlowType(mContext) == 1) {
				// Flow type 1 marks the task as subscribed and redraws without starting a download
				// or showing a dialog.
				UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
				refresh(position);
			}
		} else {
			// A task still marked as subscribed has that flag cleared before it starts, so the
			// appointment label no longer shows for it.
			if (UtilTools.isSubscribeTask(currentTask)) {
				UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
			}
			UtilTools.doDowbloadTaskNew(currentTask,new UtilTools.CPDListener() {
				@Override
				public void cpdDownloadRefresh(int position) {
					if(position != -1){
						refresh(position);
					}
				}
			},position);
		}
	}

	/**
	 * Reloads one slot's icon from mListInfo. It returns for a null or empty list, a position past
	 * the end or a null entry, and skips empty icon URLs and unbound image views; positions above
	 * 2 match no branch.
	 */
	public void refreshPritrue(int position) {
		if(null == mListInfo || mListInfo.size() == 0 || mListInfo.size() <= position || mListInfo.get(position) == null){
			return;
		}
		if (position == 0 ) {
			if (!TextUtils.isEmpty(mListInfo.get(position).getIconUrl()) && mFirstAppImageView!=null) {
				ImageDownloadHandler.getInstance(HiAppBaseStore.context)
						.downloadAppIcon(mListInfo.get(position).getIconUrl(),mFirstAppImageView);
			}
		} else if (position == 1) {
			if (!TextUtils.isEmpty(mListInfo.get(position).getIconUrl()) && mSecondAppImageView!=null) {
				ImageDownloadHandler.getInstance(HiAppBaseStore.context)
						.downloadAppIcon(mListInfo.get(position).getIconUrl(),mSecondAppImageView);
			}
		} else if (position == 2) {
			if (!TextUtils.isEmpty(mListInfo.get(position).getIconUrl()) && mThirdAppImageView!=null) {
				ImageDownloadHandler.getInstance(HiAppBaseStore.context)
						.downloadAppIcon(mListInfo.get(position).getIconUrl(),mThirdAppImageView);
			}
		}
	}

	public void refresh(int position) {
		// Out-of-range positions and null entries return here. Past this check, position must also
		// lie inside the slot lists, which hold at most three entries.
		if (null == mListInfo || mListInfo.size() == 0 || mListInfo.size() <= position || mListInfo.get(position) == null) {
			return;
		}
		// Rebinds one slot to the download service's current task, then redraws its text. The old
		// listener is detached only when both the stored task and the stored listener exist, and
		// both slots are cleared before the new lookup.
		DownloadTask task = currentTaskList.get(position);
		HeadViewDownloadCallbackListener mCallbackListener = hvDownloadCallbackListenerList.get(position);
		if (task != null && mCallbackListener != null) {
			mCallbackListener.setUserTag(null);
			task.removeDownloadListener(mCallbackListener);
			currentTaskList.set(position, null);
			hvDownloadCallbackListenerList.set(position, null);
		}
		// The task is looked up by package name and version code on every call, so a task started
		// or removed since the last refresh is picked up here.
		task = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(
				mListInfo.get(position).getPackageName(), mListInfo.get(position).getVersionCode());
		if (task != null) {
			// The new listener carries this view as its tag and the slot index, which
			// setUpdateStatus uses later to find the slot again.
			mCallbackListener = new HeadViewDownloadCallbackListener(this, position);
			hvDownloadCallbackListenerList.set(position, mCallbackListener);
			task.addDownloadListener(mCallbackListener);
			currentTaskList.set(position, task);
		}
		// The status comes from the app info, not the task; it picks which size is shown and
		// decides the button text.
		final Const.AppStatusDis appStatus = UtilTools.checkAppStatusDis(mListInfo.get(position));
		switch (position) {
			case 0:
				//界面显示应用包裹大小
				if (appStatus == Const.AppStatusDis.AppStatusDis_Patch_Update) {
					// A patch update shows the patch file size in place of the full package size;
					// byte2String formats the byte count for display.
					mFirstAppNameSize.setText(UtilTools.byte2String(mListInfo.get(position).getPatchFileSize()));
				}else {
					mFirstAppNameSize.setText(UtilTools.byte2String(mListInfo.get(position).getPackageSize()));
				}
				//首个App下载量
				if (null != mAppDownloadNumberFirst) {
					// The formatted number is followed by the localized download-count unit
					// string.
					String downloadNum = UtilTools.number2String(mListInfo.get(position).getDownloadNumber()) + mContext.getString(R.string.app_detail_unit_download_count);
					mAppDownloadNumberFirst.setText(downloadNum);
				}
				//首个App标签
				if (null!= mAppDescFirst) {
					//如果应用推荐语不为空则显示应用推荐语，反之显示应用简介
					if (mListInfo.get(position).getRecommendDesc() != null && !"".equals(mListInfo.get(position).getRecommendDesc().trim())) {
						// A recommendation made only of whitespace counts as empty after trim, so
						// the plain description is shown in its place.
						mAppDescFirst.setText(mListInfo.get(position).getRecommendDesc());
					} else {
						mAppDescFirst.setText(mListInfo.get(position).getDescription());
					}
				}

				// A downloadable app whose prize flag is 1 shows the prize label instead of the
				// status text. On the layout chosen when isNotInkScreen returns true, the button
				// is also resized to the demen_65 by demen_24 dimensions before the text is set.
				if (Const.AppStatusDis.AppStatusDis_Download == appStatus && 1 == mListInfo.get(0).getPrizeFlag()){
					if(ResourceManager.getInstance().isNotInkScreen()){
						//普通屏幕游戏中签状态的修改
						ViewGroup.LayoutParams buttonLayoutParams = mFirstAppDownloadButton.getLayoutParams();
						buttonLayoutParams.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_65);
						buttonLayoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
						mFirstAppDownloadButton.setLayoutParams(buttonLayoutParams);
					}
					mFirstAppDownloadButton.setText(R.string.app_detail_download_prize);
				} else {
					// In every other case the text comes from getStringByAppStatusDis for the
					// computed status.
					mFirstAppDownloadButton.setText(UtilTools.getStringByAppStatusDis(mContext, appStatus));
				}

				// The favourite view is null in the layout used when isNotInkScreen returns false,
				// so the case ends here without the parentType check.
				if (null == mStoreCBFirst) {
					break;
				}
				// Only parentType "24" shows the favourite icon and sets it through
				// ResourceManager; every other value, null included, hides it.
				if ("24".equals(parentType)) {
					mStoreCBFirst.setVisibility(View.VISIBLE);
					ResourceManager.getInstance().setAppFavoriteCheckboxIcon(mStoreCBFirst);
				} else {
					mStoreCBFirst.setVisibility(View.GONE);
				}
				break;
			// Same steps as slot 0, with the second slot's views and mListInfo.get(1) for the
			// prize flag.
			case 1:
				//界面显示应用包裹大小
				if (appStatus == Const.AppStatusDis.AppStatusDis_Patch_Update) {
					mSecondAppNameSize.setText(UtilTools.byte2String(mListInfo.get(position).getPatchFileSize()));
				} else{
					mSecondAppNameSize.setText(UtilTools.byte2String(mListInfo.get(position).getPackageSize()));
				}
				//第二个App下载量
				if (null != mAppDownloadNumberSecond) {
					String downloadNum = UtilTools.number2String(mListInfo.get(position).getDownloadNumber()) + mContext.getString(R.string.app_detail_unit_download_count);
					mAppDownloadNumberSecond.setText(downloadNum);
				}
				//第二个App标签
				if (null!= mAppDescSecond) {
					//如果应用推荐语不为空则显示应用推荐语，反之显示应用简介
					if (mListInfo.get(position).getRecommendDesc() != null && !"".equals(mListInfo.get(position).getRecommendDesc().trim())) {
						mAppDescSecond.setText(mListInfo.get(position).getRecommendDesc());
					} else {
						mAppDescSecond.setText(mListInfo.get(position).getDescription());
					}
				}

				if (Const.AppStatusDis.AppStatusDis_Download == appStatus && 1 == mListInfo.get(1).getPrizeFlag()){
					if (ResourceManager.getInstance().isNotInkScreen()) {
						//普通屏幕游戏中签状态的修改
						ViewGroup.LayoutParams buttonLayoutParams = mSecondAppDownloadButton.getLayoutParams();
						buttonLayoutParams.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_65);
						buttonLayoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
						mSecondAppDownloadButton.setLayoutParams(buttonLayoutParams);
					}
					mSecondAppDownloadButton.setText(R.string.app_detail_download_prize);
				} else {
					mSecondAppDownloadButton.setText(UtilTools.getStringByAppStatusDis(mContext, appStatus));
				}

				if (null == mStoreCBSecond) {
					break;
				}
				if ("24".equals(parentType)) {
					mStoreCBSecond.setVisibility(View.VISIBLE);
					ResourceManager.getInstance().setAppFavoriteCheckboxIcon(mStoreCBSecond);
				} else {
					mStoreCBSecond.setVisibility(View.GONE);
				}
				break;
			// Same steps again for the third slot, using mListInfo.get(2) for the prize flag.
			case 2:
				//界面显示应用包裹大小
				if (appStatus == Const.AppStatusDis.AppStatusDis_Patch_Update) {
					mThirdAppNameSize.setText(UtilTools.byte2String(mListInfo.get(position).getPatchFileSize()));
				} else {
					mThirdAppNameSize.setText(UtilTools.byte2String(mListInfo.get(position).getPackageSize()));
				}
				//第三个App下载量
				if (null != mAppDownloadNumberThird) {
					String downloadNum = UtilTools.number2String(mListInfo.get(position).getDownloadNumber()) + mContext.getString(R.string.app_detail_unit_download_count);
					mAppDownloadNumberThird.setText(downloadNum);
				}
				//第三个App标签
				if (null!= mAppDescThird) {
					//如果应用推荐语不为空则显示应用推荐语，反之显示应用简介
					if (mListInfo.get(position).getRecommendDesc() != null && !"".equals(mListInfo.get(position).getRecommendDesc().trim())) {
						mAppDescThird.setText(mListInfo.get(position).getRecommendDesc());
					} else {
						mAppDescThird.setText(mListInfo.get(position).getDescription());
					}
				}

				if(Const.AppStatusDis.AppStatusDis_Download == appStatus && 1 == mListInfo.get(2).getPrizeFlag()){
					if (ResourceManager.getInstance().isNotInkScreen()) {
						//普通屏幕游戏中签状态的修改
						ViewGroup.LayoutParams buttonLayoutParams = mThirdAppDownloadButton.getLayoutParams();
						buttonLayoutParams.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_65);
						buttonLayoutParams.height = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_24);
						mThirdAppDownloadButton.setLayoutParams(buttonLayoutParams);
					}
					mThirdAppDownloadButton.setText(R.string.app_detail_download_prize);
				} else {
					mThirdAppDownloadButton.setText(UtilTools.getStringByAppStatusDis(mContext, appStatus));
				}

				if (null == mStoreCBThird) {
					break;
				}
				if ("24".equals(parentType)) {
					mStoreCBThird.setVisibility(View.VISIBLE);
					ResourceManager.getInstance().setAppFavoriteCheckboxIcon(mStoreCBThird);
				} else {
					mStoreCBThird.setVisibility(View.GONE);
				}
				break;
		}
		// Runs after both slot lists are updated, because showStatus reads currentTaskList for
		// progress and subscribe changes.
		showStatus(position);
	}

	/**
	 * Same decision flow as clickDownload, used for Continue and Retry. The only difference is in
	 * the dialog's subscribe button, which also cancels the task's download notification, using
	 * the task id cast to int as the notification id.
	 */
	private void clickRetry(final int position) {
		final DownloadTask currentTask = currentTaskList.get(position);
		if (HiAppBaseStore.MOBILE_STATUS && !UtilTools.isSubscribeTask(currentTask)) {
			if (SettingUtils.getFlowType(mContext) == 0) {
				OrderDownloadDialog dialog = new OrderDownloadDialog(new OrderDownloadDialog.OnOrderClickListener() {
					@Override
					public void onClick(View view, boolean isMobile) {
						UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
						refresh(position);
						if (currentTask != null) {
							// The null check matters here, since this slot may have no task when
							// the dialog button is pressed.
							DownloadNotificationManager.getInstance(HiAppBaseStore.mApp).cancelNotification((int) currentTask.getTaskId());
						}
					}
				}, new OrderDownloadDialog.OnOrderClickListener() {
					@Override
					public void onClick(View view, boolean isMobile) {
						UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
							@Override
							public void cpdDownloadRefresh(int position) {
								if (position != -1) {
									refresh(position);
								}
							}
						}, position);
					}
				}, currentTask);
				dialog.show(((FragmentActivity) mContext));
			} else if (SettingUtils.getFlowType(mContext) == 2) {
				UtilTools.doDowbloadTaskNew(currentTask, new UtilTools.CPDListener() {
					@Override
					public void cpdDownloadRefresh(int position) {
						if (position != -1) {
							refresh(position);
						}
					}
				}, position);
			} else if (SettingUtils.getFlowType(mContext) == 1) {
				UtilTools.updateDownloadTaskSubscribeType(currentTask, true);
				refresh(position);
			}
		} else {
			if (UtilTools.isSubscribeTask(currentTask)) {
				UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
			}
			UtilTools.doDowbloadTaskNew(currentTask,new UtilTools.CPDListener() {
				@Override
				public void cpdDownloadRefresh(int position) {
					if (position != -1) {
						refresh(position);
					}
				}
			},position);
		}
	}

	/**
	 * Sets one slot's visual state for its status: button selection, enabled state, progress and
	 * appointment label. It returns for a null list or null entry, recomputes the status from the
	 * app info, and reads two tasks: currentTask from the slot for progress and subscribe-flag
	 * updates, and task looked up fresh from the download context for the isSubscribeTask checks.
	 */
	private void showStatus(int position) {
		if (mListInfo == null) {
			return;
		}
		if (mListInfo.get(position) == null) {
			return;
		}
		DownloadTask currentTask = currentTaskList.get(position);
		Const.AppStatusDis appStatus = UtilTools.checkAppStatusDis(mListInfo.get(position));
		DownloadTask task = HiCommonService.getInstance().getDownloadContext().getDownloadTaskByPackageNameAndVersionCode(
				mListInfo.get(position).getPackageName(), mListInfo.get(position).getVersionCode());
		switch (appStatus) {
			// Download, Update, Patch_Update and Open share the reset in
			// appStatusDis_Open_Download_Update; the first three then only show the appointment
			// label when the looked-up task is a subscribe task.
			case AppStatusDis_Download:
                appStatusDis_Open_Download_Update(position,task);
				//修改游戏预约下载状态
				switch (position){
					case 0:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
						break;
					case 1:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
						break;
					case 2:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
						break;
				}
				break;
        	// Patching unselects the button, shows the size, draws the bar full at 100, sets the
        	// label by the subscribe check, and clears the subscribe flag on the slot's task.
        	case AppStatusDis_Patching:
        		buttonSelectedStutas.get(position).setSelected(false);
				switch(position) {
					case 0:
						mFirstAppNameSize.setVisibility(View.VISIBLE);
						mFirstAppDownloadButton.setEnabled(true);
						mFirstAppDownloadButton.setProgress(100);
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
						break;
					case 1:
						mSecondAppNameSize.setVisibility(View.VISIBLE);
						mSecondAppDownloadButton.setEnabled(true);
						mSecondAppDownloadButton.setProgress(100);
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
						break;
					case 2:
						mThirdAppNameSize.setVisibility(View.VISIBLE);
						mThirdAppDownloadButton.setEnabled(true);
						mThirdAppDownloadButton.setProgress(100);
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
						break;
				}
				UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
        		break;
			case AppStatusDis_Update:
                //更新增加预约下载显示
                appStatusDis_Open_Download_Update(position,task);
				//修改游戏预约下载状态
				switch (position){
					case 0:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
						break;
					case 1:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
						break;
					case 2:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
						break;
				}
				break;
            case AppStatusDis_Patch_Update:
                //增量更新
                appStatusDis_Open_Download_Update(position,task);
				switch (position){
					case 0:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
						break;
					case 1:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
						break;
					case 2:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
						break;
				}
                break;
			// Continue sets the appointment label, then falls through into Retry, which sets the
			// label again by the same rule.
			case AppStatusDis_Continue:
				//继续
				//修改游戏预约下载状态
				switch (position){
					case 0:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
						break;
					case 1:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
						break;
					case 2:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
						break;
				}
				// 继续与重试共用以下处理
			case AppStatusDis_Retry:
                //重试
				buttonSelectedStutas.get(position).setSelected(false);
				if (currentTask != null) {
					currentTask.getProgress();
				}
				// Both Continue and Retry end up unselected and enabled, whatever the task's
				// progress.
				appStatusDis_Pause_Retry_Continue(position,currentTask);
				// A subscribe task also gets its size text shown and its button enabled.
				if (UtilTools.isSubscribeTask(task)) {
					switch (position) {
						case 0:
							mFirstAppNameSize.setVisibility(View.VISIBLE);
							mFirstAppDownloadButton.setEnabled(true);
							break;
						case 1:
							mSecondAppNameSize.setVisibility(View.VISIBLE);
							mSecondAppDownloadButton.setEnabled(true);
							break;
						case 2:
							mThirdAppNameSize.setVisibility(View.VISIBLE);
							mThirdAppDownloadButton.setEnabled(true);
							break;
					}
				}
				switch (position){
					case 0:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
						break;
					case 1:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
						break;
					case 2:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
						break;
				}
				break;
            // Waiting and Pause mark the button selected, draw the task's progress, using 0 when
            // the slot has no task, and hide the appointment label.
            case AppStatusDis_Waiting:
            	buttonSelectedStutas.get(position).setSelected(true);
				int progress = 0;
				if (currentTask != null) {
					progress = (int) currentTask.getProgress();
				}
				switch(position){
					case 0:
						mFirstAppDownloadButton.setProgress(progress);
						if (mTvAppointmentFirst != null)  mTvAppointmentFirst.setVisibility(View.GONE);
						break;
					case 1:
						mSecondAppDownloadButton.setProgress(progress);
						if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						break;
					case 2:
						mThirdAppDownloadButton.setProgress(progress);
						if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						break;
				}
				appStatusDis_Pause_Retry_Continue(position,currentTask);
				break;
            case AppStatusDis_Pause:
            	buttonSelectedStutas.get(position).setSelected(true);
				int prs = 0;
				if (currentTask != null) {
					prs = (int) currentTask.getProgress();
				}
				switch(position) {
					case 0:
						mFirstAppDownloadButton.setProgress(prs);
						// A paused button also shows the percentage as text, so a progress of 37
						// reads "37%".
						mFirstAppDownloadButton.setText(prs + "%");
						if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						break;
					case 1:
						mSecondAppDownloadButton.setProgress(prs);
						mSecondAppDownloadButton.setText(prs + "%");
						if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						break;
					case 2:
						mThirdAppDownloadButton.setProgress(prs);
						mThirdAppDownloadButton.setText(prs + "%");
						if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						break;
				}
				appStatusDis_Pause_Retry_Continue(position,currentTask);
                break;
            // Installing hides the label first, then draws the bar full and may show the label
            // again for a subscribe task; the slot's subscribe flag is cleared at the end.
            case AppStatusDis_Installing:
				switch(position) {
					case 0:
						if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						break;
					case 1:
						if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						break;
					case 2:
						if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						break;
				}
				buttonSelectedStutas.get(position).setSelected(false);
				switch(position) {
					case 0:
						mFirstAppNameSize.setVisibility(View.VISIBLE);
						mFirstAppDownloadButton.setEnabled(true);
						mFirstAppDownloadButton.setProgress(100);
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
						break;
					case 1:
						mSecondAppNameSize.setVisibility(View.VISIBLE);
						mSecondAppDownloadButton.setEnabled(true);
						mSecondAppDownloadButton.setProgress(100);
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
						break;
					case 2:
						mThirdAppNameSize.setVisibility(View.VISIBLE);
						mThirdAppDownloadButton.setEnabled(true);
						mThirdAppDownloadButton.setProgress(100);
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
						break;
				}
				UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
                break;
            // Install unselects and enables the button, shows the size, hides the label and clears
            // the subscribe flag on the slot's task.
            case AppStatusDis_Install:
            	buttonSelectedStutas.get(position).setSelected(false);
				switch(position) {
					case 0:
						mFirstAppNameSize.setVisibility(View.VISIBLE);
						mFirstAppDownloadButton.setEnabled(true);
						if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						break;
					case 1:
						mSecondAppNameSize.setVisibility(View.VISIBLE);
						mSecondAppDownloadButton.setEnabled(true);
						if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						break;
					case 2:
						mThirdAppNameSize.setVisibility(View.VISIBLE);
						mThirdAppDownloadButton.setEnabled(true);
						if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						break;
				}
            	UtilTools.updateDownloadTaskSubscribeType(currentTask, false);
            	break;
			// Open resets the slot like a download state, draws the bar full and sets the label by
			// the subscribe check.
			case AppStatusDis_Open:
				appStatusDis_Open_Download_Update(position,task);
				switch(position) {
					case 0:
						mFirstAppDownloadButton.setProgress(100);
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
						break;
					case 1:
						mSecondAppDownloadButton.setProgress(100);
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
						break;
					case 2:
						mThirdAppDownloadButton.setProgress(100);
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
						break;
				}
            	// The returned intent is not kept; the button is enabled again only when the
            	// lookup does not throw. A null task throws here and is caught, leaving the state
            	// set above.
            	try {
            		HiAppBaseStore.mApp.getPackageManager().getLaunchIntentForPackage(task.getAppPackName());
            		buttonSelectedStutas.get(position).setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
			// Appointment shows or hides the label by the subscribe check and leaves the button as
			// it was.
			case AppStatusDis_Appointment://预约
                switch(position) {
                    case 0:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
                        break;
                    case 1:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
                        break;
                    case 2:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.VISIBLE);
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
                        break;
                }
				break;
			// When the task is subscribed, Appointmented also restyles the label with the
			// fragment_uninstall_bottom_btn_selector background and a color resource for the text.
			case AppStatusDis_Appointmented://预约
                switch(position) {
                    case 0:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentFirst != null) {
								mTvAppointmentFirst.setVisibility(View.VISIBLE);
								mTvAppointmentFirst.setBackgroundResource(R.drawable.fragment_uninstall_bottom_btn_selector);
								mTvAppointmentFirst.setTextColor(mContext.getResources().getColor(R.color.hisense_vision_five));
							}
						} else {
							if (mTvAppointmentFirst != null) mTvAppointmentFirst.setVisibility(View.GONE);
						}
                        break;
                    case 1:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentSecond != null) {
								mTvAppointmentSecond.setVisibility(View.VISIBLE);
								mTvAppointmentSecond.setBackgroundResource(R.drawable.fragment_uninstall_bottom_btn_selector);
								mTvAppointmentSecond.setTextColor(mContext.getResources().getColor(R.color.hisense_vision_five));
							}
						} else {
							if (mTvAppointmentSecond != null) mTvAppointmentSecond.setVisibility(View.GONE);
						}
                        break;
                    case 2:
						if (UtilTools.isSubscribeTask(task)) {
							if (mTvAppointmentThird != null) {
								mTvAppointmentThird.setVisibility(View.VISIBLE);
								mTvAppointmentThird.setBackgroundResource(R.drawable.fragment_uninstall_bottom_btn_selector);
								mTvAppointmentThird.setTextColor(mContext.getResources().getColor(R.color.hisense_vision_five));
							}
						} else {
							if (mTvAppointmentThird != null) mTvAppointmentThird.setVisibility(View.GONE);
						}
                        break;
                }
				break;
		}
	}

    /**
     * Used by Retry, Continue, Waiting and Pause to enable the slot's button; positions above 2 do
     * nothing.
     */
    private void appStatusDis_Pause_Retry_Continue(int position,DownloadTask task) {
        switch (position){
            case 0:
                mFirstAppDownloadButton.setEnabled(true);
                break;
            case 1:
                mSecondAppDownloadButton.setEnabled(true);
                break;
            case 2:
                mThirdAppDownloadButton.setEnabled(true);
                break;
        }
    }

    /**
     * Shared reset for the download, update, patch update and open states: unselects the slot's
     * button, enables it and shows its size text, looking the button up in buttonSelectedStutas by
     * position.
     */
    private void appStatusDis_Open_Download_Update(int position,DownloadTask task) {
        buttonSelectedStutas.get(position).setSelected(false);
        switch(position) {
            case 0:
                mFirstAppNameSize.setVisibility(View.VISIBLE);
                mFirstAppDownloadButton.setEnabled(true);
                break;
            case 1:
                mSecondAppNameSize.setVisibility(View.VISIBLE);
                mSecondAppDownloadButton.setEnabled(true);
                break;
            case 2:
                mThirdAppNameSize.setVisibility(View.VISIBLE);
                mThirdAppDownloadButton.setEnabled(true);
                break;
        }
        if (UtilTools.isSubscribeTask(task)) {
            switch (position){
                case 0:
                    mFirstAppNameSize.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mSecondAppNameSize.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mThirdAppNameSize.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Download callbacks funnel through here and post the work to handler, so the views are only
     * touched on that handler's thread. currentTask is read inside the runnable, so it sees the
     * slot as it is on that thread.
     */
    private synchronized void setUpdateStatus(boolean isProgress,final int position) {
        handler.post(new Runnable() {
			@Override
			public void run() {
				// The size check matters because setmListInfo may have replaced the slot lists
				// with shorter ones before this runnable runs.
				DownloadTask currentTask = position < currentTaskList.size() ? currentTaskList.get(position) : null;
				// Progress events only redraw the status while a task is bound; if the slot has
				// none, a full refresh binds it first. Every other event refreshes fully, which
				// looks up the task again and rewrites the text.
				if (isProgress) {
					if (currentTask == null) {
						refresh(position);
					} else {
						showStatus(position);
					}
				} else {
					refresh(position);

				}
			}
		});
    }

    /**
     * Per-slot download listener. Its userTag is the head view while the listener is attached, and
     * setmListInfo and refresh set the tag to null before removing it, so any callback that still
     * arrives does nothing. Progress is the only event that asks for a status-only redraw.
     */
    public class HeadViewDownloadCallbackListener implements DownloadListener {
    	private static final long serialVersionUID = 7831977298554149203L;
		private Object userTag;
		private int position;
		
    	/**
    	 * Takes the owning view as userTag and the fixed slot index it reports back for.
    	 */
    	public HeadViewDownloadCallbackListener(Object userTag, int position) {
    		this.userTag = userTag;
    		this.position = position;
    	}
    	
    	public void setUserTag(Object userTag) {
    		this.userTag = userTag;
    	}
    	public Object getUserTag() {
    		return userTag;
    	}

    	/**
    	 * Forwards only to a RankListViewHeadView tag; the flag lets setUpdateStatus choose
    	 * between showStatus and a full refresh.
    	 */
    	private void refreshListItem(boolean isProgress) {
    		if(userTag == null) {
    			return;
    		}
            if (userTag != null && userTag instanceof RankListViewHeadView) {
            	((RankListViewHeadView)userTag).setUpdateStatus(isProgress,position);
            }
    	}
        /**
         * Cancel, fail, finish, pause, resume, start, install finish, patching and waiting all ask
         * for a full refresh, so the slot rebinds its task and rewrites its text.
         */
        @Override
        public void reportDownloadCancel(DownloadTask task) {
        	refreshListItem(false);
        }

        @Override
        public void reportDownloadFailed(DownloadTask task) {
            refreshListItem(false);
        }

        @Override
        public void reportDownloadFinish(DownloadTask task) {
            refreshListItem(false);
        }

        @Override
        public void reportDownloadPause(DownloadTask task) {
        	refreshListItem(false);
        }

        /**
         * The only event sent with isProgress true, so frequent progress updates skip the task
         * lookup while a task is bound.
         */
        @Override
        public void reportDownloadProgress(DownloadTask task) {
        	refreshListItem(true);
        }

        @Override
        public void reportDownloadResume(DownloadTask task) {
        	refreshListItem(false);
        }

        @Override
        public void reportDownloadStart(DownloadTask task) {
        	refreshListItem(false);
        }

		@Override
		public void reportDownloadInstallFinish(DownloadTask task) {
			refreshListItem(false);
		}
        @Override
        public void reportDownloadPatching(DownloadTask task) {
            refreshListItem(false);
        }

		@Override
		public void reportDownloadWaiting(DownloadTask task) {
			refreshListItem(false);
		}
    }
	
}
