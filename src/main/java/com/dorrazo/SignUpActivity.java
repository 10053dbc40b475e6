/*
 * Registration screen that gates entry on age only. A date picker stores the chosen birthday in
 * the year, month and day fields and shows it as day/month/year with a one-based month. Pressing
 * the registration button compares that date against a cutoff 18 years before now. A later
 * birthday shows a dialog, and anything else opens ResultActivity.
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

public class SignUpActivity extends BaseActivity {

	TextView birthdayView;
	
	/**
	 * Zero-based month, as DatePickerDialog and Calendar use, so the picker starts at 1 February
	 * 1980.
	 */
	int year = 1980, month = 1, day = 1;
	
	/**
	 * The picked date overwrites the fields, so the next picker opening and the age check both use
	 * it.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			SignUpActivity.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;	
			// the picker reports months from 0, the label shows them from 1
			birthdayView.setText(String.valueOf(day)+"/"+String.valueOf(month + 1)+"/"+String.valueOf(year));
		}
	};
	
	/**
	 * Handles only the birthday label and the registration button; other ids are ignored.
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
			case R.id.btRegistration:
				Calendar birthday = Calendar.getInstance();
				Calendar eighteenYearsAgo = Calendar.getInstance();
				
				// Calendar.set takes the stored zero-based month directly; hours and minutes keep
				// the current time.
				birthday.set(year, month, day);
				eighteenYearsAgo.add(Calendar.YEAR, -18);
	     		        
				// compareTo > 0 means the birthday is after the date 18 years ago, i.e. the user
				// is not yet 18, so registration is refused with an OK-only dialog.
				if(birthday.compareTo(eighteenYearsAgo) > 0)	{
					dialog = new AlertDialog.Builder(SignUpActivity.this);
					dialog.setMessage(getResources().getString(R.string.lower_birthday_message));
					dialog.setNegativeButton(android.R.string.ok, null);
					dialog.create().show();
					break;
				}
				else
				{					
					intent = new Intent(SignUpActivity.this, ResultActivity.class);
					startActivity(intent);
				}
				break;		
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		
		birthdayView = this.findViewById(R.id.tvBirthday);
		// The two gender spinners start at positions 0 and 1.
		Spinner spGenderYou = findViewById(R.id.spGenderYou);
		spGenderYou.setSelection(0);	
		Spinner spGenderSeek = findViewById(R.id.spGenderSeek);
		spGenderSeek.setSelection(1);		
	}
}
