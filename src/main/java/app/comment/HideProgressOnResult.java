/*
 * Dismisses the loading indicator on the callback fragment's activity; ScheduleCallback posts it
 * first whenever a result arrives for a usable fragment.
 */
package app.comment;

import vn.galnodex.ntvgo.activity.BaseActivity;

class HideProgressOnResult implements Runnable {
    final ScheduleCallback callback;

    HideProgressOnResult(ScheduleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ((BaseActivity) callback.fragment.getActivity()).dismissLoading();
    }
}
