/*
 * A login screen that only inflates activity_login.
 */
package vn.galnodex.ntvgo.activity;

import android.os.Bundle;

import vn.galnodex.ntvgo.R;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

}
