// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.addons.videoplayer.fragments;

import androidx.fragment.app.Fragment;

public class ZUVideoLockedFragment extends Fragment {
    public static boolean isUnlocking;
}
