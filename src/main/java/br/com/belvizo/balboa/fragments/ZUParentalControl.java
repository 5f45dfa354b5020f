// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.fragments;

import android.app.Fragment;

public class ZUParentalControl extends Fragment {
    public static abstract class ParentalControlListenerSuccess {
        public void onParentalControlSuccess() { }
    }
    public interface ParentalControlListenerFail {
        void onParentalControlFail();
    }
    public void setParentalControlListenerSuccess(ParentalControlListenerSuccess listener) { }
    public void setParentalControlListenerFail(ParentalControlListenerFail listener) { }
}
