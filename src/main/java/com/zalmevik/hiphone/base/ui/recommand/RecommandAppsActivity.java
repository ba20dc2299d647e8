/*
 * Shows a paged walkthrough of recommended apps, with one ViewPager page for each
 * MobileAppListReply that startActivity passes through the intent. The first page's first four
 * apps start out selected. Later selection changes arrive as MobileAppInfo events on the RxBus and
 * update mAppInfoList, the description text and the button label. A row of dots mirrors the
 * current page. On the last page the button either queues downloads for the selected apps,
 * choosing a path by Wi-Fi state and the saved flow-type setting, or just closes the screen
 * through animationFinish.
 */
package com.zalmevik.hiphone.base.ui.recommand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppListReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.MobileAppInfo;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.BaseActivity;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.RxBus;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.OrderDownloadDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/** 推荐的应用界面 */
public class RecommandAppsActivity extends BaseActivity {

  private static final String TAG = RecommandAppsActivity.class.getSimpleName();
  /**
   * Extra key under which startActivity stores the page list and parseIntent reads it back.
   */
  private static final String KEY_RECOMMAND_LIST = "key_recommand_list";
  private static final String KEY_APP_REPLY = "key_list";
  private TextView mDescTv;
  private TextView mSkipTv;
  private Button mNextBtn;
  private ViewPager mViewPager;
  /**
   * Holds one reply per pager page; its size also decides how many dots are drawn and whether the
   * first page is also the last.
   */
  private ArrayList<MobileAppListReply> mMobileReplyList;
  private RecoFragmentAdapter mRecoFragmentAdapter;
  private LinearLayout mDotLayout;
  /**
   * Apps currently selected across all pages: filled by initView's preselection, updated by the
   * RxBus callback and handed to installApps when the last page's button is pressed.
   */
  private final ArrayList<MobileAppInfo> mAppInfoList = new ArrayList<>();
  /**
   * Kept so onDestroy can unsubscribe from the RxBus.
   */
  private Subscription mSubscribe;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recommand_apps);
    // parseIntent already starts finishing on a missing or empty list but cannot stop onCreate, so
    // the same check here skips building views and subscribing.
    parseIntent();
    if (mMobileReplyList == null || mMobileReplyList.size() <= 0) {
      return;
    }
    initView();
    registerEvent();
  }

  private void parseIntent() {
    mMobileReplyList =
        (ArrayList<MobileAppListReply>) getIntent().getSerializableExtra(KEY_RECOMMAND_LIST);
    if (mMobileReplyList == null || mMobileReplyList.size() <= 0) {
      animationFinish();
    }
  }

  private void registerEvent() {
    // Each MobileAppInfo on the bus adds itself to the selection when checked and is removed when
    // unchecked; remove leaves the list unchanged if no equal element is present.
    mSubscribe =
        RxBus.getInstance()
            .toObservable(MobileAppInfo.class)
            .subscribe(
                new Action1<MobileAppInfo>() {
                  @Override
                  public void call(MobileAppInfo mobileAppInfo) {
                    if (mobileAppInfo.isChecked()) {
                      mAppInfoList.add(mobileAppInfo);
                    } else {
                      mAppInfoList.remove(mobileAppInfo);
                    }

                    // With three apps selected, reco_select_apps is formatted with 3; with none
                    // selected, the plain tip replaces the count.
                    if (mAppInfoList.size() > 0) {
                      mDescTv.setText(getString(R.string.reco_select_apps, mAppInfoList.size()));
                    } else {
                      mDescTv.setText(R.string.reco_select_tip);
                    }

                    // 判断按钮的文字
                    if (mViewPager != null
                        && mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1) {
                      // 最后一页
                      if (mAppInfoList.size() > 0) {
                        // Only the last page's label depends on the selection: install when
                        // anything is selected, otherwise find more. Labels on earlier pages are
                        // left alone here.
                        mNextBtn.setText(R.string.recommand_install);
                      } else {
                        mNextBtn.setText(R.string.recommand_find_more);
                      }
                    }
                  }
                });
  }

  private void initView() {
    mDescTv = (TextView) findViewById(R.id.tv_desc);
    mSkipTv = (TextView) findViewById(R.id.tx_skip);
    mNextBtn = (Button) findViewById(R.id.btn_next);
    // Only the first reply seeds the preselection; apps on later pages start unselected unless the
    // bus reports them checked.
    final MobileAppListReply mobileAppListReply = mMobileReplyList.get(0);
    if (mobileAppListReply == null) {
      animationFinish();
      return;
    } else {
      List<MobileAppInfo> mobileAppInfos = mobileAppListReply.getMobileAppInfos();
      // 默认选中前四个
      for (int i = 0; i < mobileAppInfos.size() && i <= 3; i++) {
        // The loop stops after index 3, so at most four apps are checked: a reply with six apps
        // checks indices 0 to 3 and the text reads four, while one with two apps checks both.
        MobileAppInfo mobileAppInfo = mobileAppInfos.get(i);
        mobileAppInfo.setChecked(true);
        mAppInfoList.add(mobileAppInfo);
      }
      if (mAppInfoList.size() > 0) {
        mDescTv.setText(getString(R.string.reco_select_apps, mAppInfoList.size()));
        // With a single page no page change ever fires, so the install label has to be set here
        // rather than in onPageSelected.
        if (mMobileReplyList != null && mMobileReplyList.size() <= 1) {
          mNextBtn.setText(R.string.recommand_install);
        }
      }
    }

    mDotLayout = (LinearLayout) findViewById(R.id.layout_dot);
    // Adds one dot per page, each w pixels square with a left margin of w except the first. The
    // first dot starts enabled and the rest disabled, so the enabled dot marks the current page;
    // three pages give three dots.
    if (mMobileReplyList != null && mMobileReplyList.size() > 1) {
      int w = getResources().getDimensionPixelOffset(R.dimen.demen_6);
      for (int index = 0; index < mMobileReplyList.size(); index++) {
        View view = new View(this);
        ResourceManager.getInstance().setPointRecoBgFill(view);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
        if (index != 0) {
          layoutParams.setMargins(w, 0, 0, 0);
          view.setEnabled(false);
        }
        view.setLayoutParams(layoutParams);
        mDotLayout.addView(view);
      }
    } else {
      // A single page gets no dots; INVISIBLE keeps the layout's space.
      mDotLayout.setVisibility(View.INVISIBLE);
    }

    mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
    setAdapter();
    mViewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          // Index of the dot enabled last, starting at the first page, so only one dot is enabled
          // at a time.
          private int mLastPos = 0;

          @Override
          public void onPageScrolled(
              int position, float positionOffset, int positionOffsetPixels) {
            Log.i(TAG, "onPageScrll " + position + "," + positionOffset + "," + positionOffsetPixels);
          }

          @Override
          public void onPageSelected(int position) {
            Log.i(TAG, "onPageSelected " + position);
            // Moving from page 0 to page 2 disables dot 0 and enables dot 2.
            mDotLayout.getChildAt(mLastPos).setEnabled(false);
            mDotLayout.getChildAt(position).setEnabled(true);
            mLastPos = position;

            // 设置颜色值
            RecommandFragment fragment =
                (RecommandFragment) mRecoFragmentAdapter.getItem(position);
            // Passing true also colours the status bar for the newly shown page.
            if (fragment != null) {
              fragment.setCoverColor(true);
            }

            // 判断按钮的文字
            if (position == mViewPager.getAdapter().getCount() - 1) {
              // 最后一页
              if (mAppInfoList.size() > 0) {
                // Applies the same last-page rule as the bus callback; every other page reads
                // next.
                mNextBtn.setText(R.string.recommand_install);
              } else {
                mNextBtn.setText(R.string.recommand_find_more);
              }
            } else {
              mNextBtn.setText(R.string.recommand_next);
            }
          }

          @Override
          public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "onPageScrollStateChanged " + state);
          }
        });
    mNextBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Before the last page the button only advances, with smooth scrolling. On the last
            // page it installs the selection, or just closes when nothing is selected.
            int totalCount = mViewPager.getAdapter().getCount();
            int currItem = mViewPager.getCurrentItem();
            int nextItem = currItem + 1;
            if (nextItem < totalCount) {
              mViewPager.setCurrentItem(nextItem, true);
            } else {
              // 此时应该点击下一步安装应用
              if (mAppInfoList != null && mAppInfoList.size() > 0) {
                installApps(mAppInfoList);
              } else {
                animationFinish();
              }
            }
          }
        });

    mSkipTv.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Skip closes the screen without installing anything.
            animationFinish();
          }
        });

    ResourceManager.getInstance().setBtnNormalBgFill(mSkipTv);
    ResourceManager.getInstance().setBtnNormalBgFill(mNextBtn);
  }

  /**
   * Shared close path for skip, install and an empty final selection: it makes
   * MainPageActivity.mContext the application's current activity before finishing this screen
   * through AppExitManager.
   */
  private void animationFinish() {
    // MainPageActivity
    HiAppBaseStore.getApplication().setActivity((Activity) MainPageActivity.mContext);
    AppExitManager.getInstance().finishActivity(RecommandAppsActivity.this);
  }

  private void installApps(ArrayList<MobileAppInfo> mAppInfoList) {
    if (mAppInfoList == null) {
      animationFinish();
      return;
    }

    // Builds one DownloadTask per selected app. It reuses a task the download context already
    // holds for the same package name and version code, and otherwise creates one through
    // UtilTools.
    final ArrayList<DownloadTask> taskList = new ArrayList<>();
    for (MobileAppInfo info : mAppInfoList) {
      DownloadTask downloadTask =
          HiCommonService.getInstance()
              .getDownloadContext()
              .getDownloadTaskByPackageNameAndVersionCode(
                  info.getPackageName(), info.getVersionCode());
      if (downloadTask == null) {
        downloadTask =
            UtilTools.getDownloadTaskByMobileAppInfo(
                info, 0, "26", "", HiAppBaseStore.PERMISSION, -1, false, false, "", -1L);
      }

      taskList.add(downloadTask);
    }

    // On Wi-Fi every task is started at once with store type 0, a toast confirms, and the screen
    // closes.
    final boolean isUseWifi = UtilTools.isUseWifi(RecommandAppsActivity.this);
    if (isUseWifi) {
      for (DownloadTask task : taskList) {
        task.setStoreType(0);
        UtilTools.doDowbloadTaskNew(task, null, -1);
      }

      UtilTools.showMyToast(
          RecommandAppsActivity.this, getString(R.string.recommand_install_hint), false, 0);
      animationFinish();
    } else {
      // Off Wi-Fi the saved flow type picks the path: 0 asks through OrderDownloadDialog, 2 starts
      // downloads as on Wi-Fi, and 1 marks each task with updateDownloadTaskSubscribeType. Any
      // other value leaves the tasks untouched and the screen open; the setting is read again for
      // each branch.
      if (SettingUtils.getFlowType(getApplicationContext()) == 0) { // 询问
        // The first listener marks the tasks like flow type 1, the second starts them like flow
        // type 2, and both toast and close the screen.
        new OrderDownloadDialog(
                new OrderDownloadDialog.OnOrderClickListener() {
                  @Override
                  public void onClick(View v, boolean dismiss) {
                    for (DownloadTask task : taskList) {
                      UtilTools.updateDownloadTaskSubscribeType(task, true);
                    }

                    UtilTools.showMyToast(
                        RecommandAppsActivity.this,
                        getString(R.string.recommand_install_hint),
                        false,
                        0);
                    animationFinish();
                  }
                },
                new OrderDownloadDialog.OnOrderClickListener() {
                  @Override
                  public void onClick(View v, boolean dismiss) {
                    for (DownloadTask task : taskList) {
                      task.setStoreType(0);
                      UtilTools.doDowbloadTaskNew(task, null, -1);
                    }

                    UtilTools.showMyToast(
                        RecommandAppsActivity.this,
                        getString(R.string.recommand_install_hint),
                        false,
                        0);
                    animationFinish();
                  }
                },
                taskList)
            .show(RecommandAppsActivity.this);
      } else if (SettingUtils.getFlowType(getApplicationContext()) == 2) {
        for (DownloadTask task : taskList) {
          task.setStoreType(0);
          UtilTools.doDowbloadTaskNew(task, null, -1);
        }

        UtilTools.showMyToast(
            RecommandAppsActivity.this, getString(R.string.recommand_install_hint), false, 0);
        animationFinish();
      } else if (SettingUtils.getFlowType(getApplicationContext()) == 1) {
        for (DownloadTask task : taskList) {
          UtilTools.updateDownloadTaskSubscribeType(task, true);
        }

        UtilTools.showMyToast(
            RecommandAppsActivity.this, getString(R.string.recommand_install_hint), false, 0);
        animationFinish();
      }
    }
  }

  @Override
  public void reloadData(View view) {}

  private void setAdapter() {
    mRecoFragmentAdapter = new RecoFragmentAdapter(getSupportFragmentManager(), mMobileReplyList);
    mViewPager.setAdapter(mRecoFragmentAdapter);
    // Keeps up to three pages on each side of the current one alive instead of recreating them.
    mViewPager.setOffscreenPageLimit(3);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the bus callback from touching this activity's views after destruction; the
    // subscription stays null when onCreate returned early.
    if (mSubscribe != null && !mSubscribe.isUnsubscribed()) {
      mSubscribe.unsubscribe();
    }
  }

  /**
   * The list must be non-empty, or the activity closes itself in onCreate.
   */
  public static void startActivity(Context context, ArrayList<MobileAppListReply> list) {
    Intent intent = new Intent(context, RecommandAppsActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_RECOMMAND_LIST, list);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }
}
