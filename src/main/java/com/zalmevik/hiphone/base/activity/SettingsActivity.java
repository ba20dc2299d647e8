/*
 * Builds the settings screen: switches bound to stored preferences, links to other screens, and a
 * hidden preview entry opened by rapid taps on the top bar. onCreate picks the colour or ink
 * layout and sets the title. When the launchFromSettings extra is set, onCreate also reports an
 * app start, then shows the network notice dialog or requests the storage and phone state
 * permissions. Listeners are attached before the stored values are applied to the switches, and
 * each row handler flips a switch, so both paths save through onCheckedChanged. A granted
 * permission result runs application init. A refusal either asks again or clears the app's user
 * data.
 */
package com.zalmevik.hiphone.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.cde.store.HiAppStore;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.logreport.BusinessLogReport;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.SettingUtils;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.HmctSwitch;
import com.zalmevik.hiphone.base.view.LinearLayoutBottomLine;
import com.zalmevik.hiphone.base.view.NetNoticeDialog;
import com.zalmevik.hiphone.base.view.SplitSpaceView;
import com.zalmevik.hitv.logging.HiLog;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
    private HmctSwitch   noPictureModeCsb, autoUpdateOnlyWifiCsb, autoDeleteApkCsb, notifySoftUpdateCsb,
            notifyGameAppCsb, autoInstallApk;
    private NetNoticeDialog netNoticeDialog;
    /**
     * Shared by requestPermission and onRequestPermissionsResult; results that carry any other
     * code are only passed to the superclass.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    private TextView      checkUpdateNewTv0, checkUpdateNewTv1; // 检查更新列表new标识
    /**
     * Time of the previous top bar tap; starts at 0, so the first tap always counts as slow and
     * resets the counter.
     */
    private long mLastClickTime = 0;
    /**
     * Number of quick taps in a row since the last slow one; read and written only by showPreview.
     */
    private int mClickCount; // 点击的次数
    private TextView tvTitle;
    private TextView mTextViewMobile, mTextViewInstall, mTextViewSystem;
    private SplitSpaceView mSplitSpaceViewMobile, mSplitSpaceViewIntsall, mSplitSpaceViewSystem;

    ImageView mColorBackIv;
    Toolbar mToolBar;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Set each time a permission request is sent from this screen; its onResult runs only after
     * the grant check passes, and here it only logs.
     */
    private StartPageBaseActivity.PermissionResultListener mPmListener;
    private View auto_install_view_1;
    /**
     * Both auto install views are shown only when HiAppBaseStore.IS_SHOW_PERMISION is set.
     */
    private LinearLayoutBottomLine auto_install_view_2;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The colour layout provides a back icon, a toolbar and a collapsing title; the ink layout
        // provides a plain title view. In either layout the top bar forwards taps to showPreview.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.activity_settings_color);
            mColorBackIv = findViewById(R.id.iv_color_back);
            mToolBar = findViewById(R.id.toobar);
            mColorBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppExitManager.getInstance().finishActivity(SettingsActivity.this);
                }
            });
            mCollapsingToolbarLayout = findViewById(R.id.coll_toolbar_layout);
            mToolBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPreview(view);
                }
            });
        } else {
            setContentView(R.layout.activity_settings);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            findViewById(R.id.top_bar_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPreview(view);
                }
            });
        }

        // These lookups run for either layout, so both layouts must define every id used from here
        // on.
        noPictureModeCsb = (HmctSwitch) findViewById(R.id.cb_no_pic);
        autoUpdateOnlyWifiCsb = (HmctSwitch) findViewById(R.id.cb_auto_update_only_wifi);
        autoDeleteApkCsb = (HmctSwitch) findViewById(R.id.cb_auto_delete_apk);
        notifySoftUpdateCsb = (HmctSwitch) findViewById(R.id.cb_notify_soft_update);
        notifyGameAppCsb = (HmctSwitch) findViewById(R.id.cb_notify_game_app);
        autoInstallApk = (HmctSwitch) findViewById(R.id.cb_auto_install_apk);

        checkUpdateNewTv0 = (TextView) findViewById(R.id.settings_new_tv_0);
        checkUpdateNewTv1 = (TextView) findViewById(R.id.settings_new_tv_1);
        auto_install_view_1 = findViewById(R.id.auto_install_view_1);
        auto_install_view_2 = (LinearLayoutBottomLine) findViewById(R.id.auto_install_view_2);
        
        mTextViewMobile = (TextView) findViewById(R.id.textView1);
        mTextViewInstall = (TextView) findViewById(R.id.textView8);
        mTextViewSystem = (TextView) findViewById(R.id.textView13);
        
        mSplitSpaceViewMobile = (SplitSpaceView) findViewById(R.id.ssv_mobile);
        mSplitSpaceViewIntsall = (SplitSpaceView) findViewById(R.id.ssv_install);
        mSplitSpaceViewSystem = (SplitSpaceView) findViewById(R.id.ssv_system);
        ResourceManager.getInstance().setTextViewParentAlign(mTextViewMobile);
        ResourceManager.getInstance().setTextViewParentAlign(mTextViewInstall);
        ResourceManager.getInstance().setTextViewParentAlign(mTextViewSystem);
        
        ResourceManager.getInstance().setViewStyleHeight(mSplitSpaceViewMobile);
        ResourceManager.getInstance().setViewStyleHeight(mSplitSpaceViewIntsall);
        ResourceManager.getInstance().setViewStyleHeight(mSplitSpaceViewSystem);

        // A missing intent or a missing extra is treated as an ordinary open from inside the app.
        boolean isLaunchFromSettings = false;
        if(getIntent() != null){
            isLaunchFromSettings = getIntent().getBooleanExtra("launchFromSettings", false);
        }
        if (isLaunchFromSettings) {
            BusinessLogReport.reportAppStart();
            if(ResourceManager.getInstance().isNotInkScreen()){
                // When opened with this extra, the title shows the application name instead of the
                // settings title.
                mCollapsingToolbarLayout.setTitle(getResources().getString(HiAppBaseStore.getApplication().AppNameRes));
            }else {
                tvTitle.setText(HiAppBaseStore.getApplication().AppNameRes);
            }
            // The notice comes before the permissions. The request runs here only when no notice
            // is needed; otherwise it runs from the notice's accept button in showNetNoticeDlg.
            if (SettingUtils.isNeedShowNetNotice(this, true)) {
                //网络使用声明弹出框
                showNetNoticeDlg(true);
            } else {
                //运行时权限申请
                if (havePermission()) {
                    HiLog.d("havePermission");
                } else {
                    requestPermission();
                    mPmListener = new StartPageBaseActivity.PermissionResultListener() {
                        @Override
                        public void onResult() {
                            HiLog.d("mPmListener onResult");
                        }
                    };
                }
            }
        }else {
            if(ResourceManager.getInstance().isNotInkScreen()){
                mCollapsingToolbarLayout.setTitle(getApplicationContext().getResources().getString(R.string.settings_title));
            }else {
                tvTitle.setText(getApplicationContext().getResources().getString(R.string.settings_title));
            }
        }

        // Listeners are attached before the stored values are applied below, so any change event
        // raised by those setChecked calls reaches onCheckedChanged and stores the value it was
        // just given.
        noPictureModeCsb.setOnCheckedChangeListener(this);
        autoUpdateOnlyWifiCsb.setOnCheckedChangeListener(this);
        autoDeleteApkCsb.setOnCheckedChangeListener(this);
        notifySoftUpdateCsb.setOnCheckedChangeListener(this);
        notifyGameAppCsb.setOnCheckedChangeListener(this);
        autoInstallApk.setOnCheckedChangeListener(this);

        noPictureModeCsb.setChecked(SettingUtils.isNoPictureMode(this, false));
        autoUpdateOnlyWifiCsb.setChecked(SettingUtils.isAutoUpdateOnlyWifi(this, false));
        autoDeleteApkCsb.setChecked(SettingUtils.isAutoDeleteApk(this, true));
        notifySoftUpdateCsb.setChecked(SettingUtils.isNotifySoftUpdate(this, true));
        notifyGameAppCsb.setChecked(SettingUtils.isNotifyGameApp(this, true));
        // The auto install row appears only when IS_SHOW_PERMISION is set, and its first view is
        // hidden on colour screens and shown on ink ones. The switch is on only when the stored
        // value is 0; any other stored value shows it off.
        if (HiAppBaseStore.IS_SHOW_PERMISION) {
            if(ResourceManager.getInstance().isNotInkScreen()){
                auto_install_view_1.setVisibility(View.GONE);
            }else {
                auto_install_view_1.setVisibility(View.VISIBLE);
            }
            auto_install_view_2.setVisibility(View.VISIBLE);
            autoInstallApk.setChecked(SettingUtils.getAutoInstallApk(this) == 0);
        }

        // 是否显示检查更新列表new标识
        if (HiAppBaseStore.isHaveUpdate) {
            checkUpdateNewTv0.setVisibility(View.VISIBLE);
            checkUpdateNewTv1.setVisibility(View.VISIBLE);
        } else {
            checkUpdateNewTv0.setVisibility(View.GONE);
            checkUpdateNewTv1.setVisibility(View.GONE);
        }
        // 设置right 选中图标皮肤
        ResourceManager.getInstance().setArrowRightNormal((AppCompatImageView)findViewById(R.id.settings_new_ivv_1));
        ResourceManager.getInstance().setArrowRightNormal((AppCompatImageView)findViewById(R.id.settings_new_ivv_2));
        ResourceManager.getInstance().setArrowRightNormal((AppCompatImageView)findViewById(R.id.settings_new_ivv_3));

        // Only the 202N ink device gets a white bottom view; every other device keeps the layout's
        // own colour.
        if(HiAppBaseStore.isInk202N){
            findViewById(R.id.bottom_view).setBackgroundColor(Color.WHITE);
        }
    }

    public void goBack(View view){
        AppExitManager.getInstance().finishActivity(this);
    }

    public void checkUpdate(View view){
        //启动检查更新动作
        UtilTools.checkUpdateByMenu(this);
    }

    public void showAbout(View view){
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * Opens AppNoticeActivity with KEY_START false, a page address and a title string; the
     * activity is started with the new task flag.
     */
    public void showUser(View view){
        Intent intent = new Intent(this, AppNoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_START", false);
        intent.putExtra("appurl", "https://help.example/vodapptv/spa/howhelp?hideHeader=1&id=244#244");
        intent.putExtra("app_url_name", getResources().getString(R.string.user_dis));
        startActivity(intent);
    }

    /**
     * Same as showUser, but with the safety page address and the safe_dis title.
     */
    public void showSafe(View view){
        Intent intent = new Intent(this, AppNoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_START", false);
        intent.putExtra("appurl", "https://help.example/vodapptv/spa/howhelp?hideHeader=1&id=260#260");
        intent.putExtra("app_url_name", getResources().getString(R.string.safe_dis));
        startActivity(intent);
    }
    
    public void showOrderDownload(View view) {
        startActivity(new Intent(this, OrderDownPrefsActivity.class));
    }

    @Override
    public void reloadData(View view) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // Each switch id maps to one stored setting; a switch with any other id is ignored.
        int id = buttonView.getId();
        if(id == R.id.cb_no_pic){
            SettingUtils.setNoPictureMode(this, isChecked);
        }else if(id == R.id.cb_auto_update_only_wifi){
            SettingUtils.setAutoUpdateOnlyWifi(this, isChecked);
        }else if(id == R.id.cb_auto_delete_apk){
            SettingUtils.setAutoDeleteApk(this, isChecked);
        }else if(id == R.id.cb_notify_soft_update){
            SettingUtils.setNotifySoftUpdate(this, isChecked);
        }else if(id == R.id.cb_notify_game_app){
            SettingUtils.setNotifyGameApp(this, isChecked);
        } else if (id == R.id.cb_auto_install_apk) {
            // Auto install is stored as an int, 0 when on and -1 when off, matching the == 0 test
            // onCreate uses to read it back. For example, turning the switch off stores -1 and
            // reports false with the value 2.
            int autoInstall = 0;
            if (isChecked) {
                autoInstall = 0 ;
            } else {
                autoInstall = -1 ;
            }
            SettingUtils.setAutoInstallApk(this, autoInstall);
            BusinessLogReport.reportAutoInstallClick((autoInstall == 0 ? true : false), 2); // 安装控制列表开关上报

        }
    }

    /**
     * Row click handlers only flip their switch; the flip then reaches onCheckedChanged, which
     * stores it.
     */
    public void showIcon(View view){
        noPictureModeCsb.setChecked(!noPictureModeCsb.isChecked());
    }

    public void updatePackage(View view){
        autoUpdateOnlyWifiCsb.setChecked(!autoUpdateOnlyWifiCsb.isChecked());
    }

    /**
     * 开启预览功能
     *
     * @param view
     */
    private void showPreview(View view) {
        // Taps less than 500 ms apart raise mClickCount, and any slower tap resets it to 0. The
        // preview opens when the count becomes 8, which takes nine quick taps: taps at 0, 300, 600
        // and so on to 2400 ms give counts 1 to 8 on taps two to nine. Further quick taps push the
        // count past 8 without opening the preview again until a slow tap resets it.
        long clickTime = System.currentTimeMillis();
        if ((clickTime - mLastClickTime) < 500) {
            mClickCount++;
            if (mClickCount == 8) {
                Intent previewIntent = new Intent();
                previewIntent.setClass(this, MainPageActivity.class);
                previewIntent.putExtra(MainPageActivity.KEY_ACTION, MainPageActivity.IS_PREVIEW_ACTION);
                startActivity(previewIntent);
            }
        } else {
            mClickCount = 0;
        }
        mLastClickTime = clickTime;
    }

    public void deletePackage(View view){
        autoDeleteApkCsb.setChecked(!autoDeleteApkCsb.isChecked());
    }

    public void autoInstallPackage(View view) {
        autoInstallApk.setChecked(!autoInstallApk.isChecked());
    }

    public void notifySoftUpdate(View view){
        notifySoftUpdateCsb.setChecked(!notifySoftUpdateCsb.isChecked());
    }

    public void notifyGameApp(View view){
        notifyGameAppCsb.setChecked(!notifyGameAppCsb.isChecked());
    }

    private void showNetNoticeDlg(boolean showNotice){
        // isSafe stays false while the notice is up. Only the accept button sets it back to true;
        // the decline button finishes this screen instead.
        HiAppStore.isSafe = false;
        // The dialog and both its listeners are built on the first call and reused on later calls.
        if(netNoticeDialog == null){
            netNoticeDialog = new NetNoticeDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    netNoticeDialog.dismiss();
                    HiAppStore.isSafe = true;
                    //运行时权限申请
                    if (havePermission()) {
                        HiLog.d("havePermission");
                    } else {
                        requestPermission();
                        mPmListener = new StartPageBaseActivity.PermissionResultListener() {
                            @Override
                            public void onResult() {
                                HiLog.d("mPmListener onResult");
                            }
                        };
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    netNoticeDialog.dismiss();
                    AppExitManager.getInstance().finishActivity(SettingsActivity.this);
                }
            });
        }
        // Skipping show while the dialog is already added keeps a second call from attaching it
        // twice.
        if(!netNoticeDialog.isAdded()){
            netNoticeDialog.show(this);
        }
    }
    
    //运行时权限检查
    private boolean havePermission() {
        // Both permissions must be granted. If either is missing the method returns false, and the
        // caller then requests both at once.
        int perSD = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int perPhoneState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        return perSD == PackageManager.PERMISSION_GRANTED && perPhoneState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Accepts one granted entry or two granted entries. Any other result goes to the
            // denied path, such as one denial among two or an empty array from an interrupted
            // request.
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    || (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                //初始化
                HiAppBaseStore.getApplication().init();
                // Null when no request was sent from this screen since it was created.
                if (mPmListener != null) {
                    mPmListener.onResult();
                }
            } else {
                permissionDeniedResult(requestCode);
            }
        }
        // Runs for every request code, after this screen's own handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 请求申请的权限被拒绝的处理
     */
    @SuppressLint("NewApi")
    private void permissionDeniedResult(int requestCode) {
        // Asks again only when the system would show a rationale for both permissions. Otherwise,
        // for example after a permanent denial of either one, it clears the app's user data.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            //提示请求权限
            requestPermission();
        } else {
            // clearApplicationUserData is absent on older platforms. NoSuchMethodError is an Error
            // rather than an Exception, so it needs its own catch; either failure is only logged.
            try {
                //清除应用数据
                ((ActivityManager)getSystemService("activity")).clearApplicationUserData();
            } catch (Exception e) {
                HiLog.d("permissionDeniedResult:"+e.getMessage());
            } catch (NoSuchMethodError e){
                HiLog.d("permissionDeniedResult:"+e.getMessage());
            }
        }
    }
    
    private interface PermissionResultListener {
        void onResult();
    }
}
