/*
 * Dismisses the loading indicator on the callback fragment's activity; ScheduleCallback posts it
 * when that fragment is inactive, detached or its activity is closing.
 */
package app.comment;

import vn.galnodex.ntvgo.activity.BaseActivity;

class HideProgressOnDetached implements Runnable {
    final ScheduleCallback callback;

    HideProgressOnDetached(ScheduleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ((BaseActivity) callback.fragment.getActivity()).dismissLoading();
    }
}
