/*
 * Shares a news item's link through the Facebook share dialog and, when the dialog can be shown,
 * reports the share to the server through ApiHelper.shareArticle. Each instance is bound to the
 * activity it was built with, and that activity must be a BaseActivity for the empty-data toast to
 * work.
 */
package vn.galnodex.ntvgo.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.activity.BaseActivity;
import vn.galnodex.ntvgo.app.MyApplication;
import vn.galnodex.ntvgo.model.ItemNews;

public class ShareHelper {
    private Activity activity;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        // The share outcome callbacks do nothing, so success, cancel and error all look the same
        // to the caller.
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        //DO NOTHING
                    }

                    @Override
                    public void onCancel() {
                        //DO NOTHING
                    }

                    @Override
                    public void onError(FacebookException error) {
                        //DO NOTHING
                    }
                });
    }

    /**
     * A null item or an item without a URL shows the empty-data toast and sends nothing.
     */
    public void share(ItemNews newItem) {
        if (newItem == null || MyApplication.getInstance().isBlank(newItem.getUrl())) {
            ((BaseActivity) activity).showToastResId(R.string.msg_empty_data);
            return;
        }
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(newItem.getUrl()))
                    .build();
            shareDialog.show(linkContent);
            // The server share is recorded as soon as the dialog opens, whether or not the user
            // finishes or cancels the post.
            ApiHelper.shareArticle(activity, newItem.getId());
        } else {
            Toast.makeText(activity, activity.getString(R.string.msg_process_error),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
