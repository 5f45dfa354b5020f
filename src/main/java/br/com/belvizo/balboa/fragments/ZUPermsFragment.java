// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.fragments;

import androidx.fragment.app.Fragment;

public class ZUPermsFragment extends Fragment {
}
