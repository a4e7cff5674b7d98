package lib.video.extractor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finds the direct stream URLs of a YouTube video: it reads the watch page's player response and
 * keeps every format that carries a plain "url" (ciphered formats are skipped), keyed by itag.
 * The listener is called on the main thread, with null streams when nothing could be read.
 * The argument of extract is a watch URL or a bare video id.
 */
public class VideoUrlExtractor {
    public interface ExtractionListener {
        void onExtractionComplete(SparseArray<ExtractedStream> streams, ExtractionContext context);
    }

    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExtractionListener listener;
    private volatile boolean cancelled;
    private Thread worker;

    public VideoUrlExtractor(Context context) {
    }

    public void setListener(ExtractionListener listener) {
        this.listener = listener;
    }

    public void extract(final String youtubeUrl) {
        cancelled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<ExtractedStream> streams = null;
                String videoId = videoId(youtubeUrl);
                ExtractionContext context = new ExtractionContext(videoId, null, false);
                try {
                    // the system property app.server (a stand-in server's address) takes the place of the YouTube host
                    String server = System.getProperty("app.server");
                    Request request = new Request.Builder().url((server != null ? server + "youtube/" : "https://www.youtube.com/") + "watch?v=" + videoId)
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0 Safari/537.36")
                            .build();
                    String page;
                    try (Response response = client.newCall(request).execute()) {
                        page = response.body() != null ? response.body().string() : "";
                    }
                    JSONObject player = playerResponse(page);
                    if (player != null) {
                        JSONObject details = player.optJSONObject("videoDetails");
                        context = new ExtractionContext(videoId, details != null ? details.optString("title") : null,
                                details != null && details.optBoolean("isLive"));
                        streams = new SparseArray<>();
                        JSONObject data = player.optJSONObject("streamingData");
                        if (data != null) {
                            addFormats(streams, data.optJSONArray("formats"));
                            addFormats(streams, data.optJSONArray("adaptiveFormats"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final SparseArray<ExtractedStream> result = streams;
                final ExtractionContext meta = context;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && listener != null) {
                            listener.onExtractionComplete(result, meta);
                        }
                    }
                });
            }
        });
        worker.start();
    }

    /** Stops delivering the result and interrupts the running read. */
    public void cancel() {
        cancelled = true;
        if (worker != null) {
            worker.interrupt();
        }
    }

    private static String videoId(String url) {
        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("v");
        if (id == null) {
            id = uri.getLastPathSegment();
        }
        return id;
    }

    private static JSONObject playerResponse(String page) throws Exception {
        String marker = "ytInitialPlayerResponse = ";
        int start = page.indexOf(marker);
        if (start < 0) {
            return null;
        }
        start += marker.length();
        int end = page.indexOf(";</script>", start);
        if (end < 0) {
            end = page.indexOf("};", start) + 1;
        }
        return new JSONObject(page.substring(start, end));
    }

    private static void addFormats(SparseArray<ExtractedStream> streams, JSONArray formats) {
        if (formats == null) {
            return;
        }
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.optJSONObject(i);
            if (format == null || !format.has("url")) {
                continue;
            }
            int itag = format.optInt("itag");
            streams.put(itag, new ExtractedStream(new YtFormat(itag), format.optString("url")));
        }
    }
}
