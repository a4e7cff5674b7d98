/*
 * Carries one reply row's views and its parent comment from CommentFragmentItemListener to the end
 * of sendComment. Each outcome posts a runnable to the activity's UI thread, so these methods can
 * be called from whatever thread delivers the response. onError only hides the row's progress bar,
 * while onSuccess resets the row and attaches the reply to its parent.
 */
package app.comment;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.galnodex.ntvgo.model.Comment;

class CommentSendCallback implements CommentFragment.CommentCallback
{
    final CommentFragmentItemListener itemListener;

    final ProgressBar progressBar;
    final TextView replyButton;
    final TextView submitButton;
    final EditText editComment;
    final Comment comment;
    final int position;
    final LinearLayout linearReply;
    final LinearLayout linearHomeComment;

    CommentSendCallback(CommentFragmentItemListener itemListener,
                        ProgressBar progressBar,
                        TextView replyButton,
                        TextView submitButton,
                        EditText editComment,
                        Comment comment,
                        int position,
                        LinearLayout linearReply,
                        LinearLayout linearHomeComment)
    {
        this.itemListener = itemListener;
        this.progressBar = progressBar;
        this.replyButton = replyButton;
        this.submitButton = submitButton;
        this.editComment = editComment;
        this.comment = comment;
        this.position = position;
        this.linearReply = linearReply;
        this.linearHomeComment = linearHomeComment;
    }

    @Override
    public void onError(String str) {
        // The error text is not shown here, because every error path in sendComment and
        // handleSendResult already shows its own toast.
        itemListener.fragment.getActivity().runOnUiThread(new HideSendProgressRunnable(this));
    }

    @Override
    public void onSuccess(String message_, Comment reply) {
        // reply may be null, and addReply then returns without changing anything.
        itemListener.fragment.getActivity().runOnUiThread(new SendSuccessRunnable(this, reply));
    }
}
