/*
 * Resets a reply row after a successful send and then attaches the reply to its parent comment.
 */
package app.comment;

import android.view.View;

import vn.galnodex.ntvgo.model.Comment;

class SendSuccessRunnable implements Runnable
{
    final CommentSendCallback callback;
    final Comment reply;

    SendSuccessRunnable(CommentSendCallback callback, Comment reply)
    {
        this.callback = callback;
        this.reply = reply;
    }

    @Override
    public void run() {
        callback.replyButton.setEnabled(true);
        callback.submitButton.setEnabled(false);
        callback.editComment.setText("");
        callback.progressBar.setVisibility(View.GONE);
        // Runs last, so the row is reset even when reply is null and addReply returns early.
        callback.itemListener.fragment.addReply(callback.comment, callback.position, callback.linearReply, callback.linearHomeComment, reply);
    }
}
