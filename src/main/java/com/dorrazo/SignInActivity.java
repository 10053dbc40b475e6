package com.dorrazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.BaseActivity;

/**
 * Sign-in form: opens ResultActivity, the site, where the accounts live; the app checks no
 * credentials.
 */
public class SignInActivity extends BaseActivity {

	/**
	 * Only btSignIn opens a screen; any other view id falls through the switch and nothing starts.
	 */
	public void onClick(View v)
	{
		Intent intent;
		
		switch(v.getId())
		{
			case R.id.btSignIn:
				intent = new Intent(SignInActivity.this, ResultActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
	}
}
