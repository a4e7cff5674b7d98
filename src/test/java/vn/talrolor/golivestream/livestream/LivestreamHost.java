/*
 * Before each test this rule starts a StandInServer on a free port, points the app.server system
 * property at it, and logs a user in through the server's HTTP API; after the test it stops the
 * server and clears the property. before keeps the raw config and login replies, plus the app id,
 * token and user id. open later feeds those replies through the app's own parsers and builds
 * LivestreamActivity, so it depends on before having run. The other helpers reach the file manager
 * screen, create or list posts straight on the server, and pump the main looper while other
 * threads answer.
 */
package vn.talrolor.golivestream.livestream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.StandInServer;
import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.LivestreamActivity;
import vn.galnodex.ntvgo.util.ApiJsonParser;
import vn.talrolor.golivestream.ViewIds;
import vn.talrolor.golivestream.selectedfile.FileListFragment;

/**
 * A test rule: the stand-in server (app.server points the app at it), a user logged in on it, and LivestreamActivity
 * with the LiveStreamFragment it adds.
 */
public final class LivestreamHost extends ExternalResource {
    private final OkHttpClient http = new OkHttpClient();
    public StandInServer server;
    public String appId;
    public String token;
    public String userId;
    private String configJson;
    private String loginJson;
    public ActivityController<LivestreamActivity> controller;
    public LivestreamActivity activity;
    /**
     * Set only by fragment(), so it stays null until open or fragment has run.
     */
    public LiveStreamFragment fragment;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the server take any free port, so its address is always read back through
        // utilHost rather than fixed.
        server = StandInServer.start(0);
        System.setProperty("app.server", server.utilHost());
        // appId is still null at this point, so post sends an empty app_id with this first
        // request.
        configJson = post("api/config", Map.of(), null);
        JsonObject config = json(configJson);
        appId = config.get("app_id").getAsString();
        // The Secret-Key is the MD5 of the Unix time in seconds, the config's secret_key and the
        // app id joined in that order, with the same time sent in the Time header. For example, at
        // time t the text hashed is t + secret + appId.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Request.Builder login = new Request.Builder().header("Time", time)
                .header("Secret-Key", StandInServer.md5(time + config.get("secret_key").getAsString() + appId));
        loginJson = post("api/user/login", Map.of("email", "demo@example.com", "password", "123456"), login);
        JsonObject user = json(loginJson).getAsJsonObject("result");
        token = user.get("access_token").getAsString();
        userId = user.get("id").getAsString();
    }

    /** The app's way in: its config and the login reply through the app's parsers, the permissions granted, then
     * LivestreamActivity, which adds LiveStreamFragment itself (null while the activity still asks for permissions). */
    public LiveStreamFragment open(String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(granted);
        // The saved replies go through the app's parsers before the activity is built, so whatever
        // they set is already in place when LivestreamActivity starts.
        ApiJsonParser.parseAppConfig(ApiJsonParser.parseObject(configJson));
        ApiJsonParser.parseUser(ApiJsonParser.readObject(ApiJsonParser.parseObject(loginJson), "result"));
        controller = Robolectric.buildActivity(LivestreamActivity.class).setup();
        activity = controller.get();
        idle();
        return fragment();
    }

    /** The LiveStreamFragment that LivestreamActivity added, once it has. */
    public LiveStreamFragment fragment() {
        // The assignment also stores the result in the public fragment field, which openFileList
        // relies on.
        return fragment = (LiveStreamFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** The livestream screen's upload button: the file manager with the list of my posts, loaded. */
    public FileListFragment openFileList(int expected) {
        // All three permissions are granted so that open yields a fragment; with a null fragment
        // the next line would throw.
        open(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_MEDIA_VIDEO);
        fragment.requireView().findViewById(ViewIds.buttonUploadFile).performClick();
        // expected is the item count to wait for; if the list never reaches it, await fails after
        // 20 seconds.
        await(() -> fileList() != null && fileList().getItems().size() == expected);
        return fileList();
    }

    public FileListFragment fileList() {
        // The file list is a child of the fragment tagged fileManagerFragment, so the two tags are
        // looked up in turn; the result is null while either one is absent.
        Fragment manager = activity.getSupportFragmentManager().findFragmentByTag("fileManagerFragment");
        return manager == null ? null : (FileListFragment) manager.getChildFragmentManager().findFragmentByTag("FileListFragment");
    }

    /** Posts a file for the user straight to the server. */
    public void addPost(String name) throws IOException {
        // The post goes straight to the server with the rule's token and app id, bypassing the
        // app. Its content is a JSON string carrying duration and size, and its file part is three
        // fixed bytes.
        MultipartBody.Builder body = form(Map.of("access_token", token, "app_id", appId, "name", name, "content_type", "video",
                "content", "{\"duration\":\"5\",\"size\":\"3\"}"));
        body.addFormDataPart("file_link", name, RequestBody.create(new byte[]{1, 2, 3}));
        http.newCall(new Request.Builder().url(server.utilHost() + "files/api/v5/post/create").post(body.build()).build()).execute().close();
    }

    /** The user's first page of posts as the server lists them. */
    public JsonArray posts() throws IOException {
        // Goes through the private post helper, which adds app_id, and returns the result array of
        // the reply.
        return json(post("files/api/v5/post/index", Map.of("access_token", token), null)).getAsJsonArray("result");
    }

    public static void idle() {
        // Advances the main looper's clock by 100 ms and runs whatever comes due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until done holds (the server and the streamer answer on other threads). */
    public static void await(BooleanSupplier done) {
        // Each pass idles 100 ms of looper time and sleeps 10 ms of real time so that other
        // threads can reply; the 20 s limit is measured in wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static MultipartBody.Builder form(Map<String, String> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        params.forEach(body::addFormDataPart);
        return body;
    }

    private String post(String path, Map<String, String> params, Request.Builder request) throws IOException {
        MultipartBody.Builder body = form(params);
        body.addFormDataPart("app_id", appId == null ? "" : appId);
        Request.Builder builder = request == null ? new Request.Builder() : request;
        // try-with-resources closes the response once its body has been read into a string.
        try (okhttp3.Response response = http.newCall(builder.url(server.utilHost() + path).post(body.build()).build()).execute()) {
            return response.body().string();
        }
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Override
    protected void after() {
        server.stop();
        // Clearing the property stops one test's server address from carrying over into the next
        // test.
        System.clearProperty("app.server");
    }
}
