/*
 * Shows a ranking page whose radio-button tab bar switches between two or four child list
 * fragments placed in one frame container. The list type passed in by a factory method picks the
 * layout, the number of tabs and the list code each child is created with. onCreate reads the
 * arguments, onCreateView inflates and styles the tab bar, and onActivityCreated builds or
 * recovers the children, hides them, wires the tab listener and shows the current tab through
 * setCheck. currentPosition records which child is shown, and setCheck needs mFragmentChilds to be
 * built first. Children report scrolling through mFragmentScrollInterface; each report is
 * forwarded to the host activity captured in onAttach and slides the title bar out of view or
 * back.
 */
package com.zalmevik.hiphone.base.activity.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zalmevik.appstore.sdk.bean.mobile.entity.TabInfo;
import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.MainPageActivity;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.listener.FragmentScrollInterface;
import com.zalmevik.hiphone.base.view.RadioButtonBottomLine;
import com.zalmevik.hitv.logging.HiLog;

public class FragmentSort extends BaseFragment {
    private static final String TAG = FragmentSort.class.getSimpleName();

    /**
     * Bundle keys used both for the factory arguments and for saved state; the tab info uses the
     * literal key "PARAME_TAB_INFO" instead.
     */
    private static final String PARAME_CURRENTPAGE = "parame_currentpage"; // 当前页
    private static final String PARAME_LIST_TYPE = "parame_list_type";//榜单类型

    /**
     * Child fragment tags, indexed by tab position, so getFragmentOrSaved and setCheck can find
     * children already held by the child FragmentManager.
     */
    private static final String FRAGMENT_TAG_1 = "fragment_tag_1";
    private static final String FRAGMENT_TAG_2 = "fragment_tag_2";
    private static final String FRAGMENT_TAG_3 = "fragment_tag_3";
    private static final String FRAGMENT_TAG_4 = "fragment_tag_4";

    /**
     * The list type picks the layout in onCreateView, and in onActivityCreated it picks two tabs
     * for GR and four tabs for SR and SGR.
     */
    private static final int RANKLIST_TYPE_SR = 0;
    private static final int RANKLIST_TYPE_GR = 1;
    private static final int RANKLIST_TYPE_SGR = 2;

    /**
     * Index of the child that is shown; setCheck treats -1 as nothing shown yet. It is restored
     * from saved state only when the fragment has no arguments.
     */
    private int currentPosition = 0;
    /**
     * A no-argument Handler posts refreshThread to the looper of the thread that built this
     * fragment.
     */
    private final Handler handler = new Handler();

    private RadioGroup mRadioGroup;
    private RadioButtonBottomLine mRadioButton1;
    private RadioButtonBottomLine mRadioButton2;
    private RadioButtonBottomLine mRadioButton3;
    private RadioButtonBottomLine mRadioButton4;
    private LinearLayout sortLlTitle;
    private FrameLayout mFrameLayoutContainer;

    private int positionTitle;
    private int ranklistType = RANKLIST_TYPE_SR;
    /**
     * 0 until onActivityCreated sets it to 1; refreshTopShow or refreshData then forces tab 0 and
     * sets it to 2, so that forced selection runs once per onActivityCreated.
     */
    private int isDownload = 0;
    /**
     * Set by refreshData so that onActivityCreated selects a tab even when the page is not visible
     * to the user.
     */
    private boolean isSort = false;
    /**
     * Pixel distance, taken from demen_40, that the title bar slides up when the header hides.
     */
    private int mSensityY;// 感应距离
    /**
     * Last header state, used to skip repeated show or hide requests.
     */
    private boolean mIsHeaderShow = true;
    /**
     * Latest value of the user-visible hint, passed on to every child.
     */
    private boolean mIsVisible;

    private TabInfo mTabInfo;

    private final String[] fragmentTagGroup = new String[]{FRAGMENT_TAG_1, FRAGMENT_TAG_2, FRAGMENT_TAG_3, FRAGMENT_TAG_4};
    private FragmentScrollInterface mMainSortInterface;
    /**
     * Array index equals tab position and tag index; the array is null until onActivityCreated.
     */
    private FragmentChildAppList[] mFragmentChilds;



