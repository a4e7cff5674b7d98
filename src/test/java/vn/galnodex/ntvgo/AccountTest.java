package vn.galnodex.ntvgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.BeforeClass;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.comment.CommentFragment;
import app.comment.LoginFragment;
import app.comment.RegisterFragment;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.activity.DetailNewsActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.util.ApiJsonParser;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.server();
    }

    @Before
    public void facebookSdk() {
        // what the Facebook SDK's FacebookInitProvider does from its manifest entry, which this build's manifest lacks
        FacebookSdk.setApplicationId("100000000000000");
        FacebookSdk.sdkInitialize(MyApplication.getInstance());
    }

    private static ConfigInfo user() {
        return MyApplication.getInstance().getUserManager().getCurrentUser();
    }

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    /** The panel fragment shown over the screen once it is of the given kind. */
    private static View panel(BaseActivity activity, Class<? extends Fragment> kind) {
        Fragment[] f = new Fragment[1];
        AppHost.idleUntil(() -> kind.isInstance(f[0] = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog))
                && f[0].getView() != null, 15000);
        return f[0].getView();
    }

    private static View openLogin(MainActivity main) {
        main.findViewById(R.id.buttonLogin).performClick();
        return panel(main, LoginFragment.class);
    }

    private static void login(View form, String email, String password) {
        ((TextView) form.findViewById(R.id.editUsername)).setText(email);
        ((TextView) form.findViewById(R.id.editPassword)).setText(password);
        form.findViewById(R.id.buttonLogin).performClick();
    }

    private static MainActivity startLoggedIn() {
        prefs().edit().putString("USERNAME", "demo@example.com").putString("PASSWORD", "123456").putInt("LOGIN_TYPE", 1).apply();
        MainActivity main = AppHost.start();
        AppHost.idleUntil(() -> user() != null, 15000);
        return main;
    }

    @Test
    public void emailLoginFromTheDrawerKeepsTheServersTokenAndShowsTheLoggedInDrawer() {
        MainActivity main = AppHost.start();
        login(openLogin(main), "demo@example.com", "123456");
        AppHost.idleUntil(() -> user() != null && main.findViewById(R.id.buttonLogout).getVisibility() == View.VISIBLE, 15000);
        assertEquals(32, user().getAccessToken().length());
        assertEquals(user().getAccessToken(), prefs().getString("ACCESS_TOKEN", null));
        assertEquals(View.GONE, main.findViewById(R.id.layoutLogin).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
        MainActivity main = AppHost.start();
        View form = openLogin(main);
        login(form, "demo@example.com", "");
        assertEquals(main.getString(R.string.msg_password_empty), Ui.toast());
        login(form, "demo@example.com", "sai-mat-khau");
        AppHost.idleUntil(() -> "Mật khẩu không đúng".equals(Ui.dialogMessage()), 15000);
        assertNull(user());
    }

    @Test
    public void autoLoginAtStartReplaysTheSavedLogin() {
        startLoggedIn();
        assertEquals("demo@example.com", user().getEmail());
        assertEquals(32, user().getAccessToken().length());
    }

    @Test
    public void facebookAutoLoginSendsTheSdksTokenAndTheServerAnswersWithItsOwn() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "100000000000000", "4242", null, null, null, null, null, null, null));
        prefs().edit().putString("USERNAME", "").putString("ACCESS_TOKEN", "fb-token-1").putString("USER_ID", "4242").putInt("LOGIN_TYPE", 2).apply();
        AppHost.start();
        AppHost.idleUntil(() -> user() != null, 15000);
        assertEquals("fb_4242", user().getName());
        assertEquals(32, user().getAccessToken().length());
    }

    @Test
    public void logoutFromTheDrawerAsksThenForgetsTheUser() {
        MainActivity main = startLoggedIn();
        AppHost.idleUntil(() -> main.findViewById(R.id.buttonLogout).getVisibility() == View.VISIBLE, 5000);
        main.findViewById(R.id.buttonLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonRight).performClick();
        AppHost.idleUntil(() -> main.findViewById(R.id.layoutLogin).getVisibility() == View.VISIBLE, 5000);
        assertNull(user());
        assertEquals(-1, prefs().getInt("LOGIN_TYPE", 0));
    }

    private static void fillRegister(View form, String name, String email, String password, String confirm) {
        ((TextView) form.findViewById(R.id.editName)).setText(name);
        ((TextView) form.findViewById(R.id.editUsername)).setText(email);
        ((TextView) form.findViewById(R.id.editPassword)).setText(password);
        ((TextView) form.findViewById(R.id.editPasswordConfirm)).setText(confirm);
        form.findViewById(R.id.buttonRegister).performClick();
    }

    @Test
    public void registerFromTheDrawerOpensLoginAndTheNewAccountLogsIn() {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.buttonRegister).performClick();
        fillRegister(panel(main, RegisterFragment.class), "Bạn Mới", "moi@example.com", "matkhau1", "matkhau1");
        login(panel(main, LoginFragment.class), "moi@example.com", "matkhau1");
        AppHost.idleUntil(() -> user() != null, 15000);
        assertEquals("Bạn Mới", user().getFullName());
    }

    @Test
    public void registerFieldChecksShowTheirOwnMessages() {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.buttonRegister).performClick();
        View form = panel(main, RegisterFragment.class);
        String[][] cases = {{"", "a@b.vn", "123456", "123456", main.getString(R.string.msg_name_empty)},
                {"Tên", "a@b.vn", "123", "123", main.getString(R.string.msg_password_invalid)},
                {"Tên", "a@b.vn", "123456", "654321", main.getString(R.string.msg_confirm_password_invalid)}};
        for (String[] c : cases) {
            fillRegister(form, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], Ui.toast());
        }
    }

    private static DetailNewsActivity commentsOf(String id) {
        ItemNews news = new ItemNews();
        news.setIdString(id);
        news.setType("news");
        DetailNewsActivity article = Robolectric.buildActivity(DetailNewsActivity.class,
                new android.content.Intent(MyApplication.getInstance(), DetailNewsActivity.class).putExtra("result", (android.os.Parcelable) news)).setup().get();
        AppHost.idleUntil(() -> ((TextView) article.findViewById(R.id.textTitle)).getText().length() > 0, 15000);
        article.findViewById(R.id.buttonComment).performClick();
        return article;
    }

    @Test
    public void commentsShowWithRepliesAndSendingWithoutLoginOpensLogin() {
        AppHost.start();
        DetailNewsActivity article = commentsOf("101");
        View panel = panel(article, CommentFragment.class);
        AppHost.idleUntil(() -> Ui.shows(article, "Tin rất hữu ích") && Ui.shows(article, "Đồng ý"), 15000);
        ((TextView) panel.findViewById(R.id.editComment)).setText("Chào");
        panel.findViewById(R.id.buttonSendComment).performClick();
        panel(article, LoginFragment.class);
    }

    @Test
    public void aLoggedInCommentIsPostedAndARefusedOneIsShownNotAdded() {
        startLoggedIn();
        DetailNewsActivity article = commentsOf("101");
        View panel = panel(article, CommentFragment.class);
        AppHost.idleUntil(() -> Ui.shows(article, "Tin rất hữu ích"), 15000);
        ((TextView) panel.findViewById(R.id.editComment)).setText("Bài viết hay");
        panel.findViewById(R.id.buttonSendComment).performClick();
        AppHost.idleUntil(() -> Ui.shows(article, "Bài viết hay") && Ui.shows(article, "Vừa xong"), 15000);

        user().setAccessToken("het-han");
        ((TextView) panel.findViewById(R.id.editComment)).setText("Không gửi được");
        panel.findViewById(R.id.buttonSendComment).performClick();
        AppHost.idleUntil(() -> "Vui lòng đăng nhập".equals(Ui.toast()), 15000);
        assertFalse(Ui.shows(article, "Không gửi được"));
    }

    @Test
    public void parseUserRejectsABlankEmailOrToken() {
        assertNull(ApiJsonParser.parseUser(ApiJsonParser.parseObject("{\"email\":\"\",\"access_token\":\"t\"}")));
        assertNull(ApiJsonParser.parseUser(ApiJsonParser.parseObject("{\"email\":\"a@b.vn\",\"access_token\":\"\"}")));
        assertTrue(ApiJsonParser.parseUser(ApiJsonParser.parseObject("{\"email\":\"a@b.vn\",\"access_token\":\"t\"}")) != null);
    }
}
