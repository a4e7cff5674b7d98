/*
 * Handles the result of a schedule lookup for a LiveTvFragment, keeping the schedule item and its
 * index. If the fragment is inactive or detached, or its activity is gone or closing, it only
 * dismisses the loading indicator, and only when an activity exists. Otherwise it dismisses
 * loading, then a false flag shows the data as a toast. Blank data shows the empty-data toast.
 * Other data is set as the schedule URL and played, but only when the fragment has a player
 * fragment. Each UI step is posted through runOnUiThread.
 */
package app.comment;

import app.home.callbacks.ResultListener;

import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemSchedule;

class ScheduleCallback implements ResultListener {
    final LiveTvFragment fragment;
    final ItemSchedule schedule;
    final int index;

    ScheduleCallback(LiveTvFragment fragment, ItemSchedule schedule, int index) {
        this.fragment = fragment;
        this.schedule = schedule;
        this.index = index;
    }

    @Override
    public void onResult(boolean flag, final String data) {
        if (!fragment.isActive || fragment.isDetached()
                || fragment.getActivity() == null || fragment.getActivity().isFinishing()
                || fragment.getActivity().isDestroyed()) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new HideProgressOnDetached(this));
            }
            return;
        }

        fragment.getActivity().runOnUiThread(new HideProgressOnResult(this));

        if (!flag) {
            fragment.getActivity().runOnUiThread(new ShowResultErrorTask(this, data));
            return;
        }

        if (MyApplication.getInstance().isBlank(data)) {
            fragment.getActivity().runOnUiThread(new ShowEmptyDataTask(this));
            return;
        }

        if (fragment.playerFragment == null) {
            return;
        }

        fragment.getActivity().runOnUiThread(new ScheduleLoadTask(this, data));
    }
}
