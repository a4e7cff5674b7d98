/*
 * On the UI thread after the register request fails, dismisses the loading indicator and shows the
 * network error notice.
 */
package app.comment;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;

class RegisterSuccessTask implements Runnable {
    final RegisterCallback callback;

    RegisterSuccessTask(RegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ((BaseActivity) callback.fragment.getActivity()).dismissLoading();
        ((BaseActivity) callback.fragment.getActivity()).showNotification(callback.fragment.getString(R.string.msg_network_error));
    }
}
