// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.fragments;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import br.com.belvizo.balboa.models.entities.ZURevenue;

public abstract class ZUPurchaseFragment extends Fragment {
    protected ZURevenue revenueLanguageBundle;
    protected String payLoad;
    protected ZURevenue mRevenue;

    protected abstract ArrayList<String> productsID();
    protected abstract void readResponseList(ArrayList<String> responseList);
    protected abstract void didFinishLoadingProducts();
    protected abstract String fragmentName();
    protected void buyProduct(String productID, ZURevenue revenue) { }
}
