/*
 * Drives the app's account and comment flows end to end under Robolectric, against the local
 * server that AppHost starts. The flows covered are email login, the saved login replayed at
 * start, Facebook and Google sign-in, logout, registration, and posting comments and replies. Each
 * test clicks a button that shows a panel fragment in R.id.frameLayoutDialog, fills its fields,
 * then polls with AppHost.idleUntil while replies arrive on other threads. The results are read
 * from two places: the application's user manager, which holds the signed-in user, and the CONFIG
 * preferences, where the login is kept. Results of the third-party sign-in screens are handed back
 * by hand through receiveResult.
 */
package vn.galnodex.ntvgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.FacebookHost;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.comment.CommentFragment;
import app.comment.LoginFragment;
import app.comment.RegisterFragment;
import stubs.server.StandInServer;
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
        // Runs before any test's Application exists, as AppHost.server requires, so the app's base
        // address points at the local server.
        AppHost.server();
    }

    @Before
    public void facebookSdk() {
        // a device starts the manifest's providers with the app; Robolectric starts them only when asked
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    private static ConfigInfo user() {
        // Null while nobody is logged in. Tests poll for non-null as the sign that a login reply
        // was handled.
        return MyApplication.getInstance().getUserManager().getCurrentUser();
    }

    private static SharedPreferences prefs() {
        // The file the app saves its login into. The USERNAME, PASSWORD, ACCESS_TOKEN, USER_ID and
        // LOGIN_TYPE keys are read or seeded below.
        return MyApplication.getInstance().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
    }

    /** The panel fragment shown over the screen once it is of the given kind. */
    private static View panel(BaseActivity activity, Class<? extends Fragment> kind) {
        Fragment[] f = new Fragment[1];
        // The condition stores the lookup in f[0] on every poll, so the lambda can hand it out. It
        // also waits for the view, since the fragment can be found before its view exists.
        AppHost.idleUntil(() -> kind.isInstance(f[0] = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog))
                && f[0].getView() != null, 15000);
        return f[0].getView();
    }

    private static View openLogin(MainActivity main) {
        main.findViewById(R.id.buttonLogin).performClick();
        // The drawer's button shows the login panel; panel then waits until that panel is a
        // LoginFragment with a view.
        return panel(main, LoginFragment.class);
    }

    private static void login(View form, String email, String password) {
        ((TextView) form.findViewById(R.id.editUsername)).setText(email);
        ((TextView) form.findViewById(R.id.editPassword)).setText(password);
        // Field checks answer at once with a toast. A valid form is sent to the server, and its
        // answer comes later.
        form.findViewById(R.id.buttonLogin).performClick();
    }

    private static MainActivity startLoggedIn() {
        // Seeds a saved email login (LOGIN_TYPE 1) before start, so the app logs in by itself at
        // launch. apply updates the in-memory preferences at once, so the app sees the values when
        // it reads them.
        prefs().edit().putString("USERNAME", "demo@example.com").putString("PASSWORD", "123456").putInt("LOGIN_TYPE", 1).apply();
        MainActivity main = AppHost.start();
        AppHost.idleUntil(() -> user() != null, 15000);
        return main;
    }

    @Test
    public void emailLoginFromTheDrawerKeepsTheServersTokenAndShowsTheLoggedInDrawer() {
        MainActivity main = AppHost.start();
        login(openLogin(main), "demo@example.com", "123456");
        // Both the user and the drawer's logout button are awaited, since the drawer updates after
        // the user is set.
        AppHost.idleUntil(() -> user() != null && main.findViewById(R.id.buttonLogout).getVisibility() == View.VISIBLE, 15000);
        // The token is the server's, 32 characters long, and the same value is saved under
        // ACCESS_TOKEN.
        assertEquals(32, user().getAccessToken().length());
        assertEquals(user().getAccessToken(), prefs().getString("ACCESS_TOKEN", null));
        // The drawer's login block is hidden once logged in.
        assertEquals(View.GONE, main.findViewById(R.id.layoutLogin).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
        MainActivity main = AppHost.start();
        View form = openLogin(main);
        login(form, "demo@example.com", "");
        // An empty password never reaches the server: the toast is already shown when the click
        // returns, without idling.
        assertEquals(main.getString(R.string.msg_password_empty), Ui.toast());
        login(form, "demo@example.com", "sai-mat-khau");
        // A wrong password does reach the server, and its own message text is shown in a dialog.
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
        // The SDK's current token matches the saved ACCESS_TOKEN and USER_ID. LOGIN_TYPE 2 with an
        // empty USERNAME makes the start-up replay use Facebook.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-1", "100000000000000", "4242", null, null, null, null, null, null, null));
        prefs().edit().putString("USERNAME", "").putString("ACCESS_TOKEN", "fb-token-1").putString("USER_ID", "4242").putInt("LOGIN_TYPE", 2).apply();
        AppHost.start();
        AppHost.idleUntil(() -> user() != null, 15000);
        // The name fb_4242 is built from the USER_ID that was sent. The 32-character token is the
        // server's own, not fb-token-1, which has 10 characters.
        assertEquals("fb_4242", user().getName());
        assertEquals(32, user().getAccessToken().length());
    }

    /** The activity the app started for a result, of the given class (the app asks for permissions too). */
    private static ShadowActivity.IntentForResult startedFor(Activity activity, Class<?> kind) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        AppHost.idleUntil(() -> {
            // getNextStartedActivityForResult removes each entry it returns, so skipped intents
            // are gone for later calls. These include those without a component and those for
            // other classes, such as permission requests.
            for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                // (found[0] = r) != null holds whenever r is non-null, so it stores the match and
                // ends the wait in one expression.
                if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(kind.getName())) return (found[0] = r) != null;
            }
            return false;
        }, 5000);
        return found[0];
    }

    @Test
    public void facebookLoginSendsTheSdksTokenAndEmailToTheServerAndShowsTheLoggedInDrawer() {
        // Set before the click: the email the test expects afterwards comes only from this /me
        // answer. Its id matches the token's user id, 4343.
        FacebookHost.graphMe("{\"id\":\"4343\",\"email\":\"fb4343@example.com\"}");
        MainActivity main = AppHost.start();
        openLogin(main).findViewById(R.id.buttonLoginFacebook).performClick();
        ShadowActivity.IntentForResult login = startedFor(main, FacebookActivity.class);
        AccessToken token = new AccessToken("fb-token-2", "100000000000000", "4343", Arrays.asList("public_profile", "email"), null, null,
                AccessTokenSource.CHROME_CUSTOM_TAB, null, null, null);
        // Answers the captured request as a finished FacebookActivity would, with RESULT_OK and a
        // token result built from that same intent.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, FacebookHost.loggedIn(login.intent, token));
        AppHost.idleUntil(() -> user() != null && main.findViewById(R.id.buttonLogout).getVisibility() == View.VISIBLE, 15000);
        assertEquals("fb4343@example.com", user().getEmail());
        // Login types seen in these tests: 1 for email, 2 for Facebook, 3 for Google, and -1 after
        // logout.
        assertEquals(2, prefs().getInt("LOGIN_TYPE", 0));
        assertEquals(user().getAccessToken(), prefs().getString("ACCESS_TOKEN", null));
    }

    @Test
    public void googleSignInSendsTheIdTokenToTheServerAndShowsTheLoggedInDrawer() throws Exception {
        MainActivity main = AppHost.start();
        openLogin(main).findViewById(R.id.buttonLoginGoogle).performClick();
        ShadowActivity.IntentForResult signIn = startedFor(main, SignInHubActivity.class);
        // without Play services the sign-in page cannot answer; the host hands back its result: the account in the SDK's own form
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"77\",\"tokenId\":\"gg-id-token\",\"email\":\"gg@example.com\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"77\",\"grantedScopes\":[]}");
        // The extras use the keys and values the sign-in SDK reads from its result intent. The
        // account's expirationTime is an hour ahead, in seconds, so it is not already expired.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        AppHost.idleUntil(() -> user() != null && main.findViewById(R.id.buttonLogout).getVisibility() == View.VISIBLE, 15000);
        // gg_ plus the first 10 hex characters of the ID token's MD5 shows the server keyed the
        // account on the ID token it received.
        assertEquals("gg_" + StandInServer.md5("gg-id-token").substring(0, 10), user().getName());
        assertEquals(3, prefs().getInt("LOGIN_TYPE", 0));
    }

    @Test
    public void logoutFromTheDrawerAsksThenForgetsTheUser() {
        MainActivity main = startLoggedIn();
        AppHost.idleUntil(() -> main.findViewById(R.id.buttonLogout).getVisibility() == View.VISIBLE, 5000);
        main.findViewById(R.id.buttonLogout).performClick();
        // The click only asks, through a dialog, and does not log out yet.
        assertEquals(main.getString(R.string.logout_msg), Ui.dialogMessage());
        // The left button dismisses the dialog and the user stays logged in.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLeft).performClick();
        assertTrue(user() != null);
        main.findViewById(R.id.buttonLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The right button confirms the logout.
        confirm.findViewById(R.id.buttonRight).performClick();
        AppHost.idleUntil(() -> main.findViewById(R.id.layoutLogin).getVisibility() == View.VISIBLE, 5000);
        assertNull(user());
        // -1 differs from the default 0 passed here, so the logout wrote the key instead of just
        // removing it.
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
        // A successful registration replaces the register panel with the login panel, which the
        // next line waits for.
        fillRegister(panel(main, RegisterFragment.class), "Bạn Mới", "moi@example.com", "matkhau1", "matkhau1");
        login(panel(main, LoginFragment.class), "moi@example.com", "matkhau1");
        AppHost.idleUntil(() -> user() != null, 15000);
        // The full name comes from the registration form, so the login found the account just
        // created.
        assertEquals("Bạn Mới", user().getFullName());
    }

    @Test
    public void registerFieldChecksShowTheirOwnMessages() {
        MainActivity main = AppHost.start();
        main.findViewById(R.id.buttonRegister).performClick();
        View form = panel(main, RegisterFragment.class);
        // Each row breaks one check: an empty name, a 3-character password where 6 characters
        // pass, and a confirmation that differs.
        String[][] cases = {{"", "a@b.vn", "123456", "123456", main.getString(R.string.msg_name_empty)},
                {"Tên", "a@b.vn", "123", "123", main.getString(R.string.msg_password_invalid)},
                {"Tên", "a@b.vn", "123456", "654321", main.getString(R.string.msg_confirm_password_invalid)}};
        for (String[] c : cases) {
            fillRegister(form, c[0], c[1], c[2], c[3]);
            // These checks answer before any request, so the toast is there as soon as the click
            // returns.
            assertEquals(c[4], Ui.toast());
        }
        // the server's refusal is shown and the form stays: only status 200 opens login
        fillRegister(form, "Tên", "demo@example.com", "123456", "123456");
        AppHost.idleUntil(() -> "Email đã được đăng ký".equals(Ui.dialogMessage()), 15000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog) instanceof RegisterFragment);
    }

    private static DetailNewsActivity commentsOf(String id) {
        ItemNews news = new ItemNews();
        news.setIdString(id);
        news.setType("news");
        // The cast selects the Parcelable overload of putExtra under the extra name "result" that
        // the activity reads.
        DetailNewsActivity article = Robolectric.buildActivity(DetailNewsActivity.class,
                new android.content.Intent(MyApplication.getInstance(), DetailNewsActivity.class).putExtra("result", (android.os.Parcelable) news)).setup().get();
        // The title fills in once the article's own request has answered. Only then is the comment
        // button clicked.
        AppHost.idleUntil(() -> ((TextView) article.findViewById(R.id.textTitle)).getText().length() > 0, 15000);
        article.findViewById(R.id.buttonComment).performClick();
        return article;
    }

    @Test
    public void commentsShowWithRepliesAndSendingWithoutLoginOpensLogin() {
        // Runs the app first, which also takes down an earlier test's screens, even though the
        // article activity is built directly.
        AppHost.start();
        DetailNewsActivity article = commentsOf("101");
        View panel = panel(article, CommentFragment.class);
        // Both a comment and its reply for article 101 come from the server.
        AppHost.idleUntil(() -> Ui.shows(article, "Tin rất hữu ích") && Ui.shows(article, "Đồng ý"), 15000);
        ((TextView) panel.findViewById(R.id.editComment)).setText("Chào");
        panel.findViewById(R.id.buttonSendComment).performClick();
        // With no user, sending shows the login panel inside the article instead of posting.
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
        // The posted comment appears together with the time text the app gives it.
        AppHost.idleUntil(() -> Ui.shows(article, "Bài viết hay") && Ui.shows(article, "Vừa xong"), 15000);

        // Only the in-memory token changes, to one the server does not accept, so the next send is
        // refused.
        user().setAccessToken("het-han");
        ((TextView) panel.findViewById(R.id.editComment)).setText("Không gửi được");
        panel.findViewById(R.id.buttonSendComment).performClick();
        // Waits for the server's refusal, shown as a toast, and for the send button to be usable
        // again.
        AppHost.idleUntil(() -> "Vui lòng đăng nhập".equals(Ui.toast()) && panel.findViewById(R.id.buttonSendComment).isEnabled(), 15000);
        // A refused comment is not added to the list.
        assertFalse(Ui.shows(article, "Không gửi được"));
    }

    /** The comment item's own view of that id, not one of its replies' (they use the same layout, inside layoutReplyList). */
    private static View own(View item, int id) {
        ViewGroup group = (ViewGroup) item;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct children are searched. The reply list is skipped whole, and any other
            // child's subtree is searched for the id.
            View found = group.getChildAt(i).getId() == R.id.layoutReplyList ? null : group.getChildAt(i).findViewById(id);
            if (found != null) return found;
        }
        // Null when the item has no such view outside its replies.
        return null;
    }

    @Test
    public void aReplyIsPostedWithItsParentAndShownUnderIt() {
        startLoggedIn();
        DetailNewsActivity article = commentsOf("101");
        RecyclerView list = panel(article, CommentFragment.class).findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> Ui.shows(article, "Tin rất hữu ích"), 15000);
        // The first comment's own reply button; replies share the layout, so a plain findViewById
        // could reach a reply's.
        own(list.getChildAt(0), R.id.buttonReply).performClick();
        View[] box = new View[1];
        // Item 0 is fetched again on each poll, since the list may rebind its rows.
        AppHost.idleUntil(() -> (box[0] = own(list.getChildAt(0), R.id.layoutReply)).getVisibility() == View.VISIBLE, 5000);
        ((TextView) box[0].findViewById(R.id.editReply)).setText("Cảm ơn bạn");
        box[0].findViewById(R.id.buttonSend).performClick();
        // The reply is shown inside its parent's reply list, not as a new top-level comment.
        AppHost.idleUntil(() -> Ui.find(list.getChildAt(0).findViewById(R.id.layoutReplyList), "Cảm ơn bạn") != null, 15000);

        // stored under its parent: the article's comments read again show it in the parent's replies
        DetailNewsActivity again = commentsOf("101");
        RecyclerView reloaded = panel(again, CommentFragment.class).findViewById(R.id.recyclerView);
        // The child count is checked first, because getChildAt(0) is null until the reloaded list
        // has rows.
        AppHost.idleUntil(() -> reloaded.getChildCount() > 0
                && Ui.find(reloaded.getChildAt(0).findViewById(R.id.layoutReplyList), "Cảm ơn bạn") != null, 15000);
    }

    @Test
    public void parseUserRejectsABlankEmailOrToken() {
        // A blank email or a blank access_token gives null; the third line shows both filled gives
        // a user.
        assertNull(ApiJsonParser.parseUser(ApiJsonParser.parseObject("{\"email\":\"\",\"access_token\":\"t\"}")));
        assertNull(ApiJsonParser.parseUser(ApiJsonParser.parseObject("{\"email\":\"a@b.vn\",\"access_token\":\"\"}")));
        assertTrue(ApiJsonParser.parseUser(ApiJsonParser.parseObject("{\"email\":\"a@b.vn\",\"access_token\":\"t\"}")) != null);
    }
}
