// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.addons.coloring;

import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.balboa.activities.ZUActivity;

public abstract class ZUColoringActivity extends ZUActivity {
    protected float brushSize = 20f;

    public abstract ColoringView getColoringView();
    public void onClickBrushColor(View button) { }
    public void onClickBrushSize(View button) { }
    public void shareImage(ViewGroup parentView) { }
    public View.OnClickListener onClickShareImage(ViewGroup parentView) { return null; }
}