    /**
     * Calls the shown child's onResume as a plain method, and only when this fragment is visible
     * and the children exist.
     */
    private final Runnable refreshThread = new Runnable(){

        @Override
        public void run() {
            if (isVisible() && mFragmentChilds != null && currentPosition != -1) {
                mFragmentChilds[currentPosition].onResume();
            }
        }
    };
    /**
     * Orientation at creation; onConfigurationChanged compares against it so the tab bar is
     * restyled only on a real rotation.
     */
    private int mOrientation = 0;

    /**
     * The store app gets the four-tab SR layout and any other app gets the two-tab GR layout; the
     * tab info is handed on to every child.
     */
    public static FragmentSort newStoreRanklist(TabInfo info) {
        FragmentSort fragment = new FragmentSort();
        Bundle args = new Bundle();
        if(HiAppBaseStore.getApplication().isStore()){
            args.putInt(PARAME_LIST_TYPE, RANKLIST_TYPE_SR);
        }else{
            args.putInt(PARAME_LIST_TYPE, RANKLIST_TYPE_GR);
        }
        args.putSerializable("PARAME_TAB_INFO",info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No tab info is stored, so getSerializable in onCreate returns null and each child is created
     * with a null TabInfo.
     */
    public static FragmentSort newGameRanklist() {
        FragmentSort fragment = new FragmentSort();
        Bundle args = new Bundle();
        args.putInt(PARAME_LIST_TYPE, RANKLIST_TYPE_SGR);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Margins are applied again on resume as well as on start, so both callbacks reapply them.
     */
    @Override
    public void onResume() {
        super.onResume();
        initHeaderViewMargin();

    }

    /**
     * 设置头间距
     */
    private void initHeaderViewMargin() {
        switch (ranklistType) {
            case RANKLIST_TYPE_GR:
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
                break;
            case RANKLIST_TYPE_SGR:
            case RANKLIST_TYPE_SR:
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton3);
                ResourceManager.getInstance().setRadioButtonColor(mRadioButton4);
                break;
        }
        if (getActivity() != null && getActivity() instanceof MainPageActivity) {
            if (ResourceManager.getInstance().isNotInkScreen()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sortLlTitle.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.demen_54);
                sortLlTitle.setLayoutParams(layoutParams);

                if (mFrameLayoutContainer != null) {
                    ResourceManager.getInstance().setTopMagin(mFrameLayoutContainer,R.dimen.demen_44);
                }
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sortLlTitle.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.demen_40);
                sortLlTitle.setLayoutParams(layoutParams);
                if (mFrameLayoutContainer != null) {
                    ResourceManager.getInstance().setTopMagin(mFrameLayoutContainer,R.dimen.demen_10);
                }
            }
        } else {
            // Outside MainPageActivity only the container margin changes, and only on non-ink
            // screens.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                ResourceManager.getInstance().setTopMagin(mFrameLayoutContainer,R.dimen.demen_30);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initHeaderViewMargin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is dereferenced here, so the fragment must be attached when onCreate runs.
        mOrientation = getActivity().getResources().getConfiguration().orientation;
        // Arguments win over saved state; when arguments exist the saved currentPosition is not
        // read and stays 0.
        if (getArguments() != null) {
            mTabInfo = (TabInfo) getArguments().getSerializable("PARAME_TAB_INFO");
            ranklistType = getArguments().getInt(PARAME_LIST_TYPE);
        } else if (savedInstanceState != null) {
            mTabInfo = (TabInfo) savedInstanceState.getSerializable("PARAME_TAB_INFO");
            currentPosition = savedInstanceState.getInt(PARAME_CURRENTPAGE);
            ranklistType = savedInstanceState.getInt(PARAME_LIST_TYPE);
        }
    }

    /**
     * Reuses a child already registered under the tab's tag, else creates one. Example: SR tab
     * index 2 with type 0 looks up "fragment_tag_3" and, if absent, returns newInstance(0,
     * mTabInfo).
     */
    private FragmentChildAppList getFragmentOrSaved(Bundle savedState, int index, int type) {
        String tag = fragmentTagGroup[index];
        Fragment result = getChildFragmentManager().findFragmentByTag(tag);
        if (result ==  null)
            return FragmentChildAppList.newInstance(type, mTabInfo);
        HiLog.d(TAG, "get fragment from saved tag >> " + tag);
        return (FragmentChildAppList) result;
    }

    @Override
    public void reloadNet() {
        // Forwards only to the shown child, and does nothing before onActivityCreated has built
        // the children.
        if (mFragmentChilds != null && currentPosition != -1) {
            mFragmentChilds[currentPosition].reloadNet();
        }
    }

    @Override
    public void notHaveNet() {
        if (mFragmentChilds != null && currentPosition != -1) {
            mFragmentChilds[currentPosition].notHaveNet();
        }
    }

    /**
     * Runs refreshThread after 500 ms; the Runnable is never removed first, so repeated calls
     * queue repeated runs.
     */
    public void refresh() {
        handler.postDelayed(refreshThread, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these back only when the fragment has no arguments.
        outState.putInt(PARAME_CURRENTPAGE, currentPosition);
        outState.putInt(PARAME_LIST_TYPE, ranklistType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View top = null;
        mSensityY = getResources().getDimensionPixelSize(R.dimen.demen_40);

        // Each layout's title is looked up here.
        switch (ranklistType) {
            // An unknown list type matches no case, leaves top null, and the method returns null
            // with no views looked up.
            case RANKLIST_TYPE_GR:
                top = inflater.inflate(R.layout.fragment_ranklist_game, container, false);
                sortLlTitle = (LinearLayout) top.findViewById(R.id.sort_ll_title);
                mFrameLayoutContainer = (FrameLayout) top.findViewById(R.id.fragment_contioner);
                break;
            case RANKLIST_TYPE_SGR:
                top = inflater.inflate(R.layout.fragment_ranklist_store_game, container, false);
                sortLlTitle = (LinearLayout) top.findViewById(R.id.sort_ll_title);
                mFrameLayoutContainer = (FrameLayout) top.findViewById(R.id.fragment_contioner);
                break;
            case RANKLIST_TYPE_SR:
                top = inflater.inflate(R.layout.fragment_ranklist_store,container,false);
                sortLlTitle = (LinearLayout) top.findViewById(R.id.sort_ll_title);
                mFrameLayoutContainer = (FrameLayout) top.findViewById(R.id.fragment_contioner);
                break;
        }
        if (top != null) {
            // The three layouts share these ids; buttons 3 and 4 are only null-checked in the ink
            // branch below.
            mRadioGroup = (RadioGroup) top.findViewById(R.id.sort_radiogroup);
            mRadioButton1 = (RadioButtonBottomLine) top.findViewById(R.id.sort_radiobutton1);
            mRadioButton2 = (RadioButtonBottomLine) top.findViewById(R.id.sort_radiobutton2);
            mRadioButton3 = (RadioButtonBottomLine) top.findViewById(R.id.sort_radiobutton3);
            mRadioButton4 = (RadioButtonBottomLine) top.findViewById(R.id.sort_radiobutton4);

            if (HiAppBaseStore.isInk202N) {
                // setStateListAnimator exists only from API 21, hence the version check before
                // clearing the button press animations.
                if (Build.VERSION.SDK_INT >= 21) {
                    mRadioButton1.setStateListAnimator(null);
                    mRadioButton2.setStateListAnimator(null);
                    if (mRadioButton3 != null) {
                        mRadioButton3.setStateListAnimator(null);;
                        mRadioButton4.setStateListAnimator(null);;
                    }
                }

                // On the A7 ink style the title bar loses its top margin.
                if (ResourceManager.getInstance().isInkA7Style() && sortLlTitle != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sortLlTitle.getLayoutParams();
                    layoutParams.topMargin = 0;
                    sortLlTitle.setLayoutParams(layoutParams);
                }
            }
            // The first button always gets the left-end background; GR gives its second button the
            // right end, and the four-tab layouts give the middle two the center and the fourth
            // the right end.
            ResourceManager.getInstance().setBtnTabBgLeft(mRadioButton1);
            ResourceManager.getInstance().setRadioButtonContainerHeight(mRadioGroup);
            switch (ranklistType) {
                case RANKLIST_TYPE_GR:
                    ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                    ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
                    ResourceManager.getInstance().setBtnTabBgRight(mRadioButton2);
                    break;
                case RANKLIST_TYPE_SGR:
                case RANKLIST_TYPE_SR:
                    ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                    ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
                    ResourceManager.getInstance().setRadioButtonColor(mRadioButton3);
                    ResourceManager.getInstance().setRadioButtonColor(mRadioButton4);
                    ResourceManager.getInstance().setBtnTabBgCenter(mRadioButton2);
                    ResourceManager.getInstance().setBtnTabBgCenter(mRadioButton3);
                    ResourceManager.getInstance().setBtnTabBgRight(mRadioButton4);
                    break;
            }
        }
        return top;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSensityY = getResources().getDimensionPixelSize(R.dimen.demen_40);
        // Each tab gets a fixed list code; SR maps tabs 0–3 to codes 3, 1, 0, 2, GR reuses 3 and
        // 1, and SGR uses 5, 4, 7, 6.
        switch (ranklistType) {
            case RANKLIST_TYPE_GR:
                mFragmentChilds = new FragmentChildAppList[2];
                mFragmentChilds[0] = getFragmentOrSaved(savedInstanceState, 0, 3);
                mFragmentChilds[1] = getFragmentOrSaved(savedInstanceState, 1, 1);
                break;
            case RANKLIST_TYPE_SGR:
                mFragmentChilds = new FragmentChildAppList[4];
                mFragmentChilds[0] = getFragmentOrSaved(savedInstanceState, 0, 5);
                mFragmentChilds[1] = getFragmentOrSaved(savedInstanceState, 1, 4);
                mFragmentChilds[2] = getFragmentOrSaved(savedInstanceState, 2, 7);
                mFragmentChilds[3] = getFragmentOrSaved(savedInstanceState, 3, 6);
                break;
            case RANKLIST_TYPE_SR:
                mFragmentChilds = new FragmentChildAppList[4];
                mFragmentChilds[0] = getFragmentOrSaved(savedInstanceState, 0, 3);
                mFragmentChilds[1] = getFragmentOrSaved(savedInstanceState, 1, 1);
                mFragmentChilds[2] = getFragmentOrSaved(savedInstanceState, 2, 0);
                mFragmentChilds[3] = getFragmentOrSaved(savedInstanceState, 3, 2);
                break;
            default:
                break;
        }
        // setUserVisibleHint may have run before the children existed, when setFragmentVisible
        // skipped them, so visibility is pushed again now.
        setFragmentVisible(mIsVisible);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tab is switched only when the checked button differs from currentPosition,
                // so re-checking the shown tab does not call setCheck.
                if (checkedId == R.id.sort_radiobutton1) {
                    if (currentPosition != 0) {
                        setCheck(0);
                    }
                } else if (checkedId == R.id.sort_radiobutton2) {
                    if (currentPosition != 1) {
                        setCheck(1);
                    }
                } else if (checkedId == R.id.sort_radiobutton3) {
                    if (currentPosition != 2) {
                        setCheck(2);
                    }
                } else if (checkedId == R.id.sort_radiobutton4) {
                    if (currentPosition != 3) {
                        setCheck(3);
                    }
                }
                // Backgrounds and text colors are reapplied on every checked-id change, whether or
                // not the tab switched.
                if (mRadioButton1 != null) {
                    ResourceManager.getInstance().setBtnTabBgLeft(mRadioButton1);
                    switch (ranklistType) {
                        case RANKLIST_TYPE_GR:
                            ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                            ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
                            break;
                        case RANKLIST_TYPE_SGR:
                        case RANKLIST_TYPE_SR:
                            ResourceManager.getInstance().setRadioButtonColor(mRadioButton1);
                            ResourceManager.getInstance().setRadioButtonColor(mRadioButton2);
                            ResourceManager.getInstance().setRadioButtonColor(mRadioButton3);
                            ResourceManager.getInstance().setRadioButtonColor(mRadioButton4);
                            break;
                    }
                }

            }

        });


        // hide child fragments that are already added
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Hiding every child already added leaves only the one that setCheck shows next on screen.
        Fragment [] fragments = mFragmentChilds;
        for (Fragment item: fragments) {
            if (item.isAdded()) {
                transaction.hide(item);
            }
        }
        transaction.commitAllowingStateLoss();


        // performClick fires the listener, which skips setCheck when the position is unchanged, so
        // setCheck is also called directly. Example: currentPosition restored as 0, clicking
        // button 1 does nothing in the listener, and setCheck(0) then adds or shows child 0.
        if (mIsVisible || isSort) {
            if (currentPosition == -1) {
                mRadioGroup.getChildAt(0).performClick();
                setCheck(0);
            } else {
                mRadioGroup.getChildAt(currentPosition).performClick();
                setCheck(currentPosition);
            }
        }
        // Arms the one-time tab 0 selection in refreshTopShow and refreshData.
        isDownload = 1;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stores the hint as read back from the base class, then passes it on to the children if
        // they exist.
        mIsVisible = getUserVisibleHint();
        Log.i(TAG, "setUserVisibleHint " + mIsVisible);
        setFragmentVisible(mIsVisible);
    }

