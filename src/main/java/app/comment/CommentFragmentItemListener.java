/*
 * Receives the comment adapter's row events and forwards them to CommentFragment through its
 * package-private members. Sending a reply turns on the row's progress bar and passes the parent
 * comment's id as parentId, so sendComment treats the post as a reply. The row's views go to a
 * CommentSendCallback, which restores them when the send finishes.
 */
package app.comment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.news.adapter.CommentAdapter;

import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.model.Comment;

class CommentFragmentItemListener implements CommentAdapter.CommentAdapterListener
{
    final CommentFragment fragment;

    CommentFragmentItemListener(CommentFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Does nothing; cancelling a reply leaves the fragment's state untouched.
     */
    @Override
    public void onCancel(Comment obj, int position, LinearLayout linearReply, LinearLayout linearHomeComment, String message, ProgressBar progressBar, EditText editComment, TextView replyButton, TextView submitButton) {

    }

    @Override
    public void onReplyClick(Comment comment, final int position, LinearLayout linearReply, LinearLayout linearHomeComment) {
        // Only redraws the list; no fragment state changes.
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onSend(Comment comment, final int position, LinearLayout linearReply, LinearLayout linearHomeComment, final String message, final ProgressBar progressBar, final EditText editComment, TextView replyButton, final TextView submitButton) {
        progressBar.setVisibility(View.VISIBLE);

        // Example: a parent with id 42 sends parent_id "42". An empty message still goes through
        // sendComment, which reports onError, so the progress bar is hidden again.
        final String parentId = String.valueOf(comment.getId());
        CommentFragment.CommentCallback callback = new CommentSendCallback(this, progressBar, replyButton, submitButton, editComment, comment, position, linearReply, linearHomeComment);

        fragment.sendComment(message, parentId, callback);
        ((BaseActivity) fragment.getActivity()).hideKeyboard(editComment);
    }
}
