/*
 * Runs on the UI thread after every tab runnable. It decides how to finish from the number of
 * categories added and the number of fragments the host holds.
 */
package app.comment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import vn.galnodex.ntvgo.activity.BaseActivity;

class ShowTabsRunnable implements Runnable {
    final CategoryLoadCallback callback;
    final int count;

    ShowTabsRunnable(CategoryLoadCallback callback, int count) {
        this.callback = callback;
        this.count = count;
    }

    @Override
    public void run() {
        BaseActivity activity = (BaseActivity) callback.fragment.getActivity();
        if (count > 0) {
            // With exactly one fragment, the tab strip is hidden and loading ends right here.
            // Otherwise the adapter is refreshed and the tab views are filled 1000 ms later.
            if (callback.fragment.fragments.size() == 1) {
                callback.fragment.tabLayout.setVisibility(View.GONE);
                if (activity != null) {
                    activity.dismissLoading();
                }
            } else {
                callback.fragment.pagerAdapter.notifyDataSetChanged();
                (new Handler(Looper.getMainLooper())).postDelayed(new UpdateTabViewsRunnable(this), 1000L);
            }
        } else if (activity != null) {
            activity.dismissLoading();
        }

    }

}
