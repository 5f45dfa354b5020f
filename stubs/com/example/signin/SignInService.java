// Stand-in for the e-mail sign-in service LoginFragment uses (the service is not rebuilt): it knows
// only the accounts that a test's (or a run's) own call registered, refuses every other e-mail and
// password, and answers on the main thread after the caller returns, as a remote service would.
package com.example.signin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SignInService {
    private static SignInService instance;

    private final Map<String, String> accounts = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SignInService getInstance() {
        if (instance == null) {
            instance = new SignInService();
        }
        return instance;
    }

    /** Creates an account; only a test's or a run's own call does this. */
    public void register(String email, String password) {
        accounts.put(email, password);
    }

    public void signIn(String email, String password, OnCompleteListener listener) {
        answer(listener, password.equals(accounts.get(email)));
    }

    /** Succeeds (the recovery mail is "sent") only for a registered e-mail. */
    public void sendPasswordReset(String email, OnCompleteListener listener) {
        answer(listener, accounts.containsKey(email));
    }

    private void answer(final OnCompleteListener listener, final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(success);
            }
        });
    }

    public interface OnCompleteListener {
        void onComplete(boolean success);
    }
}
