// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.fragments;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ZUSubscriptionFragment extends Fragment {
    protected Map<String, JSONObject> subsInfoObjects = new HashMap<>();
    protected Map<String, JSONObject> inAppsInfoObjects = new HashMap<>();

    protected abstract ArrayList<String> inappsSKUs();
    protected abstract ArrayList<String> subscriptionsSKUs();
    protected abstract void didFinishLoadingProducts();
    protected void buySubscription(String sku) { }
    protected void buyInApp(String sku) { }
}
