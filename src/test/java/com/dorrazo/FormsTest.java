/*
 * Drives the search, sign-up and sign-in screens under Robolectric by clicking views, then reading
 * the dialogs and started intents that the shadows record. pickBirthday and refusesUnder18 share
 * one flow: open the birthday picker, set a date, confirm it, then press a form button. Each test
 * reuses one activity across steps, so the order matters: the under-18 refusal runs first, and an
 * adult date is picked before the buttons are checked.
 */
package com.dorrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The search, sign-up and sign-in forms: pick a birthday, press the button, see where it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	/** Taps tvBirthday, picks the date in its picker and checks the label. */
	private static void pickBirthday(Activity form, int year, int month, int day) {
		form.findViewById(R.id.tvBirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.updateDate(year, month, day);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what is queued on the main looper, so the picker's result reaches tvBirthday before
		// the label is read.
		ShadowLooper.idleMainLooper();
		// The picker's month is zero-based and the label's is not, so picking 1990, 2, 15 must
		// show 15/3/1990.
		assertEquals(day + "/" + (month + 1) + "/" + year, ((TextView) form.findViewById(R.id.tvBirthday)).getText().toString());
	}

	/** Picks a birthday 17 years ago, presses button and checks the notice and that nothing opened. */
	private static void refusesUnder18(Activity form, int button) {
		Calendar under18 = Calendar.getInstance();
		// Going back only 17 years keeps the age under 18 on whatever day the test runs.
		under18.add(Calendar.YEAR, -17);
		pickBirthday(form, under18.get(Calendar.YEAR), under18.get(Calendar.MONTH), under18.get(Calendar.DAY_OF_MONTH));
		form.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(form.getString(R.string.lower_birthday_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Null shows that the refusal started no activity.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	private static String opens(Activity form, int button) {
		form.findViewById(button).performClick();
		// getNextStartedActivity takes the intent out of the shadow's queue, so back-to-back calls
		// each see only their own button's result; if nothing was started, the chained call throws
		// and the test fails.
		return shadowOf(form).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void searchForm() {
		SearchActivity form = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(0, ((Spinner) form.findViewById(R.id.spGenderYou)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) form.findViewById(R.id.spGenderSeek)).getSelectedItemPosition());
		form.findViewById(R.id.tvBirthday).performClick();
		DatePicker first = ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).getDatePicker();
		// DatePicker.getMonth is zero-based, so the picker opens on day 1 of month index 1, which
		// is February 1980.
		assertEquals("1/1/1980", first.getDayOfMonth() + "/" + first.getMonth() + "/" + first.getYear());

		refusesUnder18(form, R.id.btSearch);
		pickBirthday(form, 1990, 2, 15);
		assertEquals(ResultActivity.class.getName(), opens(form, R.id.btSearch));
		assertEquals(SignUpActivity.class.getName(), opens(form, R.id.btSignUp));
		assertEquals(SignInActivity.class.getName(), opens(form, R.id.btSignIn));
	}

	@Test
	public void signUpForm() {
		SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		refusesUnder18(form, R.id.btRegistration);
		// Month index 11 with day 31 is the last day of December, so the label must read
		// 31/12/1985.
		pickBirthday(form, 1985, 11, 31);
		assertEquals(ResultActivity.class.getName(), opens(form, R.id.btRegistration));
	}

	@Test
	public void signInForm() {
		SignInActivity form = Robolectric.buildActivity(SignInActivity.class).setup().get();
		assertEquals(ResultActivity.class.getName(), opens(form, R.id.btSignIn));
	}
}
