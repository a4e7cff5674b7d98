/*
 * A search screen that hosts a NewsListFragment in frameLayout, with the category from the
 * "result" extra. An existing fragment is reused; otherwise a new one is added with IS_SEARCH set.
 * After a 600 ms delay, the fragment is initialised and the keyboard shown. Submitting from the
 * keyboard trims the keyword, rejects empty input, then hands it to the fragment. When a
 * live-notify auction update arrives, the item is stored and the screen closes, returning it to
 * the caller.
 */
package vn.galnodex.ntvgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.comment.NewsListFragment;
import app.home.callbacks.AuctionListener;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemHomeCategory;

public class SearchActivity extends BaseActivity {

    private NewsListFragment searchFragment;
    private LinearLayout buttonBack;
    private EditText searchInput;
    private ItemHomeCategory category;
    private ItemAuction selectedItem;

    /**
     * search must precede loadData so that the fragment loads results for the new keyword.
     */
    private void performSearch() {
        if (searchFragment == null) {
            return;
        }

        String keyword = searchInput.getText().toString().trim();
        if (keyword.isEmpty()) {
            showToastResId(R.string.msg_keyword_empty);
            return;
        }

        hideKeyboard(searchInput);

        searchFragment.search(keyword);
        searchFragment.loadData();
    }

    private void setupListeners() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED is 0, the same value as IME_NULL, so an Enter key that
                // reports no specific action also submits.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    private void setupFragment() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        category = extras.getParcelable("result");

        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Reuses a fragment the manager already holds, such as after recreation, so that a second
        // copy is not stacked in the frame.
        if (existing instanceof NewsListFragment) {
            searchFragment = (NewsListFragment) existing;
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            searchFragment = new NewsListFragment();

            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_SEARCH", true);
            bundle.putParcelable("result", category);
            searchFragment.setArguments(bundle);

            ft.add(R.id.frameLayout, searchFragment);
            ft.commit();
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed during the 600 ms delay, so the delayed work is
                // skipped in that case.
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                searchFragment.initDelayed();
                showKeyboard(searchInput);
            }
        }, 600);
    }

    private void findViews() {
        buttonBack = findViewById(R.id.buttonBack);
        searchInput = findViewById(R.id.editSearch);

        applyActionBarColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        findViews();

        AuctionListener listener = new AuctionListener() {
            @Override
            public void onAuctionSelected(ItemAuction item) {

            }

            @Override
            public void onAuctionUpdated(ItemAuction item) {
                // The item is stored before finish, because finish packs it into the result.
                selectedItem = item;
                finish();
            }
        };

        registerLiveNotifyReceiver(false, listener);

        setupFragment();
        setupListeners();
    }

    @Override
    public void finish() {
        hideKeyboard(searchInput);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (selectedItem != null) {
            bundle.putParcelable("result", selectedItem);
            intent.putExtras(bundle);
        }

        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen(getString(R.string.fa_search));
    }

}
