/*
 * Gives each tab a custom view that shows its category name and image. Then it shows the tab
 * strip, dismisses loading and schedules ReloadAuctionRunnable 800 ms later. The reload therefore
 * comes about 1800 ms after ShowTabsRunnable ran.
 */
package app.comment;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemHomeCategory;

class UpdateTabViewsRunnable implements Runnable {
    final ShowTabsRunnable showTabs;

    UpdateTabViewsRunnable(ShowTabsRunnable showTabs) {
        this.showTabs = showTabs;
    }

    @Override
    public void run() {
        // If the activity is gone the pass stops here, so no reload is scheduled either.
        if (showTabs.callback.fragment.getActivity() == null) {
            return;
        }
        for (int i = 0; i < showTabs.callback.fragment.tabLayout.getTabCount(); ++i) {
            // Tab i is paired with category entry i, so the category list must be in tab order and
            // hold at least as many entries as there are tabs.
            ItemHomeCategory category = (ItemHomeCategory) showTabs.callback.fragment.categories.get(i);
            View view = showTabs.callback.fragment.tabLayout.getTabAt(i).getCustomView();
            TextView textView;
            ImageView imageView;
            // A tab's existing custom view is reused; otherwise item_tab_tv_image is inflated with
            // no parent. Both paths look up the same title and icon views.
            if (view == null) {
                view = LayoutInflater.from(showTabs.callback.fragment.getActivity()).inflate(R.layout.item_tab_tv_image, null);
                textView = (TextView) view.findViewById(com.facebook.core.R.id.title);
                imageView = (ImageView) view.findViewById(com.facebook.core.R.id.icon);
            } else {
                textView = (TextView) view.findViewById(com.facebook.core.R.id.title);
                imageView = (ImageView) view.findViewById(com.facebook.core.R.id.icon);
            }

            textView.setText(category.getName());
            MyApplication.getInstance().loadImage(showTabs.callback.fragment.getActivity(), imageView, category.getImage());
            // This attaches a newly inflated view, and sets a reused one again.
            showTabs.callback.fragment.tabLayout.getTabAt(i).setCustomView(view);
        }

        showTabs.callback.fragment.tabLayout.setVisibility(View.VISIBLE);
        ((BaseActivity) showTabs.callback.fragment.getActivity()).dismissLoading();
        (new Handler(Looper.getMainLooper())).postDelayed(new ReloadAuctionRunnable(this), 800L);
    }

}
