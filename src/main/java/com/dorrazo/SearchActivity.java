/*
 * Search form screen: the user picks a birthday and gender options, then searches, registers or
 * signs in. The date picker's listener writes the chosen date into the year, month and day fields
 * and into the label. The search button uses those fields for an 18-year age check; failing it
 * shows a dialog, passing it opens ResultActivity. The sign-up and sign-in buttons open their own
 * activities with no checks.
 */
package com.dorrazo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import unnamed.BaseActivity;

public class SearchActivity extends BaseActivity {
	
	TextView birthdayView;
	
	/**
	 * The month is zero-based, as in DatePickerDialog and Calendar, so the defaults open the
	 * picker at 1 February 1980.
	 */
	int year = 1980, month = 1, day = 1;
	
	/**
	 * Storing the chosen date in the fields makes the picker reopen at the last choice and makes
	 * the age check use it.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			SearchActivity.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;
			
			// the picker reports months from 0, the label shows them from 1
			birthdayView.setText(String.valueOf(day)+"/"+String.valueOf(month + 1)+"/"+String.valueOf(year));
		}
	};
	
	/**
	 * Dispatches on the clicked view's id; clicks on views with other ids do nothing.
	 */
	public void onClick(View v)
	{
		Intent intent;
		AlertDialog.Builder dialog;
		
		switch(v.getId())
		{
			case R.id.tvBirthday:
				new DatePickerDialog(this, dateListener,  year, month, day).show();
				break;
			case R.id.btSearch:
				Calendar birthday = Calendar.getInstance();
				Calendar eighteenYearsAgo = Calendar.getInstance();
				
				// Calendar.set also takes a zero-based month, so the stored picker value is passed
				// through unchanged; the time of day stays at the current time.
				birthday.set(year, month, day);
				eighteenYearsAgo.add(Calendar.YEAR, -18);
	     		        
				// A birthday later than the cutoff means the user is under 18. For example, a
				// birthday 17 years ago falls after the cutoff and shows the dialog, while one 30
				// years ago opens ResultActivity.
				if(birthday.compareTo(eighteenYearsAgo) > 0)	{
					dialog = new AlertDialog.Builder(SearchActivity.this);
					dialog.setMessage(getResources().getString(R.string.lower_birthday_message));
					dialog.setNegativeButton(android.R.string.cancel, null);
					dialog.create().show();
					break;
				}
				else
				{
					intent = new Intent(SearchActivity.this, ResultActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btSignUp:
				intent = new Intent(this, SignUpActivity.class);
				startActivity(intent);
				break;
			case R.id.btSignIn:
				intent = new Intent(this, SignInActivity.class);
				startActivity(intent);
				break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		birthdayView = this.findViewById(R.id.tvBirthday);
		// Sets the starting choices of the two gender spinners to positions 0 and 1.
		Spinner spGenderYou = findViewById(R.id.spGenderYou);
		spGenderYou.setSelection(0);	
		Spinner spGenderSeek = findViewById(R.id.spGenderSeek);
		spGenderSeek.setSelection(1);		
	}

}
