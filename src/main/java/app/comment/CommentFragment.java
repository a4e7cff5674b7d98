/*
 * Shows the comments of one article in a panel and lets the signed-in user post top-level comments
 * and replies. onCreateView binds the views, then loadArguments reads the article and current
 * user, builds the list and, after a delay, loadComments fetches the comment endpoint;
 * parseComments appends the results to the comments list that the adapter renders. Top-level posts
 * come from the send button, and replies come from CommentFragmentItemListener with a parent id
 * and a CommentCallback; both go through sendComment and handleSendResult. A successful reply ends
 * in addReply, which rewrites the parent comment's serialized sub-comment JSON instead of adding a
 * row to the list.
 */
package app.comment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.home.callbacks.DismissListener;
import app.news.adapter.CommentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.Comment;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.galnodex.ntvgo.model.ItemNews;
import vn.galnodex.ntvgo.service.ApiClient;
import vn.galnodex.ntvgo.service.RequestParams;
import vn.galnodex.ntvgo.util.ApiHelper;
import vn.galnodex.ntvgo.util.ApiJsonParser;

public class CommentFragment extends Fragment
{
    /**
     * Inflated layout set in onCreateView; every view lookup in initViews goes through it.
     */
    private View rootView;

    private RelativeLayout actionbarLayout;
    private TextView titleText;
    private ImageView closeButton;

    private SimpleDraweeView avatarImage;
    private EditText commentInput;
    private TextView sendButton;

    private TextView totalCommentText;
    private ProgressBar sendProgress;
    private ProgressBar loadingProgress;
    private TextView loginButton, registerButton;

    /**
     * Signed-in user read from app state. Null means not signed in, and then the send button opens
     * the sign-in flow instead of posting. It is read again after that flow reports success.
     */
    private ConfigInfo user;
    /**
     * Article whose id and content type go into every load and send request; it comes from the
     * "result" argument.
     */
    private ItemNews article;
    private ApiClient loadService;
    /**
     * Reused for each send, and a new send calls cancel on it before issuing its own request.
     */
    private ApiClient sendService;
    /**
     * The same list instance the adapter was built with, so rows appear by adding to it and
     * calling notifyDataSetChanged.
     */
    private ArrayList<Comment> comments;
    private RecyclerView recyclerView;
    /**
     * Package-private so CommentFragmentItemListener can refresh it; it is replaced each time
     * setupRecyclerView runs.
     */
    CommentAdapter adapter;

