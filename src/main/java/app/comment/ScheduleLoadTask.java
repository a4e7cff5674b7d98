/*
 * On the UI thread, stores the received string as the schedule's URL and asks the fragment to play
 * that schedule at the saved index.
 */
package app.comment;

class ScheduleLoadTask implements Runnable {
    final ScheduleCallback callback;
    final String message;

    ScheduleLoadTask(ScheduleCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        callback.schedule.setUrl(message);
        callback.fragment.playSchedule(callback.schedule, callback.index);
    }
}
