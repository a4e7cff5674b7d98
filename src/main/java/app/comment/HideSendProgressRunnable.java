/*
 * Hides a reply row's progress bar after a failed send and leaves its input and buttons as they
 * were.
 */
package app.comment;

import android.view.View;

class HideSendProgressRunnable implements Runnable
{
    final CommentSendCallback callback;

    HideSendProgressRunnable(CommentSendCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.progressBar.setVisibility(View.GONE);
    }
}
