// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.addons.coloring;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColoringView extends View {
    public ColoringView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setColor(String color) { }
    public void setBrushSize(float size) { }
}
