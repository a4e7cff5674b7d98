/*
 * Hosts a live tab for a single channel. It reads an ItemNews from the "result" extra and uses its
 * id as the channel id. It then puts a HomeTabFragment with type "live" into the frame, reusing
 * one that is already there, and stops the fragment's current tab on each resume.
 */
package vn.galnodex.ntvgo.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.comment.HomeTabFragment;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.model.ItemNews;

public class DetailTabTVActivity extends BaseActivity  {
    private HomeTabFragment liveFragment;

    private void setupFragment() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        ItemNews itemNews = bundle.getParcelable("result");
        if (itemNews == null) {
            finish();
            return;
        }
        // Stays -1 when the id is not numeric; for example, "abc" gives -1.
        int channelId = -1;
        try {
            channelId = Integer.parseInt(itemNews.getId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // After recreation, the fragment manager restores the earlier fragment, so reusing it
        // avoids adding a second one.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.frameLayoutDetailTV);
        if (existing instanceof HomeTabFragment) {
            liveFragment = (HomeTabFragment) existing;
            liveFragment.onShown();
            return;
        }
        liveFragment = new HomeTabFragment();
        Bundle args = new Bundle();
        args.putString("type", "live");
        args.putInt("CHANNEl_ID", channelId);

        liveFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frameLayoutDetailTV, liveFragment);
        transaction.commit();
        liveFragment.onShown();
    }
    private void initViews() {
        setTransparentStatusBar();
        applyMainBackground();
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_tab_tv_activity);

        initViews();

        setupFragment();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This also runs right after onCreate, so the tab just shown is stopped on the first
        // resume as well.
        if(liveFragment != null) liveFragment.stopCurrentTab();
    }

}
