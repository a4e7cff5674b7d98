/*
 * Comment screen for one news item. onCreate binds the views, sets the title to the comment
 * string, reads the item from the "result" extra, and wires the buttons. Close hides the keyboard
 * and finishes. Login and register pass the item to showPlayer and showSheet, then hide the panel
 * and the keyboard. finish plays a slide-down animation.
 */
package vn.galnodex.ntvgo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vn.galnodex.ntvgo.R;
import vn.galnodex.ntvgo.model.ItemNews;

public class CommentActivity extends BaseActivity {

    private TextView titleText;
    private ImageView closeButton;
    private ItemNews newsItem;

    private ImageView avatarImage;
    private EditText commentInput;
    private TextView sendButton;
    private TextView loginButton;
    private TextView registerButton;

    private void setListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(commentInput);
                finish();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayer(newsItem, null);
                hidePanel();
                hideKeyboard(commentInput);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSheet(newsItem, null);
                hidePanel();
                hideKeyboard(commentInput);
            }
        });
    }

    /**
     * Missing extras leave newsItem null without finishing, so the login and register handlers
     * then pass null on.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        newsItem = bundle.getParcelable("result");

    }

    private void bindViews() {
        titleText = findViewById(R.id.textActionbarTitle);
        closeButton = findViewById(R.id.buttonClose);

        avatarImage = findViewById(R.id.imageAvatar);
        commentInput = findViewById(R.id.editComment);
        sendButton = findViewById(R.id.buttonSendComment);
        loginButton = findViewById(R.id.buttonLogin);
        registerButton = findViewById(R.id.buttonRegister);

        titleText.setText(R.string.comment);
    }

    /**
     * overridePendingTransition is called after super.finish so that the slide animation applies
     * to this activity's exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        bindViews();
        readExtras();
        setListeners();
    }
}
