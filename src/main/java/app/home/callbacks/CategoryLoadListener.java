/*
 * Two-outcome callback: onCategoriesLoaded receives a category list and onFailure receives
 * nothing. CategoryLoadCallback implements both.
 */
package app.home.callbacks;

import java.util.ArrayList;

import vn.galnodex.ntvgo.model.ItemHomeCategory;

public interface CategoryLoadListener {
    void onCategoriesLoaded(ArrayList<ItemHomeCategory> categories);
    void onFailure();
}
