/*
 * Turns a list of Recipe objects into list rows, each showing the label, the source and a
 * thumbnail. The thumbnail is fetched by Picasso from the recipe's image string. Row views are
 * recycled through convertView, and a new one is inflated only when no recycled view is given.
 */
package com.solretra.android.buycookeat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RecipeAdapter extends ArrayAdapter<Recipe> {
    private int layoutResource;


    public RecipeAdapter(Context context, int layoutResource, List<Recipe> listRecipes) {
        super(context, layoutResource, listRecipes);

        this.layoutResource = layoutResource;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied from the parent.
            view = layoutInflater.inflate(layoutResource, null);
        }

        Recipe recipe = getItem(position);

        // A null item skips binding, so a recycled view keeps whatever its earlier recipe showed.
        if(recipe != null) {
            TextView labelTextView = (TextView) view.findViewById(R.id.recipe_label_textview);
            TextView sourceTextView = (TextView) view.findViewById(R.id.recipe_source_textview);
            ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.recipe_thumbnail_imageview);

            // Each view is checked for null, so this adapter also works with a layout that leaves
            // out some of these views.
            if(labelTextView != null) {
                labelTextView.setText(recipe.getLabel());
            }

            if(sourceTextView != null) {
                sourceTextView.setText(recipe.getSource());
            }

            if(thumbnailImageView != null) {
                // Picasso loads the image asynchronously and sets it on the ImageView when it
                // arrives, so getView returns without waiting.
                Picasso.with(getContext()).load(recipe.getImage()).into(thumbnailImageView);
            }
        }

        return view;
    }
}
