/*
 * Routes a tapped notification whose ItemNews arrives in the "result" extra. If MainActivity is
 * not running, the extras (flagged "notify") are forwarded to SplashActivity instead. Items of
 * type "live" trigger a live-category fetch; a match between the item's category id and a fetched
 * category opens the live category, and any other result opens the video category. All other types
 * open the item's detail screen. Both category paths walk the activity stack from the top,
 * finishing activities until MainActivity is reached, then hand off to a task that finishes this
 * screen and opens the category there.
 */
package vn.galnodex.ntvgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemHomeCategory;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.LiveCategoryService;

public class HandleNotificationActivity extends BaseActivity {

    private ItemNews newsItem = null;
    /**
     * The request client that LiveCategoryService supplies through onServiceCreated, kept so that
     * finish can cancel it.
     */
    private ApiClient apiClient;

    private void loadCategoryForLive() {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            finish();
            return;
        }

        // The client is captured before the categories arrive, so a finish during loading can
        // still cancel the request.
        LiveCategoryService.Companion.loadLiveCategories(this, new LiveCategoryService.CategoryCallback() {
            @Override
            public void onServiceCreated(ApiClient apiService) {
                apiClient = apiService;
            }

            @Override
            public void onCategoriesLoaded(boolean success, String errorMessage, Integer statusCode, ArrayList<ItemHomeCategory> categories) {
                if (!success) {
                    finish();
                    return;
                }

                handleLoadedCategories(categories);
            }
        });
    }

    /**
     * Ignores results that arrive after the activity has started finishing. An empty or missing
     * category list falls back to the video category.
     */
    private void handleLoadedCategories(ArrayList<ItemHomeCategory> categories) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        //change flag
        MyApplication.getInstance().getAppState().setChanged(true);

        if (categories == null || categories.size() == 0) {
            openVideoCategory();
            return;
        }

        for (int i = 0; i < categories.size(); i++) {
            if (newsItem.getCategoryId() == categories.get(i).getId()) {
                openLiveCategory();
                return;
            }
        }

        openVideoCategory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_notification);

        handleIntent();
    }

    private void handleIntent() {
        ImageView imageBackground = findViewById(R.id.imageBackground);
        MyApplication.getInstance().loadImage(this, R.drawable.img_splash, imageBackground);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // Marks the bundle as coming from a notification before it is forwarded, including on the
        // splash path.
        extras.putBoolean("notify", true);

        //start from the splash screen when the main screen isn't running
        if (MainActivity.getInstance() == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
            finish();
            return;
        }

        try {
            newsItem = extras.getParcelable("result");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A missing or unreadable item ends the activity, since nothing can be routed.
        if (newsItem == null) {
            finish();
            return;
        }

        String type = newsItem.getType();
        if (type != null && type.equals("live")) {
            loadCategoryForLive();
            return;
        }

        //change flag
        MyApplication.getInstance().getAppState().setChanged(true);
        setResultPending(true);
        openDetail(newsItem);
    }

    private void openLiveCategory() {
        ItemHomeCategory category = new ItemHomeCategory();
        // A live category uses the item's own id as its id, so Integer.parseInt throws if that id
        // is not a decimal integer. The video path instead uses the category id.
        category.setId(Integer.parseInt(newsItem.getId()));
        category.setCategoryId(newsItem.getCategoryId());
        category.setType("live");

        ArrayList<AppCompatActivity> list = MyApplication.getInstance().getActivities();
        // Iterates from the most recently added activity and finishes every activity above
        // MainActivity, skipping this one. The loop stops at MainActivity, and the task launched
        // there finishes this screen.
        for (int i = list.size() - 1; i >= 0; i--) {
            AppCompatActivity activity = list.get(i);
            String name = activity.getClass().getCanonicalName();

            if (name.equals(getClass().getCanonicalName())) {
                //just ignore
            } else if (name.equals(MainActivity.class.getCanonicalName())) {
                runOnUiThread(new FinishAndOpenLiveTask(this, activity, category));
                break;
            } else {
                activity.finish();
            }
        }
    }

    private void openVideoCategory() {
        ItemHomeCategory category = new ItemHomeCategory();
        category.setId(newsItem.getCategoryId());
        category.setCategoryId(newsItem.getCategoryId());
        category.setType("video");

        ArrayList<AppCompatActivity> list = MyApplication.getInstance().getActivities();
        for (int i = list.size() - 1; i >= 0; i--) {
            AppCompatActivity activity = list.get(i);
            String name = activity.getClass().getCanonicalName();
            // Matching is by canonical class name, so this activity is never finished by the loop
            // itself.
            if (name.equals(getClass().getCanonicalName())) {
                //just ignore
            } else if (name.equals(MainActivity.class.getCanonicalName())) {
                runOnUiThread(new FinishAndOpenVideoTask(this, activity, category));
                break;
            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        AppLog.log("HandleNotificationActivity", "finish");
        if (apiClient != null) {
            apiClient.cancel();
        }
    }

}
