/*
 * Startup screen that asks an age question before anything else. A dialog that cannot be cancelled
 * offers only two buttons: NO ends the process, and YES starts a background check of the app URL.
 * If the check succeeds the app goes to ResultActivity, and if it throws IOException it goes to
 * SearchActivity. Either way the splash finishes so it is not left on the back stack.
 */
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

public class SplashActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Lifting the thread policy keeps StrictMode from flagging disk or network use on the
		// main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// permitAll removes every thread-policy check, not only the disk and network ones.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
	    super.onCreate(savedInstanceState);
	    
		// setContentView runs after the thread policy is relaxed and after super.onCreate.
		setContentView(R.layout.start);

	    // Called from onCreate, which already runs on the main thread, so the dialog is built at
	    // once.
	    runOnUiThread(new Runnable() {
	      public void run()
	      {
	        // setCancelable(false) means Back or an outside tap cannot dismiss the dialog; the
	        // user must press YES or NO.
	        new AlertDialog.Builder(SplashActivity.this)
	          .setMessage(SplashActivity.this.getResources().getString(R.string.question_of_age))
	          .setCancelable(false)
	          .setNegativeButton("NO",
	            new DialogInterface.OnClickListener()
	            {
	              public void onClick(DialogInterface dialog, int id)
	              {
	                // NO ends the process unless the activity is already finishing.
	                if (!SplashActivity.this.isFinishing())
	                  System.exit(0);
	              }
	            })
	              .setPositiveButton("YES",
	            new DialogInterface.OnClickListener()
	            {
	              public void onClick(DialogInterface dialog, int id)
	              {
	                // The site check runs on its own thread, so a slow site can't freeze the screen;
	                // its answer comes back to the main thread.
	                final String url = SplashActivity.this.getResources().getString(R.string.app_url);
	                new Thread(new Runnable() {
	                  public void run()
	                  {
	                    Class<?> next;
	                    try {
	                        // Success of checkUrl picks ResultActivity; an IOException picks
	                        // SearchActivity instead.
	                        NetworkUtils.checkUrl(url);
	                        next = ResultActivity.class;
	                    } catch (IOException e) {
	                        next = SearchActivity.class;
	                    }
	                    // A final copy is needed because the inner Runnable may only capture final
	                    // locals.
	                    final Class<?> screen = next;
	                    runOnUiThread(new Runnable() {
	                      public void run()
	                      {
	                        // The user may have left while the check ran, so nothing is started
	                        // for a finishing activity.
	                        if (!SplashActivity.this.isFinishing()) {
	                          Intent intent = new Intent(SplashActivity.this, screen);
	                          SplashActivity.this.startActivity(intent);
	                        }

	                        // Finishing the splash keeps Back from returning to the age question.
	                        if (!SplashActivity.this.isFinishing())
	                          SplashActivity.this.finish();
	                      }
	                    });
	                  }
	                }).start();
	              }
	            })
	          .create().show();
	      }
	    });
	  }
}
