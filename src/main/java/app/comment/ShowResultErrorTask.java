/*
 * Shows the received text as a toast on the fragment's activity; ScheduleCallback posts it when
 * the schedule lookup reports failure.
 */
package app.comment;

import vn.galnodex.ntvgo.activity.BaseActivity;

class ShowResultErrorTask implements Runnable {
    final ScheduleCallback callback;
    final String message;

    ShowResultErrorTask(ScheduleCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        ((BaseActivity) callback.fragment.getActivity()).showToast(message);
    }
}
