/*
 * Game ranking screen that hosts one FragmentSort in root_continer, with a back button and a
 * search button that opens AppSearchActivity. A connectivity receiver, registered in onStart and
 * unregistered in onStop, tells the fragment to reload when a network is available and to show its
 * no-network state otherwise. The retry hook reloadData calls the same reloadNet.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.activity.fragment.FragmentSort;
import com.zalmevik.hiphone.base.listener.FragmentScrollInterface;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.FrameLayoutBottomLine;
import com.zalmevik.hitv.logging.HiLog;

public class GameRankingListActivity extends BaseActivity implements View.OnClickListener, FragmentScrollInterface {
    private NetStatusReveiver netStatusReveiver;
    private FragmentSort mFragmentSort;
    private FrameLayout flSearch;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_ranking_list);

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.game_ranking_list));
        findViewById(R.id.actionbar_left).setOnClickListener(this);
        flSearch = (FrameLayoutBottomLine) findViewById(R.id.app_detail_top_bar_btn_search);
        flSearch.setVisibility(View.VISIBLE);
        flSearch.setOnClickListener(this);

        // After recreation, the fragment manager has already restored the fragment, so it is
        // reused instead of adding a second one on top. Both paths ask it to refresh.
        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.root_continer) instanceof FragmentSort) {
            mFragmentSort = (FragmentSort) getSupportFragmentManager().findFragmentById(R.id.root_continer);
            mFragmentSort.refreshData();
        } else {
            mFragmentSort = FragmentSort.newGameRanklist();
            mFragmentSort.refreshData();
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of this transaction being lost on a later restore.
            getSupportFragmentManager().beginTransaction().add(R.id.root_continer, mFragmentSort).commitAllowingStateLoss();
        }
    }

    @Override
    public void reloadData(View reloadButton) {
        // Guards against a retry before the fragment is set; onCreate sets it in both branches.
        if (mFragmentSort != null) {
            mFragmentSort.reloadNet();
        }
    }

    @Override
    public void autoShowOrHideHeader(boolean isShow) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_left) {
            AppExitManager.getInstance().finishActivity(this);
        } else if (view.getId() == R.id.app_detail_top_bar_btn_search) {
            startActivity(new Intent(this, AppSearchActivity.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairing registration with onStart and onStop keeps the receiver active only while the
        // screen is visible. Each onStart creates a new receiver instance.
        registerNetReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterNetReceiver();
    }

    private void registerNetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netStatusReveiver = new NetStatusReveiver();
        registerReceiver(netStatusReveiver, intentFilter);
    }

    private void unRegisterNetReceiver() {
        // Null only if onStop runs with no earlier registration in onStart.
        if (netStatusReveiver != null) {
            unregisterReceiver(netStatusReveiver);
        }
    }

    private class NetStatusReveiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the application-wide network state instead of the broadcast's extras, so any
            // connectivity broadcast leads to either reloadNet or notHaveNet.
            if (UtilTools.isNetWorkAvailable(getApplicationContext())) {
                HiLog.d("NetStatusReveiver isNetWorkAvailable");
                if (mFragmentSort != null) {
                    mFragmentSort.reloadNet();
                }
            } else {
                HiLog.d("NetStatusReveiver isNetWorkNotVailable");
                if (mFragmentSort != null) {
                    mFragmentSort.notHaveNet();
                }
            }
        }
    }

}
