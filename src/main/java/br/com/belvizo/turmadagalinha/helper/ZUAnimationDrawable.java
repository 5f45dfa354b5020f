// SKELETON: compile shell, to be written for real
package br.com.belvizo.turmadagalinha.helper;

import android.graphics.drawable.AnimationDrawable;

public abstract class ZUAnimationDrawable extends AnimationDrawable {
    public ZUAnimationDrawable(AnimationDrawable drawable) { }
    abstract void onAnimationFinish();
}
