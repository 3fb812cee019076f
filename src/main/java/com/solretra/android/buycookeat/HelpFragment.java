/*
 * Shows the help screen: inflates the help layout on a white background, titles the action bar
 * "Help", and wires five headings so a click shows or hides the section under each. The hosting
 * activity must be an AppCompatActivity with a support action bar, or the cast and the title call
 * fail.
 */
package com.solretra.android.buycookeat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpFragment extends Fragment{
    View view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept in a field for the fragment's lifetime; attachToRoot is false
        // because the fragment manager adds it to the container itself.
        view = inflater.inflate(R.layout.help, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Help");

        // each help heading toggles the visibility of its section
        TextView help1 = (TextView) view.findViewById(R.id.help1);
        // Declared final so the anonymous listener can capture it; help1 drives container_icon1
        // and help2 drives container_icon2.
        final LinearLayout containerIcon1 = (LinearLayout) view.findViewById(R.id.container_icon1);
        help1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Only VISIBLE counts as shown; GONE or INVISIBLE both turn to VISIBLE, so a
                    // section hidden in the layout opens on the first click.
                    if(containerIcon1.getVisibility() == View.VISIBLE){
                        containerIcon1.setVisibility(View.GONE);
                    }
                    else{
                        containerIcon1.setVisibility(View.VISIBLE);
                    }
            }
        });

        TextView help2 = (TextView) view.findViewById(R.id.help2);
        final LinearLayout containerIcon2 = (LinearLayout) view.findViewById(R.id.container_icon2);
        help2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(containerIcon2.getVisibility() == View.VISIBLE){
                    containerIcon2.setVisibility(View.GONE);
                }
                else{
                    containerIcon2.setVisibility(View.VISIBLE);
                }
            }
        });

        // From here the container IDs restart at 1, so helpN controls container_help(N-2), from
        // help3 through help5.
        TextView help3 = (TextView) view.findViewById(R.id.help3);
        final LinearLayout containerHelp1 = (LinearLayout) view.findViewById(R.id.container_help1);
        help3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(containerHelp1.getVisibility() == View.VISIBLE){
                    containerHelp1.setVisibility(View.GONE);
                }
                else{
                    containerHelp1.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView help4 = (TextView) view.findViewById(R.id.help4);
        final LinearLayout containerHelp2 = (LinearLayout) view.findViewById(R.id.container_help2);
        help4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(containerHelp2.getVisibility() == View.VISIBLE){
                    containerHelp2.setVisibility(View.GONE);
                }
                else{
                    containerHelp2.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView help5 = (TextView) view.findViewById(R.id.help5);
        final LinearLayout containerHelp3 = (LinearLayout) view.findViewById(R.id.container_help3);
        help5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(containerHelp3.getVisibility() == View.VISIBLE){
                    containerHelp3.setVisibility(View.GONE);
                }
                else{
                    containerHelp3.setVisibility(View.VISIBLE);
                }
            }
        });
        // No open or closed state is saved, so sections fall back to their layout visibility
        // whenever the view is recreated.
        return view;
    }

}
