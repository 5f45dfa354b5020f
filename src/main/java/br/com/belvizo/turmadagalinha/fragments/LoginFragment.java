/*
 * Runs a two-step login screen: a birthday step first, then the email and password form, which is
 * shown only when the chosen birthday is at least 18 years before today; otherwise the host
 * activity is asked to close. The date picker writes into the shared birthdayCalendar through the
 * date listener, and onDateConfirmed later reads that same calendar for the age check. Sign-in and
 * password reset both call the SignInService singleton with a callback, and one progress dialog
 * covers each call until its callback hides it. On a successful sign-in a flag is stored in the
 * app's private preferences and the activity finishes.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.belvizo.turmadagalinha.R;
import br.com.belvizo.turmadagalinha.ZULoginActivity;

import com.example.signin.SignInService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LoginFragment extends Fragment {

    private static final String TAG = "LoginFragment";

    /**
     * Written as true, in the preference file named after the package, once sign-in succeeds.
     */
    public static final String IS_LOGGEDIN_KEY = "isLoggedIn";

    private EditText mEmailField;
    private EditText mPasswordField;

    private TextView mRecoverText;
    private TextView mBirthdayField;
    private Button mConfirmBirthdayButton;
    private View mExitButton;
    private View mBirthdayView;
    private View mLoginView;

    /**
     * Starts at the current moment, so confirming without picking a date compares today with
     * today, gives an age of 0 and closes the screen.
     */
    private Calendar birthdayCalendar = Calendar.getInstance();

    private ProgressDialog mProgressDialog;

    /**
     * The picker's month is zero-based, which matches Calendar.MONTH, so it is stored as given;
     * the field then shows the date as dd/MM/yyyy in the pt-BR locale.
     */
    DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
        birthdayCalendar.set(Calendar.YEAR, year);
        birthdayCalendar.set(Calendar.MONTH, month);
        birthdayCalendar.set(Calendar.DAY_OF_MONTH, day);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));

        mBirthdayField.setText(dateFormat.format(birthdayCalendar.getTime()));
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        mExitButton = rootView.findViewById(R.id.op_btn_close);

        mEmailField = (EditText) rootView.findViewById(R.id.email_input_field);
        mPasswordField = (EditText) rootView.findViewById(R.id.password_input_field);

        mRecoverText = (TextView) rootView.findViewById(R.id.recover_password);

        mBirthdayView = rootView.findViewById(R.id.birthday_input_layout);
        mLoginView = rootView.findViewById(R.id.login_layout);

        mBirthdayField = (TextView) rootView.findViewById(R.id.birthday_input_field);
        mConfirmBirthdayButton = rootView.findViewById(R.id.check_age_button);

        final Button button = (Button) rootView.findViewById(R.id.login_button);

        button.setOnClickListener(v -> {
            signIn(mEmailField.getText().toString(), mPasswordField.getText().toString());
        });

        mRecoverText.setOnClickListener(v -> {
            resetPassword(mEmailField.getText().toString());
        });

        // The keyboard's Done action clicks the login button, so it goes through the same
        // validation and sign-in path; returning true consumes the action.
        mPasswordField.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                button.performClick();
                return true;
            }

            return false;
        });

        mBirthdayField.setOnClickListener(v -> {
            // The picker opens on the last chosen birthday, or on today if none was chosen.
            new DatePickerDialog(getContext(), date, birthdayCalendar
                    .get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH),
                    birthdayCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        mConfirmBirthdayButton.setOnClickListener(v -> {
            onDateConfirmed();
        });

        return rootView;
    }

    /**
     * Nothing happens unless both fields are non-empty; when they are, the progress dialog is
     * shown while the sign-in service checks them.
     */
    private void signIn(String email, String password) {

        // validateForm has already marked each empty field with an error, so returning here leaves
        // those marks for the user.
        if (!validateForm()) {
            return;
        }

        hideKeyboard();
        showProgressDialog();

        SignInService.getInstance().signIn(email, password, success -> {
            // The dialog is hidden before the result is checked, so it closes on both success and
            // failure.
            hideProgressDialog();
            if (success) {
                // apply() stores the flag without blocking, and finish() then closes the activity
                // right away.
                getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(IS_LOGGEDIN_KEY, true).apply();
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void resetPassword(String email) {
        // Only the email matters for a reset, so any leftover password error is cleared.
        mPasswordField.setError(null);

        if (TextUtils.isEmpty(email)) {
            mEmailField.setError(getActivity().getResources().getString(R.string.required));
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.recover_fill_email), Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();

        SignInService.getInstance().sendPasswordReset(email, success -> {
            hideProgressDialog();
            Toast.makeText(getActivity(), getActivity().getResources().getString(success ? R.string.recover_sent : R.string.recover_fail), Toast.LENGTH_SHORT).show();
        });
    }

    private boolean validateForm() {
        // Both fields are checked rather than stopping at the first empty one, so both error marks
        // can show at once.
        boolean valid = true;

        String email = mEmailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEmailField.setError(getActivity().getResources().getString(R.string.required));
            valid = false;
        } else {
            mEmailField.setError(null);
        }

        String password = mPasswordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPasswordField.setError(getActivity().getResources().getString(R.string.required));
            valid = false;
        } else {
            mPasswordField.setError(null);
        }

        return valid;
    }

    public void showProgressDialog() {
        // Created once and reused by every later call; it can't be cancelled, so the user waits
        // for the service callback to dismiss it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        // The focused view supplies the window token the keyboard is tied to; with nothing focused
        // there is nothing to hide.
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void onDateConfirmed() {
        SimpleDateFormat day = new SimpleDateFormat("dd", new Locale("pt", "BR"));

        SimpleDateFormat month = new SimpleDateFormat("MM", new Locale("pt", "BR"));

        SimpleDateFormat year = new SimpleDateFormat("yyyy", new Locale("pt", "BR"));

        // Year, month and day are taken as numbers from today and from the birthday; "MM" gives 1
        // to 12 on both sides, so the two months compare directly.
        int y1 = Integer.parseInt(year.format(Calendar.getInstance().getTime()));
        int y2 = Integer.parseInt(year.format(birthdayCalendar.getTime()));

        int m1 = Integer.parseInt(month.format(Calendar.getInstance().getTime()));
        int m2 = Integer.parseInt(month.format(birthdayCalendar.getTime()));

        int d1 = Integer.parseInt(day.format(Calendar.getInstance().getTime()));
        int d2 = Integer.parseInt(day.format(birthdayCalendar.getTime()));

        // Under-18 test: the year gap alone decides unless it is exactly 18, in which case month
        // and then day decide. With a gap of 18, m1 = 3 and m2 = 5, the birthday month is still
        // ahead, so the user counts as 17 and the activity closes. With m1 = m2 = 5, d1 = 10 and
        // d2 = 10, every difference is zero and the form is shown.
        if (y1 - y2 < 18 || (y1 - y2 == 18 && m1 - m2 < 0) || (y1 - y2 == 18 && m1 - m2 == 0 && d1 - d2 < 0)) {
            // The host activity is ZULoginActivity; closing it leaves the login.
            ZULoginActivity activity = (ZULoginActivity) getActivity();

            activity.onClickClose(mExitButton);
        } else {
            // Old enough: the birthday step is replaced by the login form in the same view.
            mBirthdayView.setVisibility(View.GONE);

            mLoginView.setVisibility(View.VISIBLE);
        }
    }
}
