package br.com.belvizo.balboa.addons.coloring;

import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.balboa.activities.ZUActivity;

/**
 * Base of a coloring screen: the swatches and brush sizes of the layout call onClickBrushColor and
 * onClickBrushSize, each carrying its value in its tag (a colour such as "#F6EB61", a size such as
 * "10").
 */
public abstract class ZUColoringActivity extends ZUActivity {

    // Matches the first brush size, which starts selected
    protected float brushSize = 10f;

    public abstract ColoringView getColoringView();

    public void onClickBrushColor(View button) {
        // The tag must be a colour string that ColoringView.setColor can parse.
        getColoringView().setColor((String) button.getTag());
    }

    /**
     * Only reads the size; the subclass pushes it into the canvas.
     */
    public void onClickBrushSize(View button) {
        // The tag must be a number as text, such as "10"; anything else throws
        // NumberFormatException.
        brushSize = Float.parseFloat((String) button.getTag());
    }

    public abstract void shareImage(ViewGroup parentView);

    public abstract View.OnClickListener onClickShareImage(ViewGroup parentView);
}
