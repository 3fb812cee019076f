/*
 * Lists the stored recipe rows through a CursorLoader feeding a RecipeCursorAdapter.
 * onLoadFinished hands each loaded cursor to the adapter and onLoaderReset takes it back. A tap
 * rebuilds a Recipe from that row and passes it to RecipeSearchFragment.showRecipeActions with
 * canBookmark false.
 */
package com.solretra.android.buycookeat;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solretra.android.buycookeat.data.InventoryContract.RecipeEntry;

/**
 * The bookmarked recipes. Tapping one offers the recipe actions of the search results, less the
 * bookmark.
 */
public class RecipeBookmarksFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    RecipeCursorAdapter mRecipeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipe_bookmarks_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_recipe_bookmarks);

        // The adapter starts with no cursor, so the list shows the empty view until the first load
        // finishes.
        mRecipeAdapter = new RecipeCursorAdapter(getActivity(), null);
        ListView recipeListView = (ListView) view.findViewById(R.id.list_view_recipes);
        recipeListView.setAdapter(mRecipeAdapter);
        recipeListView.setEmptyView(view.findViewById(R.id.empty_recipes));
        recipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For a cursor adapter, getItem returns the cursor already moved to the tapped
                // row, so the column reads below come from that recipe.
                Cursor c = (Cursor) mRecipeAdapter.getItem(position);
                // The ingredient lines are stored one a line.
                Recipe recipe = new Recipe(c.getString(c.getColumnIndex("label")),
                        c.getString(c.getColumnIndex("image")), c.getString(c.getColumnIndex("source")),
                        c.getString(c.getColumnIndex("url")), null,
                        c.getString(c.getColumnIndex("ingredients")).split("\n"));
                RecipeSearchFragment.showRecipeActions(RecipeBookmarksFragment.this, recipe, false);
            }
        });

        // On recreation initLoader reconnects to the existing loader instead of querying again.
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection, selection and sort order fetch every column of every bookmark in the
        // provider's default order.
        return new CursorLoader(getActivity(), RecipeEntry.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mRecipeAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mRecipeAdapter.swapCursor(null);
    }
}
