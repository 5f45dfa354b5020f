/*
 * Tests e-mail login in ZULoginActivity: the birthday-based age check that reveals the form or
 * closes the screen, the required-field errors, failed and successful sign-in with the progress
 * dialog, and password recovery. open builds the activity and reads the two input fields, and
 * click taps a view and idles the main looper. confirmBirthday reopens the activity, feeds a date
 * straight into the fragment's date listener and presses the age check. Accounts are registered in
 * SignInService inside the test, so an unregistered e-mail fails and a registered one succeeds.
 */
package br.com.belvizo.turmadagalinha.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belvizo.turmadagalinha.R;
import br.com.belvizo.turmadagalinha.ZULoginActivity;

import com.example.signin.SignInService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** E-mail login in ZULoginActivity, then its rules: the age check and the required fields. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LoginFragmentTest {

    private ZULoginActivity activity;
    private EditText email;
    private EditText password;

    /**
     * Fields are read again from each new activity, because references from a discarded one would
     * no longer match the screen.
     */
    private void open() {
        activity = Robolectric.buildActivity(ZULoginActivity.class).setup().get();
        email = activity.findViewById(R.id.email_input_field);
        password = activity.findViewById(R.id.password_input_field);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The birthday is today minus yearsAgo years plus daysAfter days. For example, (18, 1) is one
     * day short of turning eighteen.
     */
    private void confirmBirthday(int yearsAgo, int daysAfter) {
        open();
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -yearsAgo);
        birthday.add(Calendar.DAY_OF_MONTH, daysAfter);
        LoginFragment fragment = (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        // Calls the fragment's date listener directly, without opening the picker. Calendar months
        // start at 0, as onDateSet expects.
        fragment.date.onDateSet(null, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        click(R.id.check_age_button);
    }

    @Test
    public void emailLogin() {
        open();
        click(R.id.birthday_input_field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May because picker months start at 0, which gives 10/05/1980 in
        // day/month/year order.
        picker.updateDate(1980, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10/05/1980", ((TextView) activity.findViewById(R.id.birthday_input_field)).getText().toString());
        click(R.id.check_age_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());

        // an account the sign-in service doesn't know is refused
        email.setText("mae@example.com");
        password.setText("galinha123");
        activity.findViewById(R.id.login_button).performClick();
        // The login press shows a progress dialog until the sign-in result is delivered on the
        // main looper.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());

        // password recovery needs the e-mail, then reports the outcome
        email.setText("");
        // With the e-mail empty, recovery only shows a prompt.
        click(R.id.recover_password);
        assertEquals(activity.getString(R.string.recover_fill_email), ShadowToast.getTextOfLatestToast());
        // Registering the account makes both the recovery and the next login succeed.
        SignInService.getInstance().register("mae@example.com", "galinha123");
        email.setText("mae@example.com");
        click(R.id.recover_password);
        assertEquals(activity.getString(R.string.recover_sent), ShadowToast.getTextOfLatestToast());

        // a registered account signs in for the whole app; the screen closes
        click(R.id.login_button);
        assertFalse(progress.isShowing());
        // Success sets the app-wide isLoggedIn flag, the same flag the options and shop tests set
        // by hand.
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("isLoggedIn", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ageCheckAtTheEighteenthBirthday() {
        // Turning eighteen today passes: the form shows and the screen stays open.
        confirmBirthday(18, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertFalse(activity.isFinishing());

        // the day before the 18th birthday is too young: closes
        confirmBirthday(18, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginFormRequiresEmailAndPassword() {
        confirmBirthday(30, 0);
        String required = activity.getString(R.string.required);
        // Both fields are empty, so each gets the required error.
        click(R.id.login_button);
        assertEquals(required, email.getError().toString());
        assertEquals(required, password.getError().toString());

        email.setText("pai@example.com");
        click(R.id.login_button);
        // Filling the e-mail clears its error. The password error alone blocks the login, and
        // since confirmBirthday never opens the picker, no dialog exists at all.
        assertNull(email.getError());
        assertEquals(required, password.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
