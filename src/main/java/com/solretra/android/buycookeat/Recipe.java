/*
 * Holds one recipe's label, image, source, link, note and ingredient lines, set once in the
 * constructor with no setters. RecipeAdapter reads the label, source and image to fill a row.
 */
package com.solretra.android.buycookeat;

public class Recipe {
    private String label;
    private String image;
    private String source;
    private String url;
    private String note;
    private String[] ingredientText;

    public Recipe(String label, String image, String source, String url, String note, String[] ingredientText) {
        this.label = label;
        this.image = image;
        this.source = source;
        this.url = url;
        this.note = note;
        this.ingredientText = ingredientText;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getNote() {
        return note;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this recipe's
     * ingredients.
     */
    public String[] getIngredientText() {
        return ingredientText;
    }

}
