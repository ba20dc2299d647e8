// Stand-in for the cloud SDK's account page (com.zalmevik.hitv.hicloud.account.customer.SelfServiceAccount). It shows
// the signed-in customer and logs out through the stand-in AccountApplication, announcing it the way the account SDK
// does (broadcast com.zalmevik.hitv.hicloud.account.LOGOUT).
package com.zalmevik.hitv.hicloud.account.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;

/**
 * Shows the signed-in login name, or an empty line with no customer; the button clears sign-on,
 * broadcasts only to this app's package, then closes.
 */
public class SelfServiceAccount extends Activity {

	public static final String ACTION_LOGOUT = "com.zalmevik.hitv.hicloud.account.LOGOUT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		CustomerInfo customer = AccountApplication.getCustomer();
		name.setText(customer != null ? customer.getLoginName() : "");
		Button logout = new Button(this);
		logout.setText("退出登录");
		layout.addView(name);
		layout.addView(logout);
		setContentView(layout);

		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountApplication.getInstance(SelfServiceAccount.this, null, null, null, null).exit();
				Intent intent = new Intent(ACTION_LOGOUT);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				finish();
			}
		});
	}
}
