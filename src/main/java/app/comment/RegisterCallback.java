/*
 * Receives the result of RegisterFragment's register request and posts the follow-up work to the
 * UI thread, but only while the host activity exists and is neither finishing nor destroyed. On
 * failure it runs RegisterSuccessTask, which shows a network error; on success it runs
 * RegisterErrorTask, which hands the body on together with the kept username and password.
 */
package app.comment;

import vn.galnodex.ntvgo.service.ApiClient;

class RegisterCallback implements ApiClient.ApiCallback {
    final RegisterFragment fragment;
    final String username, password;

    RegisterCallback(RegisterFragment fragment, String username, String password) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onFailure(int statusCode) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getActivity().isDestroyed()) {
            return;
        }

        fragment.getActivity().runOnUiThread(new RegisterSuccessTask(this));
    }

    @Override
    public void onSuccess(int statusCode, String data) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getActivity().isDestroyed()) {
            return;
        }

        fragment.getActivity().runOnUiThread(new RegisterErrorTask(this, data));
    }
}
