/*
 * Shows a login form and signs the user in with a username and password, through Facebook, or
 * through Google; each route ends in performLogin, which picks the endpoint and parameters from
 * loginType and posts them through ApiClient. The social routes first fill the shared fields
 * accessToken, userId and email from their SDK result, then call performLogin with null
 * credentials. A successful response goes through handleLoginResponse, which stores the user info
 * in app state, saves the login through the host activity and closes the form via the
 * DismissListener. Click handlers are wired only when the fragment has arguments, and closing
 * depends on setDismissListener having been called.
 */
package app.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

import app.home.callbacks.BooleanResultListener;
import app.home.callbacks.DismissListener;

import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.activity.MainActivity;
import vn.galnodex.ntvgo.app.AppLog;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;

/**
 * Every handler casts getActivity() to BaseActivity, so the fragment only works inside a
 * BaseActivity host.
 */
public class LoginFragment extends Fragment {

    /**
     * Selects the login route: 1 for username and password, 2 for Facebook, 3 for Google;
     * performLogin reads it to choose the endpoint, and handleLoginResponse reads it to choose the
     * saved username.
     */
    private int loginType = 1;

    /**
     * Created on the first login and then reused; any request in flight is cancelled before a new
     * one starts, when the loading dialog is cancelled, and in onDestroy.
     */
    private ApiClient apiService;
    private GoogleSignInOptions googleSignInOptions;
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    private CallbackManager callbackManager;

    private ItemNews newsItem;
    private DismissListener dismissListener;

    /**
     * Filled by the Facebook or Google flow before performLogin(null, null) sends them; the social
     * flows reset userId and email to empty strings when they start.
     */
    private String accessToken = "";
    private String userId = "";
    private String email = "";

    private View rootView;
    private TextView titleText;
    private ImageView closeButton;
    private ImageView logoImage;
    private EditText usernameField;
    private EditText passwordField;
    private TextView loginButton;
    private LinearLayout facebookButton;
    private LinearLayout googleButton;
    private TextView registerButton;

