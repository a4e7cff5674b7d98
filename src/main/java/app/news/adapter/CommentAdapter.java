/*
 * Lists comments in a RecyclerView and, inside each row, builds that comment's replies by hand
 * from JSON held in the comment's subdata. At most one row is meant to show its reply box:
 * selectedPosition holds that row's index, or -1 for none, and a row shows the box only while the
 * user is logged in. The adapter only toggles the reply box and the send button. The actual cancel
 * and send work goes to a CommentAdapterListener along with the row's views, so the listener can
 * drive the spinner, input and buttons itself.
 */
package app.news.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.Comment;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.galnodex.ntvgo.util.ApiJsonParser;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * Each callback receives the row's reply list container as its commentLayout argument and the
     * reply box as replyLayout. onCancel and onSend also get the trimmed input text and the views
     * needed to show progress or reset the form.
     */
    public interface CommentAdapterListener {

        void onReplyClick(Comment comment, int position, LinearLayout commentLayout, LinearLayout replyLayout);

        void onCancel(Comment comment, int position, LinearLayout commentLayout, LinearLayout replyLayout, String cvmt, ProgressBar spinner, EditText editText, TextView cancelButton, TextView sendButton);

        void onSend(Comment comment, int position, LinearLayout commentLayout, LinearLayout replyLayout, String cvmt, ProgressBar spinner, EditText editText, TextView cancelButton, TextView sendButton);
    }

    private Context context;
    /**
     * -1 means no row has its reply box open. The reply buttons set it and the cancel button
     * clears it.
     */
    private int selectedPosition = -1;
    /**
     * Read once from the current user in the constructor. After sign-in or sign-out, setLoggedIn
     * must update it, and rows pick up the new value only when they are rebound.
     */
    private boolean loggedIn = false;
    private ArrayList<Comment> items;
    private CommentAdapterListener listener;

    public CommentAdapter(Context context, ArrayList<Comment> items) {
        this.context = context;
        this.items = items;

        loggedIn = MyApplication.getInstance().getAppState().getCurrentUser() != null;
    }

    /**
     * Rebuilds the reply list of one row. It hides the list when subdata is blank or parses to no
     * comments. Otherwise it inflates one item_comment view per reply into replyList and shows the
     * list.
     */
    private void bindReplies(final CommentViewHolder viewHolder, final int position, final Comment comment) {
        final String subdata = comment.getSubdata();
        if (MyApplication.getInstance().isBlank(subdata)) {
            viewHolder.replyList.setVisibility(View.GONE);
            return;
        }

        final ArrayList<Comment> replies = ApiJsonParser.parseComments(ApiJsonParser.parseArray(subdata));
        if (replies == null || replies.size() == 0) {
            viewHolder.replyList.setVisibility(View.GONE);
            return;
        }

        // Holders are recycled, so the views added for an earlier comment must be removed before
        // this comment's replies are added.
        viewHolder.replyList.removeAllViews();

        for (int i = 0; i < replies.size(); i++) {
            final Comment reply = replies.get(i);
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            final View view = inflater.inflate(R.layout.item_comment, viewHolder.replyList, false);
            final SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.imageAvatar);
            final TextView nameText = (TextView) view.findViewById(R.id.textName);
            final TextView messageText = (TextView) view.findViewById(R.id.textMessage);
            final TextView timeText = (TextView) view.findViewById(R.id.textTime);
            final TextView replyButton = (TextView) view.findViewById(R.id.buttonReply);

            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) avatar.getLayoutParams();
            float width = context.getResources().getDimension(R.dimen.comment_avatar_reply);
            // Converts the dimension from pixels back to dp and truncates it, so the size snaps to
            // a whole dp before dpToPx scales it up. For example, a 110 px dimension at density 3
            // gives 36.67, which is kept as 36 dp.
            final int dpWidth = (int) (width / context.getResources().getDisplayMetrics().density);
            lp.width = lp.height = (int) MyApplication.getInstance().dpToPx(context, dpWidth);
            avatar.setLayoutParams(lp);

            String avaUrl = "";
            String name = "";
            String messsage = reply.getMessage();
            String timeago = reply.getTimeago();

            // A reply without user data keeps an empty name and an empty avatar URL.
            final ConfigInfo configInfo = reply.getUser();
            if (configInfo != null) {
                name = configInfo.getName();
                avaUrl = configInfo.getAvatar();
            }

            MyApplication.getInstance().loadFrescoImage(context, avatar, avaUrl);
            nameText.setText(name);
            messageText.setText(messsage);
            timeText.setText(timeago);

            viewHolder.replyList.addView(view);

            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Replying to a reply still targets the parent comment: the parent's
                        // comment and position are passed on, and the parent row's reply box is
                        // opened.
                        listener.onReplyClick(comment, position, viewHolder.replyList, viewHolder.replyLayout);
                    }

                    selectedPosition = position;
                    viewHolder.replyLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        viewHolder.replyList.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder viewHolder, final int position) {
        final Comment comment = items.get(position);

        String avaUrl = "";
        String name = "";
        String messsage = comment.getMessage();
        String timeago = comment.getTimeago();

        final ConfigInfo configInfo = comment.getUser();
        if (configInfo != null) {
            name = configInfo.getName();
            avaUrl = configInfo.getAvatar();
        }

        MyApplication.getInstance().loadFrescoImage(context, viewHolder.avatar, avaUrl);
        viewHolder.nameText.setText(name);
        viewHolder.messageText.setText(messsage);
        viewHolder.timeText.setText(timeago);

        bindReplies(viewHolder, position, comment);

        // Both conditions are rechecked on every bind, so a recycled holder does not keep a reply
        // box open for a row that is not selected or when the user is logged out.
        viewHolder.replyLayout.setVisibility(loggedIn && selectedPosition == position ? View.VISIBLE : View.GONE);

        viewHolder.replyButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        viewHolder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(comment, position, viewHolder.replyList, viewHolder.replyLayout);
                }

                // Only this row is marked here and no notify call is made, so other rows update
                // their reply box only when they are rebound.
                selectedPosition = position;
                viewHolder.replyLayout.setVisibility(View.VISIBLE);
                viewHolder.replyInput.requestFocus();
            }
        });

        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is cleared before the listener runs, so the listener sees the box
                // already hidden.
                selectedPosition = -1;
                viewHolder.replyLayout.setVisibility(View.GONE);

                if (listener != null) {
                    final String content = viewHolder.replyInput.getText().toString().trim();
                    listener.onCancel(comment, position, viewHolder.replyList, viewHolder.replyLayout, content, viewHolder.progressBar, viewHolder.replyInput, viewHolder.cancelButton, viewHolder.sendButton);
                }
            }
        });

        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is trimmed before it is passed on. The adapter neither clears the
                    // input nor hides the box after a send and leaves both to the listener.
                    final String content = viewHolder.replyInput.getText().toString().trim();
                    listener.onSend(comment, position, viewHolder.replyList, viewHolder.replyLayout, content, viewHolder.progressBar, viewHolder.replyInput, viewHolder.cancelButton, viewHolder.sendButton);
                }
            }
        });

        // The watcher is added only once per holder. Without this check, every rebind of a
        // recycled holder would stack another listener on the same EditText.
        if (viewHolder.replyWatcher == null) {
            viewHolder.replyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String strInput = viewHolder.replyInput.getText().toString().trim();
                    // Send is enabled only while the trimmed input is non-empty, so whitespace
                    // alone keeps it disabled. Before the first edit, the button keeps whatever
                    // enabled state it already had.
                    viewHolder.sendButton.setEnabled(!strInput.isEmpty());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            viewHolder.replyInput.addTextChangedListener(viewHolder.replyWatcher);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment, viewGroup, false);
        return new CommentViewHolder(view);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout replyList, replyLayout;
        private SimpleDraweeView avatar;
        private TextView nameText;
        private TextView messageText;
        private TextView timeText;
        private TextView replyButton;
        private TextView cancelButton;
        private TextView sendButton;
        private EditText replyInput;
        private ProgressBar progressBar;
        private TextWatcher replyWatcher;

        public CommentViewHolder(View view) {
            super(view);

            replyList = (LinearLayout) view.findViewById(R.id.layoutReplyList);
            replyLayout = (LinearLayout) view.findViewById(R.id.layoutReply);
            avatar = (SimpleDraweeView) view.findViewById(R.id.imageAvatar);
            nameText = (TextView) view.findViewById(R.id.textName);
            messageText = (TextView) view.findViewById(R.id.textMessage);
            timeText = (TextView) view.findViewById(R.id.textTime);
            replyButton = (TextView) view.findViewById(R.id.buttonReply);
            cancelButton = (TextView) view.findViewById(R.id.buttonCancel);
            sendButton = (TextView) view.findViewById(R.id.buttonSend);
            replyInput = (EditText) view.findViewById(R.id.editReply);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBarSendComment);
        }
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setListener(CommentAdapterListener listener) {
        this.listener = listener;
    }
}
