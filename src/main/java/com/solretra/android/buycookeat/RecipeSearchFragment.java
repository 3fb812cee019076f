/*
 * Runs the recipe search screen. The button opens FragmentAddIngredientSearch targeted at this
 * fragment, and its result arrives in onActivityResult, which joins the chosen words and calls
 * searchRecipes. That method fetches and parses the service's JSON on an AsyncTask worker, then on
 * the main thread replaces the adapter's rows or shows a failure toast. Both static fields are
 * shared state, rewritten by each onCreateView or result. showRecipeActions is also called by the
 * bookmarks screen, and canBookmark picks which action list the dialog shows.
 */
package com.solretra.android.buycookeat;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solretra.android.buycookeat.data.InventoryContract.RecipeEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Searches the recipe service for the ingredients chosen in FragmentAddIngredientSearch and lists
 * the recipes found. The service address is the recipe_search_url string.
 */
public class RecipeSearchFragment extends Fragment {

    // The names last chosen in the ingredient dialog, and the adapter of the shown results.
    public static ArrayList<String> arrayIngredientsCheck;
    /**
     * Replaced on each onCreateView, so a finished search fills whichever adapter was created most
     * recently.
     */
    public static RecipeAdapter recipeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recipe_search_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_recipe_search);

        recipeAdapter = new RecipeAdapter(getActivity(), R.layout.recipe_item_layout, new ArrayList<Recipe>());
        ListView recipeListView = (ListView) view.findViewById(R.id.list_view_recipes);
        recipeListView.setAdapter(recipeAdapter);
        recipeListView.setEmptyView(view.findViewById(R.id.empty_recipes));
        recipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Passing true adds the bookmark entry to the action list.
                showRecipeActions(RecipeSearchFragment.this, recipeAdapter.getItem(position), true);
            }
        });

        view.findViewById(R.id.button_choose_ingredients).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentAddIngredientSearch dialog = new FragmentAddIngredientSearch();
                // The target fragment and request code route the dialog's reply into
                // onActivityResult below.
                dialog.setTargetFragment(RecipeSearchFragment.this, FragmentAddIngredientSearch.REQUEST_CODE);
                dialog.show(getFragmentManager(), "FragmentAddIngredientSearch");
            }
        });
        return view;
    }

    /**
     * The ingredient dialog reports once, with result code 0, on OK; the report replaces the shown
     * recipes. An empty choice is never reported.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no data, are ignored.
        if (requestCode != FragmentAddIngredientSearch.REQUEST_CODE || data == null) {
            return;
        }
        // The names are stored before the word check, so they update even when no search is
        // started.
        arrayIngredientsCheck = data.getStringArrayListExtra(FragmentAddIngredientSearch.LISTVIEW_BUNDLE_KEY);
        ArrayList<String> words = data.getStringArrayListExtra(FragmentAddIngredientSearch.LISTVIEW_BUNDLE_KEY2);
        // For example ["chicken", "rice"] becomes "chicken rice", which URLEncoder later sends as
        // "chicken+rice".
        if (words != null && !words.isEmpty()) {
            searchRecipes(TextUtils.join(" ", words));
        }
    }

    private void searchRecipes(String words) {
        // The application context stays valid after the fragment detaches, so the failure toast
        // still works if the user leaves first.
        final Context context = getActivity().getApplicationContext();
        // Read here on the main thread because the fragment must be attached for getString.
        final String address = getString(R.string.recipe_search_url);
        new AsyncTask<String, Void, List<Recipe>>() {
            @Override
            protected List<Recipe> doInBackground(String... query) {
                // Network and JSON errors both become null, which onPostExecute reports as a
                // failed search.
                try {
                    return fetchRecipes(address, query[0]);
                } catch (IOException | JSONException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Recipe> recipes) {
                if (recipes == null) {
                    Toast.makeText(context, R.string.search_failed, Toast.LENGTH_LONG).show();
                } else {
                    // Clearing first makes each search replace the previous results instead of
                    // appending to them; zero hits leaves the list empty.
                    recipeAdapter.clear();
                    recipeAdapter.addAll(recipes);
                }
            }
        }.execute(words);
    }

    /**
     * GET address?q=words. The answer is {"hits":[{"recipe":{"label", "image", "source", "url",
     * "ingredientLines":[...]}}]}.
     */
    private static List<Recipe> fetchRecipes(String address, String words) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address + "?q="
                + URLEncoder.encode(words, "UTF-8")).openConnection();
        String body;
        try {
            // Any status but 200 is turned into an IOException, so an error page is never parsed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Recipe search answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            // The "\A" delimiter matches only at the start of input, so the single token is the
            // whole response body.
            body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // The finally disconnects even when the status check throws.
            connection.disconnect();
        }

        List<Recipe> recipes = new ArrayList<>();
        // getJSONArray, getJSONObject and getString throw JSONException on a missing key, so one
        // malformed hit fails the whole search rather than being skipped.
        JSONArray hits = new JSONObject(body).getJSONArray("hits");
        for (int i = 0; i < hits.length(); i++) {
            JSONObject recipe = hits.getJSONObject(i).getJSONObject("recipe");
            JSONArray lines = recipe.getJSONArray("ingredientLines");
            String[] ingredientText = new String[lines.length()];
            for (int j = 0; j < lines.length(); j++) {
                ingredientText[j] = lines.getString(j);
            }
            recipes.add(new Recipe(recipe.getString("label"), recipe.getString("image"),
                    recipe.getString("source"), recipe.getString("url"), null, ingredientText));
        }
        return recipes;
    }

    /**
     * The actions on a recipe from the search results or the bookmarks: view its page, bookmark
     * it (search results only), and add its ingredients to the shopping list.
     */
    static void showRecipeActions(final Fragment fragment, final Recipe recipe, final boolean canBookmark) {
        final Context context = fragment.getActivity();
        // Positions differ by mode: with bookmarking they are view 0, bookmark 1, add 2; without
        // it, view 0 and add 1.
        String[] actions = canBookmark
                ? new String[]{context.getString(R.string.view_recipe), context.getString(R.string.bookmark_recipe),
                context.getString(R.string.add_to_shopping_list)}
                : new String[]{context.getString(R.string.view_recipe), context.getString(R.string.add_to_shopping_list)};

        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(recipe.getLabel())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When canBookmark is false, which 1 skips the bookmark branch and falls
                        // through to adding ingredients, matching the shorter list.
                        if (which == 0) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(recipe.getUrl())));
                        } else if (canBookmark && which == 1) {
                            ContentValues values = new ContentValues();
                            values.put("label", recipe.getLabel());
                            values.put("image", recipe.getImage());
                            values.put("source", recipe.getSource());
                            values.put("url", recipe.getUrl());
                            // Newline-joined lines are what the bookmarks screen splits on "\n" to
                            // rebuild the array.
                            values.put("ingredients", TextUtils.join("\n", recipe.getIngredientText()));
                            context.getContentResolver().insert(RecipeEntry.CONTENT_URI, values);
                            Toast.makeText(context, R.string.recipe_bookmarked, Toast.LENGTH_SHORT).show();
                        } else {
                            // The dialog receives the raw ingredient lines and the recipe label
                            // through its arguments.
                            FragmentAddIngredientNeed needDialog = new FragmentAddIngredientNeed();
                            Bundle args = new Bundle();
                            args.putStringArray("RECIPEINGREDIENTS", recipe.getIngredientText());
                            args.putString("RECIPELABEL", recipe.getLabel());
                            needDialog.setArguments(args);
                            // The passing fragment's manager is used, so this works from either
                            // screen.
                            needDialog.show(fragment.getFragmentManager(), "FragmentAddIngredientNeed");
                        }
                    }
                })
                .show();
    }
}