    /**
     * Needs rootView to be inflated first; the casts assume the view types declared in the login
     * layout.
     */
    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.textActionbarTitle);
        closeButton = (ImageView) rootView.findViewById(R.id.buttonClose);
        logoImage = (ImageView) rootView.findViewById(R.id.imageLogo);
        usernameField = (EditText) rootView.findViewById(R.id.editUsername);
        passwordField = (EditText) rootView.findViewById(R.id.editPassword);
        loginButton = (TextView) rootView.findViewById(R.id.buttonLogin);
        facebookButton = (LinearLayout) rootView.findViewById(R.id.buttonLoginFacebook);
        googleButton = (LinearLayout) rootView.findViewById(R.id.buttonLoginGoogle);
        registerButton = (TextView) rootView.findViewById(R.id.buttonRegisterAccount);

        titleText.setText(R.string.login);
        ((BaseActivity) getActivity()).applyActionBarColorTo(rootView);
    }

    private void setupLogo() {
        ((BaseActivity) getActivity()).loadBannerImage(logoImage);
    }

    /**
     * Each handler hides the keyboard, using the username field as the anchor, before acting.
     */
    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(usernameField);
                // dismiss only notifies the listener, so with no listener set the form stays on
                // screen.
                dismiss();
                ((BaseActivity) getActivity()).hidePlayer();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(usernameField);
                validateAndLogin();
            }
        });

        // Passes the news item from the arguments and the same dismiss listener on to the sheet
        // the activity shows.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(usernameField);
                ((BaseActivity) getActivity()).showSheet(newsItem, dismissListener);
                ((BaseActivity) getActivity()).hidePlayer();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(usernameField);

                loginWithFacebook();
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(usernameField);

                loginWithGoogle();
            }
        });
    }

    private void showError(int messageId) {
        ((BaseActivity) getActivity()).showToastResId(messageId);
    }

    /**
     * Checks the username first and then the password; the first empty field gets focus and an
     * error, and the method returns without sending anything.
     */
    private void validateAndLogin() {
        // Trimmed, so "  bob " is sent as "bob" and an input of only spaces counts as empty.
        String username = usernameField.getText().toString().trim();

        if (username.isEmpty()) {
            usernameField.requestFocus();
            showError(R.string.msg_username_empty);
            return;
        }

        // The password is trimmed as well, so leading and trailing spaces never reach the server.
        String password = passwordField.getText().toString().trim();

        if (password.isEmpty()) {
            passwordField.requestFocus();
            showError(R.string.msg_password_empty);
            return;
        }

        // Reset to 1 because an earlier Facebook or Google attempt may have left 2 or 3 here,
        // which would send this login to the wrong endpoint.
        loginType = 1;

        performLogin(username, password);
    }

    /**
     * When offline it returns before the loading dialog is shown, so no dialog is left open.
     */
    private void performLogin(String username, String password) {
        boolean needWaitMessage = true;

        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showNotification(getString(R.string.msg_network_error));
            return;
        }

        ((BaseActivity) getActivity()).showLoading(true, null, new BooleanResultListener() {
            @Override
            public void onResult(boolean cancel) {
                // Cancelling the loading dialog also cancels the pending request.
                if (apiService != null) {
                    apiService.cancel();
                }
            }
        });

        // Reusing the client and cancelling its current call means only one login request is
        // active at a time.
        if (apiService == null) {
            apiService = new ApiClient(getActivity());
        }
        else {
            apiService.cancel();
        }

        RequestParams params = new RequestParams();

        String apiPath = "user/login";
        // Traced by type: 1 posts email and password to user/login, 2 posts token, id and email to
        // user/facebook, 3 posts only the token to user/social.
        if (loginType == 1) {
            params.put("email", username);
            params.put("password", password);
        }
        else {
            if (loginType == 2) {
                apiPath = "user/facebook";
                params.put("access_token", accessToken);
                params.put("id", userId);
                params.put("email", email);
            }
            else if (loginType == 3) {
                apiPath = "user/social";
                params.put("access_token", accessToken);
            }

            // Only the username and password route asks the client to show its wait message.
            needWaitMessage = false;
        }

        String apiUrl = ApiHelper.buildUrl(apiPath);

        // Final copies so the anonymous callback can use them; for social logins both are null.
        final String finalUsername = username;
        final String finalPassword = password;
        apiService.requestAsync(needWaitMessage, apiUrl, params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int statusCode) {
                // The callback can arrive after the fragment has left its activity or the activity
                // is closing; in that case the result is dropped.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }

                // Posted to the UI thread because the dialog and the views must be touched there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).dismissLoading();
                        ((BaseActivity) getActivity()).showNotification(getString(R.string.msg_network_error));
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).dismissLoading();
                        handleLoginResponse(content, finalUsername, finalPassword);
                    }
                });
            }
        });
    }

    /**
     * The checks run in order: a blank body, a body that does not parse as JSON, a non-200 status,
     * and a missing user each show a message and return before anything is saved. Because this is
     * called on the UI thread, each runOnUiThread here runs its block at once.
     */
    final void handleLoginResponse(String content, String username, String password) {
        if (MyApplication.getInstance().isBlank(content)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showNotification(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        JSONObject responseObject = ApiJsonParser.parseObject(content.trim());
        if (responseObject == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showNotification(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // The status comes from the JSON body, not the HTTP code; a body with status 401 shows the
        // server's own msg text.
        int status = ApiJsonParser.readInt(responseObject, "status");
        if (status != 200) {
            final String errorMessage = ApiJsonParser.readString(responseObject, "msg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showNotification(errorMessage);
                }
            });
            return;
        }

        JSONObject resultObject = ApiJsonParser.readObject(responseObject, "result");

        ConfigInfo userInfo = ApiJsonParser.parseUser(resultObject);
        if (userInfo == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showNotification(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // Stored in app state before saveLogin, so the rest of the app sees the user as soon as
        // the form closes.
        MyApplication.getInstance().getAppState().setUserInfo(userInfo);

        // For Facebook the username is null, so the email from the Graph response is saved
        // instead; for Google the null username is passed on as is.
        String finalUsername = username;
        if (loginType == 2) {
            finalUsername = email;
        }

        ((BaseActivity) getActivity()).saveLogin(finalUsername, password, userId, loginType, userInfo.getAccessToken());

        // The login-changed flag is set only when a listener exists; it is cleared again only if
        // the host is MainActivity and has refreshed its login state, otherwise it stays true.
        if (dismissListener != null) {
            MyApplication.getInstance().getAppState().setLoginChanged(true);

            dismissListener.onStateChanged(true);

            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateLoginState();

                MyApplication.getInstance().getAppState().setLoginChanged(false);
            }
        }

        // Closes the form through the listener, then asks the host to hide its player.
        dismiss();

        ((BaseActivity) getActivity()).hidePlayer();
    }

    /**
     * The result comes back through onActivityResult, which passes any request code other than 103
     * to callbackManager, and that manager then calls the callback registered below.
     */
    private void loginWithFacebook() {
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        // Set before the SDK returns, so the later performLogin call picks the Facebook endpoint.
        loginType = 2;
        userId = "";
        email = "";

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                // Shows the SDK's error message appended to the generic login error text.
                e.printStackTrace();

                ((BaseActivity) getActivity()).showToast(getString(R.string.msg_login_error) + " (" + e.getMessage() + ")");
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
    }

    /**
     * Error suffix 101 means the SDK gave no token, and 102 means the token string is blank; in
     * both cases no request is made.
     */
    private void handleFacebookToken(AccessToken accessToken) {
        if (accessToken == null) {
            ((BaseActivity) getActivity()).showToast(getString(R.string.msg_login_error) + " (101)");
            return;
        }

        this.accessToken = accessToken.getToken();
        userId = accessToken.getUserId();

        if (MyApplication.getInstance().isBlank(this.accessToken)) {
            ((BaseActivity) getActivity()).showToast(getString(R.string.msg_login_error) + " (102)");
            return;
        }

        // A Graph request for the email runs before the server login, because the backend call
        // also sends the email.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                AppLog.log("MY_CHECK_LOGIN Facebook_object", object.toString());

                // Read in the Graph callback, so email is set before performLogin builds its
                // parameters.
                email = ApiJsonParser.readString(object, "email");

                // Null credentials are fine here because routes 2 and 3 send only the token
                // fields.
                performLogin(null, null);
            }
        });

        Bundle parameters = new Bundle();
        // Asks the Graph API for the email field only.
        parameters.putString("fields", "email");

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The options and client are built only if onCreateView has not built them already; whichever
     * is built first is kept.
     */
    private void loginWithGoogle() {
        loginType = 3;
        userId = "";
        email = "";

        if (googleSignInOptions == null) {
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
        }

        if (googleSignInClient == null) {
            googleSignInClient = GoogleSignIn.getClient(getActivity(), googleSignInOptions);
        }

        Intent signInIntent = googleSignInClient.getSignInIntent();
        // 103 is the request code of the Google sign-in result
        startActivityForResult(signInIntent, 103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 103 means a Google sign-in result; every other code is given to the
        // Facebook callback manager.
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.log("MY_CHECK_ onActivityResult", "login fragment _ requestCode = " + requestCode + " _ resultCode = " + resultCode);

        if (requestCode == 103) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed, and its status code is then
                // appended to the error toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleGoogleAccount(account);
            } catch (ApiException e) {
                e.printStackTrace();

                ((BaseActivity) getActivity()).showToast(getString(R.string.msg_login_error) + " (" + e.getStatusCode() + ")");
            }
        }
        else {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void handleGoogleAccount(GoogleSignInAccount account) {
        AppLog.log("MY_CHECK_LOGIN", "firebaseAuthWithGoogle id:" + account.getId());

        // The Google ID token is sent as access_token to the social endpoint; a blank token stops
        // the login with code 102.
        accessToken = account.getIdToken();

        if (MyApplication.getInstance().isBlank(accessToken)) {
            ((BaseActivity) getActivity()).showToast(getString(R.string.msg_login_error) + " (102)");
            return;
        }

        performLogin(null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment creates no view at all.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        bindViews();

        Bundle bundle = getArguments();
        // Without arguments the view is returned before the logo and click handlers are set up, so
        // none of the buttons respond.
        if (bundle == null) {
            return rootView;
        }

        newsItem = (ItemNews) bundle.getParcelable("result");

        setupLogo();

        setClickListeners();

        // These options request the ID token and email only; loginWithGoogle reuses them when they
        // already exist.
        if (googleSignInOptions == null) {
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
        }

        if (googleSignInClient == null) {
            googleSignInClient = GoogleSignIn.getClient(getActivity(), googleSignInOptions);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels a login still in flight so its callback does not act after the fragment is gone.
        if (apiService != null) {
            apiService.cancel();
        }

        super.onDestroy();
    }

    /**
     * The fragment does not remove itself; closing is left entirely to the listener.
     */
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Without a listener, close and a successful login do not dismiss the form, and the
     * login-changed flag is never set.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
