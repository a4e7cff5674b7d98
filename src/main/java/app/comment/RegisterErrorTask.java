/*
 * On the UI thread, dismisses the loading indicator and passes the response body, username and
 * password to the fragment's handleRegisterResponse.
 */
package app.comment;

import vn.galnodex.ntvgo.activity.BaseActivity;

class RegisterErrorTask implements Runnable {
    final RegisterCallback callback;
    final String data;

    RegisterErrorTask(RegisterCallback callback, String data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        ((BaseActivity) callback.fragment.getActivity()).dismissLoading();
        callback.fragment.handleRegisterResponse(data, callback.username, callback.password);
    }
}
