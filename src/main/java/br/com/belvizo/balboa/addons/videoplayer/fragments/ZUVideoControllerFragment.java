// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.addons.videoplayer.fragments;

import androidx.fragment.app.Fragment;

public class ZUVideoControllerFragment extends Fragment {
    public boolean isDragging;
    public void firstVideoLayout() { }
    public void middleVideoLayout() { }
    public void lastVideoLayout() { }
    public void singleVideoLayout() { }
    public void setPlayButton() { }
    public void setPauseButton() { }
}
