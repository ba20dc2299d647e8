// Stand-in for the cloud SDK's login screen (com.zalmevik.hitv.hicloud.account.login.LoginRegisterDialog). It asks for
// an account name, signs that customer in through the stand-in AccountApplication and announces the new customer the
// way the account SDK does (broadcast com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER). Extras AppKey and AppSecret
// are accepted as the real screen takes them; no server checks them.
package com.zalmevik.hitv.hicloud.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalmevik.hitv.hicloud.account.AccountApplication;

public class LoginRegisterDialog extends Activity {

	public static final String ACTION_NEW_CUSTOMER = "com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText name = new EditText(this);
		name.setHint("账号");
		name.setSingleLine(true);
		final EditText password = new EditText(this);
		password.setHint("密码");
		password.setSingleLine(true);
		Button login = new Button(this);
		login.setText("登录");
		layout.addView(name);
		layout.addView(password);
		layout.addView(login);
		setContentView(layout);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginName = name.getText().toString().trim();
				if (TextUtils.isEmpty(loginName)) {
					return;
				}
				AccountApplication.login(loginName);
				Intent intent = new Intent(ACTION_NEW_CUSTOMER);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