    /**
     * Reads the article and current user, then prepares the list and schedules the first load.
     * Without arguments it does nothing. With arguments but no article it closes the panel and
     * hides the keyboard instead, so no request is built without an article id.
     */
    private void loadArguments()
    {
        Bundle bundle = getArguments();
        if(bundle==null)
            return;

        article = bundle.getParcelable("result");
        user = MyApplication.getInstance().getAppState().getCurrentUser();
        if(article==null)
        {
            ((BaseActivity) getActivity()).hidePanel();
            ((BaseActivity) getActivity()).hideKeyboard(commentInput);
            return;
        }

        if(user!=null)
            MyApplication.getInstance().loadFrescoImage(getActivity(), avatarImage, user.getAvatar());

        // The list and adapter must exist before the delayed load appends to comments and notifies
        // the adapter.
        setupRecyclerView();
        // Load the comments after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadComments();
            }
        }, 600);
    }

    /**
     * Binds every view the fragment uses; it must run before loadArguments and setupListeners,
     * which read these fields.
     */
    private void initViews()
    {
        actionbarLayout = rootView.findViewById(R.id.layoutActionbar);
        titleText = rootView.findViewById(R.id.textActionbarTitle);
        closeButton = rootView.findViewById(R.id.buttonClose);

        avatarImage = rootView.findViewById(R.id.imageAvatar);
        commentInput = rootView.findViewById(R.id.editComment);
        sendButton = rootView.findViewById(R.id.buttonSendComment);

        totalCommentText = rootView.findViewById(R.id.textTotalComment);
        sendProgress = rootView.findViewById(R.id.progressBarSendComment);
        loadingProgress = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        loginButton = rootView.findViewById(R.id.buttonLogin);
        registerButton = rootView.findViewById(R.id.buttonRegister);

        titleText.setText(R.string.comment);
        // Placeholder count until parseComments writes the server's total: "0 " followed by the
        // number_comment string.
        String totalComment = "0 " + getActivity().getString(R.string.number_comment);
        totalCommentText.setText(totalComment);

        ((BaseActivity) getActivity()).applyActionBarColorTo(rootView);
    }

    /**
     * Keeps one list instance and clears it on reuse, then builds a fresh adapter over it. A
     * one-column grid lays the rows out as a plain vertical list.
     */
    private void setupRecyclerView()
    {
        if(comments==null)
            comments = new ArrayList<>();
        else
            comments.clear();

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new CommentAdapter(getActivity(), comments);
        adapter.setListener(new CommentFragmentItemListener(this));

        recyclerView.setAdapter(adapter);
    }

    private void setupListeners()
    {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).hidePanel();
                ((BaseActivity) getActivity()).hideKeyboard(commentInput);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).hideKeyboard(commentInput);

                // Not signed in: open the sign-in flow and stop here. The typed text stays in the
                // input and is not sent until the user taps send again.
                if(user==null)
                {
                    ((BaseActivity) getActivity()).showPlayer(article, new DismissListener() {
                        @Override
                        public void onStateChanged(boolean state) {
                            // A true state is handled as a successful sign-in: re-read the user,
                            // switch the adapter to its logged-in mode and redraw it, then load
                            // the avatar.
                            if(state)
                            {
                                user = MyApplication.getInstance().getAppState().getCurrentUser();
                                if(adapter!=null) {
                                    adapter.setLoggedIn(true);
                                    adapter.notifyDataSetChanged();
                                }

                                if(user!=null)
                                    MyApplication.getInstance().loadFrescoImage(getActivity(), avatarImage, user.getAvatar());
                            }
                        }
                        @Override
                        public void onDismiss() {}
                    });

                    return;
                }

                // Trimmed so whitespace-only input reaches sendComment as empty and is rejected
                // there. A null parent id and null callback mark a top-level comment.
                String message = commentInput.getText().toString().trim();
                sendComment(message, null, null);
            }
        });

        // Login and register each open their own flow and then close this panel and the keyboard.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).showPlayer(article, null);
                ((BaseActivity) getActivity()).hidePanel();
                ((BaseActivity) getActivity()).hideKeyboard(commentInput);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).showSheet(article, null);
                ((BaseActivity) getActivity()).hidePanel();
                ((BaseActivity) getActivity()).hideKeyboard(commentInput);
            }
        });
    }

    // Appends the reply to the parent comment's serialized sub-comments
    final void addReply(Comment comment, int position, LinearLayout linearReply, LinearLayout linearHomeComment, Comment reply)
    {
        // A null parent or reply leaves everything unchanged. This is what happens after a
        // successful send whose result did not parse into a comment.
        if(comment==null || reply==null)
            return;

        String subdata = comment.getSubdata();

        ArrayList<Comment> allSubdata = new ArrayList<>();
        ArrayList<Comment> resultsComments = new ArrayList<>();
        // Blank subdata starts from an empty list. Unparsable or empty JSON also falls back to an
        // empty list, so the reply becomes the only entry.
        if(!MyApplication.getInstance().isBlank(subdata))
        {
            JSONArray resultsArray = ApiJsonParser.parseArray(subdata);
            resultsComments = ApiJsonParser.parseComments(resultsArray);

            if(resultsComments==null || resultsComments.size()==0)
                resultsComments = new ArrayList<>();
        }

        // Example: subdata holding two replies yields three objects, with the new reply last,
        // serialized again through each Comment's toJson.
        resultsComments.add(reply);
        allSubdata.addAll(resultsComments);

        JSONArray jsonArray = new JSONArray();
        for(int i=0; i<allSubdata.size(); i++)
        {
            Comment each = allSubdata.get(i);
            JSONObject eachObject = each.toJson();
            jsonArray.put(eachObject);
        }

        // Only the parent's subdata string changes. The comments list keeps its size, so the
        // refresh redraws the parent row with its new replies.
        comment.setSubdata(jsonArray.toString());
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the article's comments. When offline it shows an error toast and hides the spinner
     * without retrying. The client is created once and then reused.
     */
    private void loadComments()
    {
        if(!MyApplication.getInstance().isNetworkAvailable())
        {
            ((BaseActivity) getActivity()).showToastResId(R.string.msg_network_error);
            loadingProgress.setVisibility(View.GONE);
            return;
        }

        if(loadService==null)
            loadService = new ApiClient(getActivity());

        RequestParams params = new RequestParams();
        params.put("article_id", article.getId());
        params.put("content_type", article.getContentType());

        loadService.requestAsync(false, ApiHelper.buildUrl("comment"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode) {

                // The response can arrive after the fragment has left its activity; returning here
                // avoids using a null activity.
                if(getActivity()==null || isDetached())
                    return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                        ((BaseActivity) getActivity()).showToastResId(R.string.msg_network_error);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String data) {

                if(getActivity()==null || isDetached())
                    return;

                // parseComments runs on the callback's thread and posts its own UI updates. The
                // spinner is hidden whatever the parse outcome.
                parseComments(data);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Turns the comment response into list rows. Blank or unparsable data shows an empty-data
     * toast, and a "status" other than 200 inside the JSON shows the server's "msg". Otherwise
     * result.total_comment sets the header and the items in result.data are appended.
     */
    private void parseComments(String data)
    {
        if(MyApplication.getInstance().isBlank(data))
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                }
            });
            return;
        }

        JSONObject jsonObject = ApiJsonParser.parseObject(data.trim());
        if(jsonObject==null)
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                }
            });
            return;
        }

        // The status compared here is the one in the JSON body, not the HTTP response code.
        int status = ApiJsonParser.readInt(jsonObject, "status");
        if(status!=HttpURLConnection.HTTP_OK)
        {
            final String message = ApiJsonParser.readString(jsonObject, "msg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToast(message);
                }
            });
            return;
        }

        JSONObject resultObject = ApiJsonParser.readObject(jsonObject, "result");
        final int totalComment = ApiJsonParser.readInt(resultObject, "total_comment");

        JSONArray resultsArray = ApiJsonParser.readArray(resultObject, "data");
        final ArrayList<Comment> resultsComments = ApiJsonParser.parseComments(resultsArray);
        // With no comments it returns without touching the header, so the header keeps its "0"
        // placeholder even when total_comment is non-zero.
        if(resultsComments==null || resultsComments.size()==0)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: a total_comment of 15 and ten items in data give ten more rows and a
                // header of "15 " plus the number_comment string.
                comments.addAll(resultsComments);
                String totalCommentText = totalComment + " " + getActivity().getString(R.string.number_comment);
                CommentFragment.this.totalCommentText.setText(totalCommentText);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts a comment. A blank parentId means a top-level comment, and anything else is a reply to
     * that id. When offline or when the message is empty it shows a toast, reports onError to the
     * callback and sends nothing. Only top-level sends drive the main send button and progress
     * bar; replies rely on the callback to manage their own row's views.
     */
    final void sendComment(final String message, final String parentId, final CommentCallback callback)
    {
        if(!MyApplication.getInstance().isNetworkAvailable())
        {
            ((BaseActivity) getActivity()).showToastResId(R.string.msg_network_error);

            if(callback!=null)
                callback.onError(getString(R.string.msg_network_error));

            return;
        }

        // message must be non-null. Callers pass trimmed input, so whitespace-only text stops
        // here.
        if(message.isEmpty())
        {
            ((BaseActivity) getActivity()).showToastResId(R.string.msg_comment_empty);

            if(callback!=null)
                callback.onError(getString(R.string.msg_comment_empty));

            return;
        }

        if(MyApplication.getInstance().isBlank(parentId)) {
            sendProgress.setVisibility(View.VISIBLE);
            sendButton.setEnabled(false);
        }

        // Because the client is reused, a new send, top-level or reply, calls cancel on the
        // request before it.
        if(sendService==null)
            sendService = new ApiClient(getActivity());
        else
            sendService.cancel();

        RequestParams params = new RequestParams();
        params.put("article_id", article.getId());
        params.put("content_type", article.getContentType());
        params.put("message", message);

        // The access token is added only when a user is signed in.
        if(user!=null)
            params.put("access_token", user.getAccessToken());

        if(!MyApplication.getInstance().isBlank(parentId))
            params.put("parent_id", parentId);

        sendService.requestAsync(true, ApiHelper.buildUrl("comment/add"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int errorCode) {

                // Results are dropped if the activity is gone, the fragment is detached or the
                // panel is closed, and in that case the callback is not told either.
                if(getActivity()==null || isDetached() || !((BaseActivity)getActivity()).isPanelShown())
                    return;

                // The callback is told before the UI post, and its own methods post to the UI
                // thread.
                if(callback!=null)
                    callback.onError(getString(R.string.msg_network_error));

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(MyApplication.getInstance().isBlank(parentId)) {
                            sendButton.setEnabled(true);
                            sendProgress.setVisibility(View.GONE);
                        }

                        ((BaseActivity) getActivity()).showToastResId(R.string.msg_network_error);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String data) {

                if(getActivity()==null || isDetached() || !((BaseActivity)getActivity()).isPanelShown())
                    return;

                // Parsing and list updates happen first. The main input is cleared only for
                // top-level sends, and reply inputs are left to the callback.
                handleSendResult(message, parentId, data, callback);

                if(MyApplication.getInstance().isBlank(parentId)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commentInput.setText("");
                            sendButton.setEnabled(true);
                            sendProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Interprets the add-comment response. Any parsed response shows the server's "msg" toast,
     * whether the send succeeded or not. A status other than 200 reports onError. Otherwise the
     * callback gets onSuccess, with a null comment when "result" does not parse. A parsed comment
     * takes the locally typed text, and a top-level one is inserted at the top of the list, which
     * then scrolls to it.
     */
    private void handleSendResult(String message, String parentId, String data, CommentCallback callback)
    {
        if(MyApplication.getInstance().isBlank(data))
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                }
            });

            if(callback!=null)
                callback.onError(getString(R.string.msg_empty_data));

            return;
        }

        JSONObject jsonObject = ApiJsonParser.parseObject(data.trim());
        if(jsonObject==null)
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToastResId(R.string.msg_empty_data);
                }
            });

            if(callback!=null)
                callback.onError(getString(R.string.msg_empty_data));

            return;
        }

        int status = ApiJsonParser.readInt(jsonObject, "status");
        final String message_ = ApiJsonParser.readString(jsonObject, "msg");
        final JSONObject resultObject = ApiJsonParser.readObject(jsonObject, "result");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) getActivity()).showToast(message_);
            }
        });
        if(status!=HttpURLConnection.HTTP_OK)
        {
            if(callback!=null)
                callback.onError(message_);

            return;
        }

        final Comment comment = ApiJsonParser.parseComment(resultObject);
        if(comment==null)
        {
            if(callback!=null)
                callback.onSuccess(message_, comment);

            return;
        }

        // The typed message replaces whatever text the server returned for the new comment.
        comment.setMessage(message);
        if(callback!=null)
            callback.onSuccess(message_, comment);

        // Replies are not added to the list here; the callback routes them to addReply instead.
        if(MyApplication.getInstance().isBlank(parentId))
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    comments.add(0, comment);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created and none of the setup runs.
        if(container==null)
            return null;

        rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        // Order matters: loadArguments uses avatarImage, commentInput and recyclerView, which
        // initViews binds.
        initViews();

        loadArguments();
        setupListeners();

        return rootView;
    }

    @Override
    public void onDestroy() {

        // Cancels any load or send client that was created before the fragment is destroyed.
        if(loadService!=null)
            loadService.cancel();

        if(sendService!=null)
            sendService.cancel();

        super.onDestroy();
    }

    /**
     * Tells a reply sender the outcome of sendComment. onError receives a display message.
     * onSuccess receives the server's message and the new comment, which is null when the
     * response's result did not parse.
     */
    interface CommentCallback
    {
        void onError(String message);
        void onSuccess(String message, Comment comment);
    }
}