    /**
     * Gives every child the parent visibility and this fragment's scroll listener; it is a no-op
     * while mFragmentChilds is null.
     */
    private void setFragmentVisible(boolean visible) {

        if (mFragmentChilds != null) {
            for (FragmentChildAppList mFragmentChild: mFragmentChilds) {
                mFragmentChild.setParentFragmentVisible(visible);
                mFragmentChild.setFragmentSortListInterface(mFragmentScrollInterface);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(MotionEvent ev) {
        return false;
    }

    public void reloadData(View view) {

    }

    @Override
    public void setVisiable(boolean v) {

    }

    /**
     * Shows the child at position, hides the previous one and records the new position. Every
     * transaction uses commitAllowingStateLoss, so a switch after state saving does not throw.
     */
    private void setCheck(int position) {

        FragmentManager manager = getChildFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        final FragmentChildAppList fragment = mFragmentChilds[position];
        String fragmentTag = fragmentTagGroup[position];


        HiLog.d(TAG, "fragmentTag " + fragmentTag + fragment.isAdded());
        // The child is told to show its title header only on an actual switch.
        if (currentPosition != position) {
            fragment.showTitleHeaderSortListInterface(true);
        }
        Fragment savedFragment = manager.findFragmentByTag(fragmentTag);

        // First selection: a child found by tag is shown, otherwise the fresh child is added under
        // its tag.
        if (currentPosition == -1) {
            if (savedFragment != null) // resume from saved instance
                transaction.show(savedFragment).commitAllowingStateLoss();
            else
                transaction.add(R.id.fragment_contioner, fragment, fragmentTag).commitAllowingStateLoss();
        } else {
            // The four branches cover the added state of the new and the previous child; when the
            // new one is not added, a child found by its tag is preferred over adding the fresh
            // instance.
            FragmentChildAppList lastFragment = mFragmentChilds[currentPosition];
            if (fragment.isAdded() && lastFragment.isAdded()) {
                transaction.hide(lastFragment).show(fragment).commitAllowingStateLoss();
            } else if (!fragment.isAdded() && lastFragment.isAdded()) {
                // try to restore old instance
                if (savedFragment != null)
                    transaction.hide(lastFragment).show(savedFragment).commitAllowingStateLoss();
                else
                    transaction.hide(lastFragment).add(R.id.fragment_contioner, fragment, fragmentTag).commitAllowingStateLoss();
            } else if (fragment.isAdded() && !lastFragment.isAdded()) {
                transaction.show(fragment).commitAllowingStateLoss();
            } else {
                if (savedFragment != null)
                    transaction.show(savedFragment).commitAllowingStateLoss();
                else
                    transaction.add(R.id.fragment_contioner, fragment, fragmentTag).commitAllowingStateLoss();
            }
            // On a same-position call both calls hit one child, which ends with setVisible(true).
            lastFragment.setVisible(false);
            fragment.setVisible(true);
        }
        currentPosition = position;
    }

    /**
     * Looks up the title bar lazily if it is still null, then slides it up by offset pixels over
     * 100 ms; the scroll listener passes mSensityY, e.g. the demen_40 size.
     */
    public void refreshTopHide(final int offset) {
        if (sortLlTitle == null && getView() != null) {
            sortLlTitle = (LinearLayout) getView().findViewById(R.id.sort_ll_title);
        }
        ViewCompat.animate(sortLlTitle)
                .translationY(-offset)
                .setDuration(100)
                .setInterpolator(new DecelerateInterpolator())
                .withLayer().start();
    }


    /**
     * The first show after onActivityCreated checks button 1 and selects tab 0, then the title bar
     * slides back to its resting position.
     */
    public void refreshTopShow() {
        if (isDownload == 1) {
            mRadioGroup.check(R.id.sort_radiobutton1);
            setCheck(0);
            isDownload = 2;
        }
        ViewCompat.animate(sortLlTitle).translationY(0).setDuration(100)
                .setInterpolator(new DecelerateInterpolator())
                .withLayer().start();
    }


    /**
     * Does the same one-time tab 0 selection without animating, and sets isSort so a later
     * onActivityCreated still selects a tab when not visible.
     */
    public void refreshData() {
        if (isDownload == 1) {
            setCheck(0);
            isDownload = 2;
        }
        isSort = true;
    }

    /**
     * Requests always reach the host activity first, but the title bar animates only when the
     * state changes. Example: two hide requests in a row slide the bar up by mSensityY once and
     * return early the second time.
     */
    FragmentScrollInterface mFragmentScrollInterface = new FragmentScrollInterface() {
        @Override
        public void autoShowOrHideHeader(boolean isShow) {
            if (mMainSortInterface != null) {
                mMainSortInterface.autoShowOrHideHeader(isShow);
                if (isShow == mIsHeaderShow) {
                    return;
                }
                mIsHeaderShow = isShow;
                if (isShow) {
                    FragmentSort.this.refreshTopShow();
                } else {
                    refreshTopHide(mSensityY);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // FragmentScrollInterface.
        mMainSortInterface = (FragmentScrollInterface)context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restyling runs only once the view is built and the orientation really changed; then
        // margins, backgrounds, container height and fixed button widths are applied again.
        if (mRadioButton1 != null && mOrientation != newConfig.orientation) {
            initHeaderViewMargin();
            ResourceManager.getInstance().setBtnTabBgLeft(mRadioButton1);
            setRadioButtonWidth(mRadioButton1);
            ResourceManager.getInstance().setRadioButtonContainerHeight(mRadioGroup);
            switch (ranklistType) {
                case RANKLIST_TYPE_SR:
                case RANKLIST_TYPE_SGR: {
                    ResourceManager.getInstance().setBtnTabBgCenter(mRadioButton2);
                    ResourceManager.getInstance().setBtnTabBgCenter(mRadioButton3);
                    ResourceManager.getInstance().setBtnTabBgRight(mRadioButton4);
                    setRadioButtonWidth(mRadioButton2);
                    setRadioButtonWidth(mRadioButton3);
                    setRadioButtonWidth(mRadioButton4);
                    break;
                }
                case RANKLIST_TYPE_GR: {
                    ResourceManager.getInstance().setBtnTabBgRight(mRadioButton2);
                    setRadioButtonWidth(mRadioButton2);
                    break;
                }
            }
            mOrientation = newConfig.orientation;
        }
    }

    /**
     * Sets the view's width to the demen_70 size, read from the resources of the HiAppStore.mApp
     * application object.
     */
    public void setRadioButtonWidth(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = HiAppStore.mApp.getResources().getDimensionPixelOffset(R.dimen.demen_70);
        view.setLayoutParams(layoutParams);
    }
}
