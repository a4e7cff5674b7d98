/*
 * A Runnable that HandleNotificationActivity posts to the UI thread. It finishes that activity
 * and, one second later, runs OpenLiveMainTask, which reads this task's activity and category.
 */
package vn.galnodex.ntvgo.activity;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import vn.galnodex.ntvgo.model.ItemHomeCategory;

class FinishAndOpenLiveTask implements Runnable {

    final HandleNotificationActivity this$0;

    final AppCompatActivity activity;

    final ItemHomeCategory category;

    public void run() {
        this$0.finish();
        // The one-second delay lets the finish take effect before MainActivity is asked to open
        // the category.
        new Handler(Looper.getMainLooper()).postDelayed(new OpenLiveMainTask(this), 1000);
    }

    FinishAndOpenLiveTask(HandleNotificationActivity this$0,
                          AppCompatActivity activity, ItemHomeCategory category) {
        this.this$0 = this$0;
        this.activity = activity;
        this.category = category;
    }
}
