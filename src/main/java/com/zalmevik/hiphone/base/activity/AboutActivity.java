package com.zalmevik.hiphone.base.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.UtilTools;

/**
 * 关于应用程序
 * 
 */
public class AboutActivity extends BaseActivity {
	private static final String TAG = "AboutActivity";
	private TextView text,textTitle,mTvCopyRight;

	ImageView mColorBackIv;
	CollapsingToolbarLayout mCollapsingToolbarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(ResourceManager.getInstance().isNotInkScreen()){
			setContentView(R.layout.activity_about_color);
			mColorBackIv =  (ImageView) this.findViewById(R.id.iv_color_back);
			mColorBackIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppExitManager.getInstance().finishActivity(AboutActivity.this);
				}
			});
			mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);
			mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.settings_about_app));
		}else{
			setContentView(R.layout.activity_about);
			textTitle = (TextView) this.findViewById(R.id.tv_title);
			textTitle.setText(getResources().getString(R.string.settings_about_app));
		}

		// about_text, textView1, tv_disclaimer, imageView1 and tv_appname are looked up after the
		// branch, so both layouts must contain them.
		text = (TextView) this.findViewById(R.id.about_text);
		mTvCopyRight=(TextView) findViewById(R.id.textView1);
		if(UtilTools.isCtAccount()){
			mTvCopyRight.setText(getString(R.string.about_copyright_jhk));
		}else{
			mTvCopyRight.setText(getString(R.string.about_copyright));
		}
		// The version is read from this app's own PackageInfo; if the lookup fails, the stack
		// trace is printed and about_text keeps whatever text the layout gave it.
		try{
			String pkgName= HiAppBaseStore.mApp.getPackageName();
			String versionName = HiAppBaseStore.mApp.getPackageManager().getPackageInfo(pkgName, 0).versionName;
			text.setText(getString(R.string.versionCode)+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.tv_disclaimer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDisclaimer(v);
			}
		});
		((ImageView)findViewById(R.id.imageView1)).setImageResource(HiAppBaseStore.getApplication().AppIconRes);
		((TextView)findViewById(R.id.tv_appname)).setText(HiAppBaseStore.getApplication().AppNameRes);
	}

	/**
	 * Same close path as the colour back arrow; it takes a View so it has the shape of a click
	 * handler.
	 */
	public void goBack(View view){
		AppExitManager.getInstance().finishActivity(this);
	}

	private void showDisclaimer(View view) {

		Intent intent = new Intent(this, DisclaimerActivity.class);
		startActivity(intent);
	}

	public void reloadData(View view) {
		
	}
}
