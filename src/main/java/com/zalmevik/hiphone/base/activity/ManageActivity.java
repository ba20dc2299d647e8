/*
 * Hosts a single app-management fragment (update, uninstall, recovery or download) picked by an
 * integer type from the intent. onCreate sets the matching title, adds the fragment under a tag
 * built from the type, or reuses one the fragment manager already holds under that tag. Touch
 * events are forwarded to the hosted fragment. Exceptions from onResume and touch dispatch are
 * caught so they do not propagate.
 */
package com.zalmevik.hiphone.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.cde.store.util.CDEConst;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.BaseFragment;
import com.zalmevik.hiphone.base.activity.fragment.FragmentManageAppRecovery;
import com.zalmevik.hiphone.base.activity.fragment.FragmentManageDownload;
import com.zalmevik.hiphone.base.activity.fragment.FragmentManageUninstall;
import com.zalmevik.hiphone.base.activity.fragment.FragmentManageUpdate;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.view.TitleView;

import java.lang.reflect.Field;

/**
 * Hosts one management fragment chosen by the KEY_TYPE extra (the AppManager extra of the store's
 * entry links and broadcasts): update, uninstall, recovery or download.
 */
public class ManageActivity extends BaseActivity implements FragmentManageUpdate.FragmentManageUpdateInterface,
        FragmentManageUninstall.FragmentManageUninstallInterface, FragmentManageDownload.FragmentManageDownloadInterface, FragmentManageAppRecovery.FragmentManageRecoveryInterface{
    private TitleView mTitleView;
    private TextView textTitle;
    private TextView text;
    private BaseFragment mBaseFragment;

    public static final String KEY_TYPE = "KEY_TYPE";

    /**
     * Selected fragment type, one of the POSITION_INDEX values. Any other value is treated as
     * update.
     */
    private int mType = 0;
    @Override
    public void reloadData(View v) {

    }

    @Override
    protected void onResume() {
        // If super.onResume throws, callUpActivity marks the super call as made before the method
        // returns.
        try {
            super.onResume();
        } catch (Exception e) {
            callUpActivity() ;
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);
        mTitleView = (TitleView) findViewById(R.id.top_bar_layout);
        text= (TextView) findViewById(R.id.about_text);
        textTitle = (TextView) findViewById(R.id.tv_title);
        mType = getIntent().getIntExtra(KEY_TYPE, 0);
        // The APPMANAGER extra wins when present, and KEY_TYPE is only its default. For example an
        // intent with just KEY_TYPE=2 yields 2.
        mType = getIntent().getIntExtra(CDEConst.APPMANAGER, mType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        final Fragment fragment;
        switch (mType) {
            // Unknown types share the update branch. Type 7 shows the update fragment but is still
            // tagged "KEY_TYPE7", so tags follow the raw number.
            case POSITION_INDEX_UPDATE:
            default:
                if (HiAppBaseStore.getApplication().isStore()) {
                    textTitle.setText(R.string.manage_topbtn_update_noupdate);
                } else {
                    textTitle.setText(R.string.manage_topbtn_game_update_noupdate);
                }

                if (ResourceManager.getInstance().isNotInkScreen()) {
                    mTitleView.setVisibility(View.GONE);
                }
                mBaseFragment = new FragmentManageUpdate();
                break;
            case POSITION_INDEX_UNINSTALL:
                textTitle.setText(R.string.manage_topbtn_uninstall);
                // Uninstall hides the title bar on every screen kind; the other branches hide it
                // only on non-ink screens.
                mTitleView.setVisibility(View.GONE);
                mBaseFragment = new FragmentManageUninstall();
                break;
            case POSITION_INDEX_RECOVERY:
                textTitle.setText(R.string.manage_topbtn_recovery);
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    mTitleView.setVisibility(View.GONE);
                }
                mBaseFragment = new FragmentManageAppRecovery();
                break;
            case POSITION_INDEX_DOWNLOAD:
                textTitle.setText(R.string.manage_topbtn_download);
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    mTitleView.setVisibility(View.GONE);
                }
                mBaseFragment = new FragmentManageDownload();
                break;
        }
        // After recreation the fragment manager already holds the fragment under this tag. It is
        // shown and kept, and the instance built in the switch is discarded, which avoids adding a
        // duplicate.
        fragment = fragmentManager.findFragmentByTag(KEY_TYPE + mType);
        if (null != fragment) {
            // commitAllowingStateLoss does not throw if the activity's state was already saved, at
            // the cost of losing the transaction on restore.
            transaction.show(fragment).commitAllowingStateLoss();
            mBaseFragment = (BaseFragment) fragment;
        } else {
            transaction.add(R.id.container, mBaseFragment, KEY_TYPE + mType).commitAllowingStateLoss();

        }
    }

    /**
     * These values are the case labels above and must match the numbers callers put in KEY_TYPE or
     * APPMANAGER.
     */
    public static final int POSITION_INDEX_UPDATE = 0;
    public static final int POSITION_INDEX_UNINSTALL = 1;
    public static final int POSITION_INDEX_RECOVERY = 2;
    public static final int POSITION_INDEX_DOWNLOAD = 3;

    @Override
    public void autoShowAndHideHeaderFragmentManageUpdateInterface(boolean isShow) {

    }

    @Override
    public void autoShowAndHideHeaderFragmentManageUninstallInterface(boolean isShow) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Activity.dispatchTouchEvent falls back to onTouchEvent when no view consumes the event,
        // so the fragment can receive the same event from both overrides.
        if(null != mBaseFragment) {
            mBaseFragment.onTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if(null != mBaseFragment) {
                mBaseFragment.onTouch(ev);
            }
            // On an exception the event is reported as not consumed.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false ;
        }

    }

    @Override
    public void autoShowAndHideHeaderFragmentManageDownloadInterfaceInterface(boolean isShow) {

    }

    @Override
    public void autoShowAndHideHeaderRecovery(boolean isShow) {

    }

    public void goBack(View v) {
        AppExitManager.getInstance().finishActivity(this);
    }

    // Marks super.onResume() as called so a failed resume does not abort the activity
    private void callUpActivity() {
        try {
            // Sets the framework's private flag that records a super.onResume call, through
            // reflection. If the field does not exist, the exception is only printed.
            Field field = Activity.class.getDeclaredField("mCalled");
            field.setAccessible(true);
            field.setBoolean(this, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
