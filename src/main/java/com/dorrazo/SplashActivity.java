package com.dorrazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.NetworkUtils;

/**
 * Entry screen: asks the age question, then opens the web results or the search form.
 */
public class SplashActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Lifting the thread policy lets the YES handler call NetworkUtils.checkUrl on the main
		// thread without a StrictMode violation.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
	    super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.start);

	    runOnUiThread(new Runnable() {
	      public void run()
	      {
	        // Not cancelable, so the user must answer before anything else happens.
	        new AlertDialog.Builder(SplashActivity.this)
	          .setMessage(SplashActivity.this.getResources().getString(R.string.question_of_age))
	          .setCancelable(false)
	          .setNegativeButton("NO",
	            new DialogInterface.OnClickListener()
	            {
	              public void onClick(DialogInterface dialog, int id)
	              {
	                // NO ends the whole process.
	                if (!SplashActivity.this.isFinishing())
	                  System.exit(0);
	              }
	            })
	              .setPositiveButton("YES",
	            new DialogInterface.OnClickListener()
	            {
	              public void onClick(DialogInterface dialog, int id)
	              {
	                try {
	                    // An IOException here sends the user to the search form instead of the web
	                    // results.
	                    NetworkUtils.checkUrl(SplashActivity.this.getResources().getString(R.string.app_url));
	                	
	                  if (!SplashActivity.this.isFinishing()) {
	                    Intent intent = new Intent(SplashActivity.this, ResultActivity.class);
	                    SplashActivity.this.startActivity(intent);
	                  }
	                } catch (IOException e) {
	                  if (!SplashActivity.this.isFinishing()) {
	                    Intent intent = new Intent(SplashActivity.this, SearchActivity.class);
	                    SplashActivity.this.startActivity(intent);
	                  }
	                }

	                // Finishing the splash keeps back from returning to the age question.
	                if (!SplashActivity.this.isFinishing())
	                  SplashActivity.this.finish();
	              }
	            })
	          .create().show();
	      }
	    });
	  }
}
