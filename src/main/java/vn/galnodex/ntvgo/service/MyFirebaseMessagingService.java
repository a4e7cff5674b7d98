/*
 * Receives Firebase token refreshes and data messages, and turns each data message into a system
 * notification. onMessageReceived copies known data keys into a NotificationPayload held in the
 * shared payload field and broadcasts a live event for "live" card types. loadImagesThenNotify
 * then downloads the icon and image URLs one after the other on background tasks. Their callbacks
 * arrive on the main thread, restore the captured payload under the service's lock and call
 * clearBitmaps, which builds and posts the notification; buildNotification picks the tap action
 * from the card type and posts nothing for unrecognized types.
 */
package vn.galnodex.ntvgo.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.HandleNotificationActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.model.ItemHome;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.model.NotificationPayload;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so numbering carries across service instances within the process; each posted
     * notification takes the next id and is added rather than replacing an earlier one.
     */
    private static int notificationId = 1;

    private NotificationManager notificationManager;
    /**
     * Builder and channel share this id; on API 26+ the channel's settings, not the builder's,
     * decide sound, lights and vibration.
     */
    private String channelId = "MyAppNotification";
    private String channelName = "App";
    private Bitmap iconBitmap;
    private Bitmap largeIcon;
    /**
     * Shared by the message handler and the download callbacks; a newer message can replace it
     * while images for an older one are still loading.
     */
    private NotificationPayload payload;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try {
            // Wrapped so a registration error does not propagate out of the Firebase callback.
            new FcmRegistrar(MyFirebaseMessagingService.this).updateToken(s);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public synchronized void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A null or empty data map ends handling here, so nothing is broadcast or posted.
        if (remoteMessage == null) {
            return;
        }

        if (remoteMessage.getData() == null) {
            return;
        }

        if (remoteMessage.getData().size() == 0) {
            return;
        }

        AppLog.log("myFirebaseData_remoteMessage", "" + remoteMessage.getData().toString());

        Map<String, String> data = remoteMessage.getData();
        payload = new NotificationPayload();
        Set<String> keySet = data.keySet();
        for (String key : keySet) {
            if (key == null) {
                continue;
            }
            key = key.trim();
            String value = data.get(key);
            if (key.equals("card_type")) {
                payload.setCardType(value);
                continue;
            }
            if (key.equals("type")) {
                payload.setType(value);
                continue;
            }
            if (key.equals("title")) {
                payload.setTitle(value);
                continue;
            }
            if (key.equals("body")) {
                payload.setBody(value);
                continue;
            }
            if (key.equals("icon")) {
                payload.setIcon(value);
                continue;
            }
            if (key.equals("news_id")) {
                payload.setNewsId(value);
                continue;
            }
            if (key.equals("img")) {
                payload.setImg(value);
            }
            // An empty or non-numeric value leaves categoryId at 0; for example "7" sets 7, while
            // "abc" is printed and ignored.
            if (key.equals("category_id")) {
                try {
                    if (!TextUtils.isEmpty(value)) {
                        payload.setCategoryId(Integer.parseInt(value));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Read for each message from the app's string resources, then used as the channel's
        // display name.
        channelName = getString(R.string.app_name);
        // Live messages do both: the broadcast now and a normal notification below.
        if ("live".equals(payload.getCardType())) {
            notifyLive();
        }
        loadImagesThenNotify();
    }

    // Tells a running app that a channel is live: BaseActivity's receiver shows the live-now popup
    private void notifyLive() {
        // Defaults to 0 when news_id is missing or not a number; parseInt of null also throws
        // NumberFormatException, which is caught. For example news_id "42" and category_id "7"
        // give an auction with id 42 and index 7.
        int groupId = 0;
        try {
            groupId = Integer.parseInt(payload.getNewsId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        ArrayList<ItemAuction> auctions = new ArrayList<>();
        auctions.add(new ItemAuction(groupId, payload.getCategoryId(), payload.getTitle(), payload.getImg(), true));
        Intent intent = new Intent("ACTION_NOTIFY_LIVE");
        // Limited to this app's own package, so only its receivers get the broadcast.
        intent.setPackage(getPackageName());
        intent.putExtra("result", new ItemHome(payload.getTitle(), "live", null, auctions));
        sendBroadcast(intent);
    }

    //region ASYNC TASK & HTTPS _ Load Bitmap image

    private void clearBitmaps() {
        // Build errors are printed and swallowed, so the bitmaps are still released.
        try {
            buildNotification();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        iconBitmap = null;
        largeIcon = null;
    }

    @SuppressLint("NewApi")
    private void downloadBitmap(String url, final BitmapCallback callback) {
        try {
            // Relaxes the calling thread's StrictMode policy to permit everything; the download
            // itself runs on the AsyncTask pool.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapDownloadTask task = new BitmapDownloadTask(url);
        task.setListener(new BitmapDownloadTask.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (callback != null) {
                    callback.onBitmapReady(bitmap);
                }
            }
        });
        // THREAD_POOL_EXECUTOR lets downloads for different messages run in parallel rather than
        // queueing behind one another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes one of four paths: icon then image, icon only, image only, or neither, and each ends
     * in clearBitmaps. A failed download hands back null, and the notification is still posted,
     * just without that picture.
     */
    private void loadImagesThenNotify() {
        AppLog.log("myFirebaseData", payload.toJsonString());

        // A message without a title is dropped here, even a live one whose broadcast has already
        // gone out.
        if (MyApplication.getInstance().isBlank(payload.getTitle())) {
            // Phai co title moi bat thong bao
            return;
        }

        // Captured so the callbacks build with this message's data even if another message has
        // since replaced payload.
        final NotificationPayload current = payload;

        // Truoc tien load icon trong bang notification
        if (!MyApplication.getInstance().isBlank(payload.getIcon())) {
            downloadBitmap(payload.getIcon(), new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    iconBitmap = bitmap;
                    // Sau khi load icon ok roi thi load hinh phia ben phai roi moi lam
                    if (!MyApplication.getInstance().isBlank(current.getImg())) {
                        downloadBitmap(current.getImg(), new BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                // Uses the same monitor as onMessageReceived, so restoring payload
                                // and building cannot interleave with a new message's parsing.
                                synchronized (MyFirebaseMessagingService.this) {
                                    payload = current;
                                    largeIcon = bitmap;

                                    // Build thong bao, roi clear icon bitmap
                                    clearBitmaps();
                                }
                            }
                        });
                    } else {
                        // Build thong bao, roi clear icon bitmap
                        synchronized (MyFirebaseMessagingService.this) {
                            payload = current;
                            clearBitmaps();
                        }
                    }
                }
            });
        } else if (!MyApplication.getInstance().isBlank(payload.getImg())) {
            downloadBitmap(payload.getImg(), new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    synchronized (MyFirebaseMessagingService.this) {
                        payload = current;
                        largeIcon = bitmap;
                        clearBitmaps();
                    }
                }
            });
        } else {
            // Build thong bao, roi clear icon bitmap
            clearBitmaps();
        }

    }

    /**
     * Reads payload and largeIcon, so both must be set first; loadImagesThenNotify does this under
     * the service lock.
     */
    private void buildNotification() {
        String title = payload.getTitle();
        String body = payload.getBody();
        // A null body becomes "", so the isEmpty check below works and the big-text style is
        // skipped.
        if (body == null) {
            body = "";
        }

        // 2.Khai bao notification manager
        int sdk_int = Build.VERSION.SDK_INT;
        if (sdk_int >= Build.VERSION_CODES.M) {
            notificationManager = getSystemService(NotificationManager.class);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Off 1000 ms, vibrate 1000 ms, off 1000 ms. Like setLights (500 ms on, 500 ms off), the
        // builder's pattern governs only below API 26, where channels do not exist.
        long[] vPattern = new long[]{1000, 1000, 1000};

        // 3.Khai bao & dinh nghia builder
        int resSmallIcon = R.mipmap.ic_app_notification_color;
        // Below Lollipop the color icon is used; from API 21 the other mipmap is used.
        if (sdk_int >= Build.VERSION_CODES.LOLLIPOP) {
            resSmallIcon = R.mipmap.ic_app_notification;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(resSmallIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setLights(Color.BLUE, 500, 500)
                .setVibrate(vPattern)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(ContextCompat.getColor(this, R.color.bg_color_actionbar));

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        // Set style
        if (!body.isEmpty()) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(body)
                    .setBigContentTitle(title);
            builder.setStyle(style);
        }

        // 2.1 Tao chanel
        if (sdk_int >= Build.VERSION_CODES.O) {
            // Notification channels exist only on API 26+
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Runs for every notification; re-creating an existing channel id does not reset
            // settings the user has changed.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }

        // 4.Xu ly phan bat su kien cho notification khi ng dung click vao

        // Soan PendingIntent
        PendingIntent resultPendingIntent = null;
        Intent intent = null;

        String newsType = payload.getCardType();
        // Card type drives the tap action, while the separate type key is only passed on as the
        // news item's type.
        if (newsType.equals("updateapp")) {
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // Opens the app's store listing through the market scheme; FLAG_ONE_SHOT lets the
            // PendingIntent fire only once.
            Uri url = Uri.parse("market://details?id=" + appPackageName);
            intent = new Intent(Intent.ACTION_VIEW, url);
            resultPendingIntent = PendingIntent.getActivity(this,
                    0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else if (newsType.equals("openapp") || newsType.equals("video") || newsType.equals("news") || newsType.equals("live")) {

            // CLEAR_TOP with SINGLE_TOP reuses an existing HandleNotificationActivity at the top
            // of the task instead of stacking another.
            intent = new Intent(this, HandleNotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (newsType.equals("video") || newsType.equals("news") || newsType.equals("live")) {
                ItemNews result = new ItemNews();
                String m_newsId = payload.getNewsId();
                // The raw id is kept as a string, and the numeric id is set only when it parses:
                // "123" sets 123, while "abc" leaves the default.
                result.setIdString(m_newsId);
                try {
                    int newsId = Integer.parseInt(m_newsId);
                    result.setId(newsId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                result.setCardType(newsType);
                result.setNewsType(newsType);
                result.setType(payload.getType());
                result.setCategoryId(payload.getCategoryId());

                Bundle bundle = new Bundle();
                bundle.putParcelable("result", result);
                intent.putExtras(bundle);

                // Tao action rieng, khong duplicate
                intent.setAction(Long.toString(System.currentTimeMillis()));
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(HandleNotificationActivity.class);
            stackBuilder.addNextIntent(intent);

            // These PendingIntents all use request code 0, and FLAG_UPDATE_CURRENT makes an equal
            // intent overwrite earlier extras. The timestamp action keeps video, news and live
            // intents distinct, while plain openapp intents have no action and share one
            // PendingIntent.
            resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }

        // Unrecognized or empty card types leave intent null, so nothing is posted and the id is
        // not advanced.
        if (intent != null && resultPendingIntent != null) {
            builder.setContentIntent(resultPendingIntent);

            notificationManager.notify(notificationId, builder.build());
            // Tang Id len
            notificationId++;
        }
    }

    //BITMAP CALLBACK
    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    //BITMAP ASYNC TASK
    static class BitmapDownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;

        interface OnBitmapLoadedListener {
            void onBitmapLoaded(Bitmap bitmap);
        }

        private OnBitmapLoadedListener listener;

        private void setListener(OnBitmapLoadedListener listener) {
            this.listener = listener;
        }

        private BitmapDownloadTask(String url) {
            this.url = url;
        }

        /**
         * Opens the URL with a 20-second connect timeout and decodes the response body; any
         * exception, or a body that does not decode, yields null.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL Url = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) Url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.setConnectTimeout(20000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    try {
                        Bitmap myBitmap = BitmapFactory.decodeStream(in);
                        return myBitmap;
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the listener and everything chained from
            // it run there too.
            if (listener != null) listener.onBitmapLoaded(result);
        }
    }

    //endregion
}
