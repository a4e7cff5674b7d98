/*
 * Receives a loaded category list for a host HomeTabFragment. Each category the fragment does not
 * yet hold becomes a tab fragment with an argument Bundle and is appended to the fragment's
 * category list. Adding the tab and the follow-up display work go to the UI thread as runnables.
 * Those runnables keep a reference back to this callback, which is how they reach the fragment and
 * the auction. Each step passes through runOnUiThread in turn, so ShowTabsRunnable, queued last,
 * runs after every addFragment call queued before it.
 */
package app.comment;

import android.os.Bundle;

import java.util.ArrayList;

import app.home.callbacks.CategoryLoadListener;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemHomeCategory;

class CategoryLoadCallback implements CategoryLoadListener {
    /**
     * Host whose categories, pagerAdapter, tabPosition and type this callback reads and updates;
     * the queued runnables reach the host through this field.
     */
    final HomeTabFragment fragment;
    /**
     * Not read in this class; ReloadAuctionRunnable reaches it by walking back through the
     * runnable chain.
     */
    final ItemAuction auction;

    CategoryLoadCallback(HomeTabFragment fragment, ItemAuction auction) {
        this.fragment = fragment;
        this.auction = auction;
    }

    @Override
    public void onCategoriesLoaded(ArrayList<ItemHomeCategory> categories) {
        // Nothing at all happens when the fragment has no activity or is detached, not even a
        // loading dismissal, because every step below needs getActivity().
        if (fragment.getActivity() != null && !fragment.isDetached()) {
            // A null or empty list, or a null category list on the fragment, ends the call with no
            // tab added and no ShowTabsRunnable queued.
            if (categories != null && categories.size() != 0) {
                if (fragment.categories != null) {
                    int addedCount = 0;

                    // Each incoming category is checked against the fragment's list by id. For
                    // example, incoming ids 3 and 4 with 3 already held add only 4, and addedCount
                    // ends at 1.
                    for (int i = 0; i < categories.size(); ++i) {
                        ItemHomeCategory category = categories.get(i);
                        boolean isExist = false;

                        for (int j = 0; j < fragment.categories.size(); ++j) {
                            if (((ItemHomeCategory) fragment.categories.get(j)).getId() == category.getId()) {
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {
                            // The count and the later add happen whatever the type, so a category
                            // whose type matches no branch is counted and recorded but gets no
                            // tab.
                            ++addedCount;
                            Bundle bundle = new Bundle();
                            // The type must be non-null, because it is compared with equals on the
                            // category's own value.
                            if (category.getType().equals("live")) {
                                // The live category's items are stored in app state before its tab
                                // is built.
                                MyApplication.getInstance().getAppState().setLiveItems(category.getItems());
                                LiveTabFragment f = new LiveTabFragment();
                                bundle.putInt("TAB_POSITION", fragment.tabPosition);
                                bundle.putString("tab_type", fragment.type);
                                bundle.putString("type", "live");
                                bundle.putParcelable("result", category);
                                // Only entry 0 of the incoming list gets isTabSelected, and only
                                // when that entry is new; the other two branches follow the same
                                // rule.
                                if (i == 0) {
                                    bundle.putBoolean("isTabSelected", true);
                                }

                                bundle.putBoolean("IS_RUN_PLAY", true);
                                f.setArguments(bundle);
                                fragment.getActivity().runOnUiThread(new LiveTabRunnable(this, f, category));
                            } else if (!category.getType().equals("tivi") && !category.getType().equals("radio")) {
                                if (category.getType().equals("event")) {
                                    EventLivestreamFragment f = new EventLivestreamFragment();
                                    bundle.putInt("TAB_POSITION", fragment.tabPosition);
                                    bundle.putString("tab_type", fragment.type);
                                    bundle.putString("type", category.getType());
                                    bundle.putParcelable("result", category);
                                    if (i == 0) {
                                        bundle.putBoolean("isTabSelected", true);
                                    }

                                    bundle.putBoolean("IS_RUN_PLAY", true);
                                    f.setArguments(bundle);
                                    fragment.getActivity().runOnUiThread(new EventTabRunnable(this, f, category));
                                }
                            } else {
                                LiveTvFragment f = new LiveTvFragment();
                                bundle.putInt("TAB_POSITION", fragment.tabPosition);
                                bundle.putString("tab_type", fragment.type);
                                bundle.putString("type", category.getType());
                                bundle.putParcelable("result", category);
                                if (i == 0) {
                                    bundle.putBoolean("isTabSelected", true);
                                }

                                bundle.putBoolean("IS_RUN_PLAY", true);
                                f.setArguments(bundle);
                                fragment.getActivity().runOnUiThread(new TiviTabRunnable(this, f, category));
                            }

                            // The category is recorded inside the loop, so a repeat later in the
                            // same list is found by the scan and skipped.
                            fragment.categories.add(category);
                        }
                    }

                    // Queued even when addedCount is 0, so ShowTabsRunnable can still dismiss
                    // loading in that case.
                    fragment.getActivity().runOnUiThread(new ShowTabsRunnable(this, addedCount));
                }
            }
        }
    }

    @Override
    public void onFailure() {
        if (fragment.getActivity() != null && !fragment.isDetached()) {
            // Failure uses the same activity and detach guard, then hands off to
            // AuctionFinishRunnable on the UI thread.
            fragment.getActivity().runOnUiThread(new AuctionFinishRunnable(this));
        }
    }
}
