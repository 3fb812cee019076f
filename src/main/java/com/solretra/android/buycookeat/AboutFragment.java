/*
 * Inflates the about layout, paints its root white and titles the action bar; the cast requires an
 * AppCompatActivity host with a support action bar.
 */
package com.solretra.android.buycookeat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.about, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_about);
        return view;
    }
}
