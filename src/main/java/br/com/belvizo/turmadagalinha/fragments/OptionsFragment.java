/*
 * Builds the options screen on top of ZUOptionsFragment. Each row in the layout is wired to a
 * listener from the method of the same name, and the login row and its separator are hidden when
 * preferences show the user is logged in. This subclass also supplies the app name, a login
 * listener and a subscriptions listener.
 */
package br.com.belvizo.turmadagalinha.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.balboa.fragments.ZUOptionsFragment;
import br.com.belvizo.turmadagalinha.Application;
import br.com.belvizo.turmadagalinha.LoginChooserActivity;
import br.com.belvizo.turmadagalinha.R;
import br.com.belvizo.turmadagalinha.SubscriptionActivity;

public class OptionsFragment extends ZUOptionsFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);

        // onClickLogin is defined below; the other listener methods come from ZUOptionsFragment.
        view.findViewById(R.id.onClickLogin).setOnClickListener(onClickLogin());
        view.findViewById(R.id.onClickShare).setOnClickListener(onClickShare());
        view.findViewById(R.id.onClickReview).setOnClickListener(onClickReview());
        view.findViewById(R.id.onClickHelp).setOnClickListener(onClickHelp());
        view.findViewById(R.id.onClickBelviZo).setOnClickListener(onClickBelviZo());
        view.findViewById(R.id.onCLickPartner).setOnClickListener(onClickPartner());

        // A logged-in user gets neither the login entry nor its separator. The flag is read from
        // the package's preferences, where LoginFragment stores it.
        if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean(LoginFragment.IS_LOGGEDIN_KEY, false)) {
            view.findViewById(R.id.onClickLogin).setVisibility(View.GONE);
            view.findViewById(R.id.login_separator).setVisibility(View.GONE);
        }

        return view;
    }

    public View.OnClickListener onClickSubscriptions() {
        // Returns a listener that starts SubscriptionActivity on each click.
        return (view) -> startActivity(new Intent(getActivity(), SubscriptionActivity.class));
    }

    @Override
    protected String getAppName() {
        // The name is read through the application context's resources, so this call does not need
        // the fragment to be attached.
        return Application.getContext().getResources().getString(R.string.app_name);
    }

    public View.OnClickListener onClickLogin() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens LoginChooserActivity; the row is visible only when the user is
                // not logged in.
                Intent i = new Intent(getContext(), LoginChooserActivity.class);
                startActivity(i);
            }
        };
    }
}
