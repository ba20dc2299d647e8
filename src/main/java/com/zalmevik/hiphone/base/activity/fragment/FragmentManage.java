/*
 * Hosts a tabbed manage screen: a row of up to four buttons above a ViewPager whose pages are the
 * update, uninstall, app recovery and download fragments. The constructor decides which pages
 * exist from the store flag and the preload directory, onCreateView hides the buttons that have no
 * page, and onActivityCreated attaches the pager adapter. Button presses and page swipes both end
 * in showPageManage, which marks one button selected and refreshes its page, so the button bar and
 * the pager stay in step. setTabIndex may be called before the view exists, and then defers the
 * switch through a flag that onCreateView reads.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.listener.OnUpdateNumberListener;
import com.zalmevik.hitv.logging.HiLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentManage extends BaseFragment implements OnUpdateNumberListener, View.OnTouchListener {
    /**
     * These are button indexes as used by showPageManage and onTouch, not always pager positions;
     * outside store mode, for example, the download page sits at pager position 1 while its index
     * is 3.
     */
    public static final int POSITION_INDEX_DOWNLOAD = 3;
    private static final int POSITION_INDEX_RECOVERY = 2;
    public static final int POSITION_INDEX_UNINSTALL = 1;
    public static final int POSITION_INDEX_UPDATE = 0;
    private static final String TAG = "FragmentManage";
    private FragmentManageAdapter adapter;
    /**
     * Last tab requested through setTabIndex, kept as a button index from 0 to 3.
     */
    private int currentBtnIndex;
    private Button downloadBtn;
    private boolean isVisible;
    private Fragment lastShowedFragment;
    private LinearLayout mRadioGroup;
    private int mSensityY;
    private ViewPager mainVp;
    private FragmentManager manager;
    private Button recoveryBtn;
    private FragmentTransaction transaction;
    private Button updateBtn;
    private Button uninstallBtn;
    /**
     * Bound to the looper of the thread that constructs the fragment; used to run tab switches
     * later rather than inline.
     */
    private final Handler loadDataHandler = new Handler();
    /**
     * Pager pages in display order; the adapter is handed this same list object.
     */
    private final List<Fragment> fragments = new ArrayList();
    /**
     * Set when setTabIndex runs before the views exist, so onCreateView repeats the switch once
     * the buttons are there.
     */
    private boolean mNeedSetItem = false;
    private boolean mIsAppRecoveryShow = false;
    private FragmentManageUpdate updateFragment;
    private FragmentManageUninstall uninstallFragment;
    private FragmentManageDownload downloadFragemnt;
    private FragmentManageAppRecovery appRecoveryFragemnt;

    @Override
    public void setVisiable(boolean visiable) {
    }

    public FragmentManage() {
        // A null uninstallBtn is how setTabIndex tells that onCreateView has not yet run.
        this.uninstallBtn = null;
        this.fragments.clear();
        this.updateFragment = new FragmentManageUpdate();
        this.uninstallFragment = new FragmentManageUninstall();
        this.downloadFragemnt = new FragmentManageDownload();
        this.appRecoveryFragemnt = new FragmentManageAppRecovery();
        // Resulting order, worked through: store with preload gives update, uninstall, recovery,
        // download at positions 0 to 3; store without preload puts download at 2; outside the
        // store only update and download exist, at 0 and 1.
        this.fragments.add(this.updateFragment);
        if (HiAppBaseStore.getApplication().isStore()) {
            this.fragments.add(this.uninstallFragment);
            // The recovery page is only offered when the preload directory exists
            File preload = new File("/system/preload");
            if (preload != null && preload.exists() && preload.isDirectory()) {
                this.mIsAppRecoveryShow = true;
                this.fragments.add(this.appRecoveryFragemnt);
            }
        }
        this.fragments.add(this.downloadFragemnt);
    }

    public void refreshTopHide(int yHide) {
        // Slides the button bar up by yHide pixels over 100 ms, so 40 gives translationY -40;
        // refreshTopShow below moves it back to 0.
        ViewCompat.animate(this.mRadioGroup).translationY(-yHide).setDuration(100L).setInterpolator(new DecelerateInterpolator()).withLayer().start();
    }

    public void refreshTopShow() {
        ViewCompat.animate(this.mRadioGroup).translationY(0.0f).setDuration(100L).setInterpolator(new DecelerateInterpolator()).withLayer().start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_main, container, false);
        this.mSensityY = getResources().getDimensionPixelSize(R.dimen.demen_40);
        this.mainVp = (ViewPager) view.findViewById(R.id.ll_manage_container);
        this.mRadioGroup = (LinearLayout) view.findViewById(R.id.manage_radiogroup);
        this.updateBtn = (Button) view.findViewById(R.id.btn_manage_update);
        this.uninstallBtn = (Button) view.findViewById(R.id.btn_manage_uninstall);
        this.recoveryBtn = (Button) view.findViewById(R.id.btn_manage_app_recovery);
        this.downloadBtn = (Button) view.findViewById(R.id.btn_manage_download);
        // The flag is cleared before posting, so the deferred switch runs once per setTabIndex
        // call made too early; any exception inside the posted runnable is caught and printed.
        if (this.mNeedSetItem) {
            this.mNeedSetItem = false;
            this.loadDataHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        FragmentManage.this.showPageManage(FragmentManage.this.currentBtnIndex);
                        FragmentManage.this.mainVp.setCurrentItem(FragmentManage.this.currentBtnIndex, false);
                        HiLog.d("onCreateView currentBtnIndex " + FragmentManage.this.currentBtnIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The buttons shown must match the pages added in the constructor, or a tab would point at
        // a missing page.
        if (HiAppBaseStore.getApplication().isStore()) {
            this.uninstallBtn.setVisibility(View.VISIBLE);
            if (this.mIsAppRecoveryShow) {
                this.recoveryBtn.setVisibility(View.VISIBLE);
            } else {
                this.recoveryBtn.setVisibility(View.GONE);
            }
        } else {
            this.uninstallBtn.setVisibility(View.GONE);
            this.recoveryBtn.setVisibility(View.GONE);
        }
        HiLog.d(TAG, "onCreateView:" + this.mRadioGroup + " hash:" + hashCode());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HiLog.d(TAG, "onActivityCreated");
        this.mSensityY = getResources().getDimensionPixelSize(R.dimen.demen_40);
        this.adapter = new FragmentManageAdapter(getChildFragmentManager(), this.fragments);
        this.mainVp.setAdapter(this.adapter);
        // A limit of 4 exceeds the at most four pages, so every page stays instantiated while the
        // pager lives.
        this.mainVp.setOffscreenPageLimit(4);
        this.mainVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps a pager position back to a button index, which depends on which pages
                // exist; for a store without recovery, position 2 is the download page and so
                // becomes index 3.
                switch (position) {
                    case 0:
                        FragmentManage.this.showPageManage(0);
                        return;
                    case 1:
                        if (HiAppBaseStore.getApplication().isStore()) {
                            FragmentManage.this.showPageManage(1);
                            return;
                        } else {
                            FragmentManage.this.showPageManage(3);
                            return;
                        }
                    case 2:
                        // Outside store mode only positions 0 and 1 exist, so position 2 names no
                        // page and is ignored.
                        if (!HiAppBaseStore.getApplication().isStore()) {
                            return;
                        }
                        if (FragmentManage.this.mIsAppRecoveryShow) {
                            FragmentManage.this.showPageManage(2);
                            return;
                        } else {
                            FragmentManage.this.showPageManage(3);
                            return;
                        }
                    case 3:
                        FragmentManage.this.showPageManage(3);
                        return;
                    default:
                        return;
                }
            }
        });
        this.updateBtn.setOnTouchListener(this);
        this.uninstallBtn.setOnTouchListener(this);
        this.recoveryBtn.setOnTouchListener(this);
        this.downloadBtn.setOnTouchListener(this);
        // isVisible comes from setUserVisibleHint; the pager jumps to the first page only when
        // shown and non-empty, while showPageManage(0) runs either way to select the update
        // button.
        if (this.isVisible && this.mainVp != null && this.adapter != null && this.adapter.getCount() > 0) {
            this.mainVp.setCurrentItem(0, false);
        }
        showPageManage(0);
    }

    public void refreshData() {
        // Reloads only while the download page is visible; otherwise nothing happens.
        if (this.downloadFragemnt != null && this.downloadFragemnt.isVisible()) {
            this.downloadFragemnt.refreshData();
        }
    }

    public void setTabIndex(int index) {
        this.currentBtnIndex = index;
        // When the view is not yet created, the flag makes onCreateView post the switch again; the
        // runnable below is still posted now, and any exception it throws is caught and printed.
        if (this.uninstallBtn == null) {
            this.mNeedSetItem = true;
        }
        HiLog.d("uninstallBtn is created ");
        this.loadDataHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HiLog.d(" currentBtnIndex:" + FragmentManage.this.currentBtnIndex);
                    FragmentManage.this.showPageManage(FragmentManage.this.currentBtnIndex);
                    FragmentManage.this.mainVp.setCurrentItem(FragmentManage.this.currentBtnIndex, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void reloadNet() {
        if (this.updateFragment != null) {
            this.updateFragment.reloadNet();
        }
    }

    @Override
    public void notHaveNet() {
        if (this.updateFragment != null) {
            this.updateFragment.notHaveNet();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HiLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HiLog.d(TAG, "onDestroy");
    }

    @Override
    public void showNumber(int number) {
        // getResources needs an attached fragment, so counts that arrive while detached are
        // dropped.
        if (!isAdded()) {
            return;
        }
        // Zero shows the no-update label; any other count, such as 5, is formatted into the update
        // label.
        if (number == 0) {
            this.updateBtn.setText(R.string.manage_topbtn_update_noupdate);
        } else {
            this.updateBtn.setText(getResources().getString(R.string.manage_topbtn_update, Integer.valueOf(number)));
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Action 0 is ACTION_DOWN, so the tab switches on press; returning true consumes the
        // touch, so the button's own touch handling does not also run.
        if (event.getAction() == 0) {
            // The button index is passed straight to the pager as its item position.
            if (v.getId() == R.id.btn_manage_update) {
                showPageManage(0);
                this.mainVp.setCurrentItem(0, false);
                return true;
            } else if (v.getId() == R.id.btn_manage_uninstall) {
                showPageManage(1);
                this.mainVp.setCurrentItem(1, false);
                return true;
            } else if (v.getId() == R.id.btn_manage_app_recovery) {
                showPageManage(2);
                this.mainVp.setCurrentItem(2, false);
                return true;
            } else if (v.getId() == R.id.btn_manage_download) {
                showPageManage(3);
                this.mainVp.setCurrentItem(3, false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Cached for onActivityCreated, which only moves to the first page when the fragment is
        // user-visible.
        this.isVisible = getUserVisibleHint();
    }

    /**
     * Selects exactly one button, clears the other three and asks the matching page to show its
     * top area; index 3 also reloads download data, and any value outside 0 to 3 does nothing.
     */
    private void showPageManage(int index) {
        if (index == 0) {
            this.uninstallBtn.setSelected(false);
            this.recoveryBtn.setSelected(false);
            this.downloadBtn.setSelected(false);
            this.updateBtn.setSelected(true);
            this.updateFragment.refreshTopShow();
        } else if (index == 1) {
            this.updateBtn.setSelected(false);
            this.recoveryBtn.setSelected(false);
            this.downloadBtn.setSelected(false);
            this.uninstallBtn.setSelected(true);
            this.uninstallFragment.refreshTopShow();
        } else if (index == 2) {
            this.updateBtn.setSelected(false);
            this.uninstallBtn.setSelected(false);
            this.downloadBtn.setSelected(false);
            this.recoveryBtn.setSelected(true);
            this.appRecoveryFragemnt.refreshTopShow();
        } else if (index == 3) {
            this.updateBtn.setSelected(false);
            this.uninstallBtn.setSelected(false);
            this.recoveryBtn.setSelected(false);
            this.downloadBtn.setSelected(true);
            this.downloadFragemnt.refreshData();
            this.downloadFragemnt.refreshTopShow();
        }
    }

    /**
     * Serves pre-built fragment instances from the shared list, so getItem returns the same object
     * for a position every time and getCount follows the list size.
     */
    public class FragmentManageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public FragmentManageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
