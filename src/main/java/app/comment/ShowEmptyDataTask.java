/*
 * Shows the empty-data toast on the fragment's activity; ScheduleCallback posts it when a
 * successful schedule result has a blank body.
 */
package app.comment;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;

class ShowEmptyDataTask implements Runnable {
    final ScheduleCallback callback;

    ShowEmptyDataTask(ScheduleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ((BaseActivity) callback.fragment.getActivity()).showToastResId(R.string.msg_empty_data);
    }
}
