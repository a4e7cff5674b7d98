/*
 * Shows a registration form inside a sheet. onCreateView binds the views, reads an optional news
 * item, loads the logo and wires the two buttons. The register button checks the fields in order,
 * then submitRegister posts them to user/register with a RegisterCallback. The response comes back
 * to handleRegisterResponse, which shows the server message and, on status 200, hides the sheet
 * and opens the player. The close button hides the keyboard, notifies the dismiss listener and
 * hides the sheet.
 */
package app.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.home.callbacks.BooleanResultListener;
import app.home.callbacks.DismissListener;

import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;

public class RegisterFragment extends Fragment {

    private View rootView;
    private TextView titleText;
    private ImageView closeButton, logoView;
    private EditText usernameField, passwordField, confirmPasswordField, nameField;
    private TextView registerButton;

    private ItemNews newsItem;
    /**
     * Created on the first submit and reused; any pending request is cancelled before a new submit
     * and when the loading dialog reports a result.
     */
    private ApiClient apiClient;

    /**
     * Notified by dismiss() and handed to showPlayer after a successful registration.
     */
    private DismissListener dismissListener;

    private void bindClicks() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(usernameField);
                // The listener is told of the dismissal before the sheet is hidden.
                dismiss();
                ((BaseActivity) getActivity()).hideSheet();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(usernameField);
                validateForm();
            }
        });
    }

    private void setupLogo() {
        ((BaseActivity) getActivity()).loadBannerImage(logoView);
    }

    private void bindViews() {
        titleText = rootView.findViewById(R.id.textActionbarTitle);
        closeButton = rootView.findViewById(R.id.buttonClose);
        logoView = rootView.findViewById(R.id.imageLogo);
        usernameField = rootView.findViewById(R.id.editUsername);
        passwordField = rootView.findViewById(R.id.editPassword);
        confirmPasswordField = rootView.findViewById(R.id.editPasswordConfirm);
        nameField = rootView.findViewById(R.id.editName);
        registerButton = rootView.findViewById(R.id.buttonRegister);

        titleText.setText(R.string.register);

        ((BaseActivity) getActivity()).applyActionBarColorTo(rootView);
    }

    /**
     * Checks the network first, then shows a loading dialog whose listener cancels the request
     * whatever flag it reports. A reused client has its earlier request cancelled, so only one
     * registration runs at a time. The username is sent as email, and the validated password fills
     * both password fields.
     */
    private void submitRegister(String name, String username, String password) {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showNotification(getString(R.string.msg_network_error));
            return;
        }

        ((BaseActivity) getActivity()).showLoading(true, null, new BooleanResultListener() {
            @Override
            public void onResult(boolean flag) {
                if (apiClient != null) {
                    apiClient.cancel();
                }
            }
        });

        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        } else {
            apiClient.cancel();
        }

        RequestParams params = new RequestParams();
        params.put("fullname", name);
        params.put("email", username);
        params.put("password", password);
        params.put("confirm_password", password);

        String url = ApiHelper.buildUrl("user/register");
        apiClient.requestAsync(true, url, params, new RegisterCallback(this, username, password));
    }

    /**
     * Called on the UI thread by RegisterErrorTask. A blank or unparseable body shows the
     * empty-data notice. Otherwise the server's msg is shown whatever the status, and only status
     * 200 goes on to the player.
     */
    final void handleRegisterResponse(String data, String username, String password) {
        if (MyApplication.getInstance().isBlank(data)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showNotification(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        data = data.trim();
        JSONObject json = ApiJsonParser.parseObject(data);
        if (json == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showNotification(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // status = 200 => success
        int status = ApiJsonParser.readInt(json, "status");
        final String message = ApiJsonParser.readString(json, "msg");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) getActivity()).showNotification(message);
            }
        });

        if (status != 200) {
            return;
        }

        ((BaseActivity) getActivity()).hideSheet();
        ((BaseActivity) getActivity()).showPlayer(null, dismissListener);
    }

    private void showMessage(int msgId) {
        ((BaseActivity) getActivity()).showToastResId(msgId);
    }

    /**
     * Fields are checked in order on trimmed text; the first failure focuses that field, shows a
     * toast and stops. The username needs at least 6 characters and no space ("abcde" fails on
     * length, "ab cdef" on the space), the password needs at least 6, and the confirmation must
     * match it exactly.
     */
    private void validateForm() {
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            nameField.requestFocus();
            showMessage(R.string.msg_name_empty);
            return;
        }

        String username = usernameField.getText().toString().trim();
        if (username.isEmpty()) {
            usernameField.requestFocus();
            showMessage(R.string.msg_username_empty);
            return;
        }

        if (username.length() < 6 || username.contains(" ")) {
            usernameField.requestFocus();
            showMessage(R.string.msg_username_invalid);
            return;
        }

        String password = passwordField.getText().toString().trim();
        if (password.isEmpty()) {
            passwordField.requestFocus();
            showMessage(R.string.msg_password_empty);
            return;
        }

        if (password.length() < 6) {
            passwordField.requestFocus();
            showMessage(R.string.msg_password_invalid);
            return;
        }

        String confirmPassword = confirmPasswordField.getText().toString().trim();
        if (!password.equals(confirmPassword)) {
            confirmPasswordField.requestFocus();
            showMessage(R.string.msg_confirm_password_invalid);
            return;
        }

        submitRegister(name, username, password);
    }

    /**
     * Does nothing when no listener is set.
     */
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built and nothing is bound.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_register, container, false);

        // Views are bound before setupLogo and bindClicks, because both use them.
        bindViews();

        Bundle args = getArguments();
        if (args != null) {
            newsItem = args.getParcelable("result");
        }

        setupLogo();

        bindClicks();

        return rootView;
    }
}
