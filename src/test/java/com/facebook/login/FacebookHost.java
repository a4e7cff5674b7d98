package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/** The host's part of a Facebook login, which cannot reach Facebook here: the login activity's answer and the Graph API's /me. */
public final class FacebookHost {
    private static volatile String me;

    private FacebookHost() {
    }

    /** What FacebookActivity hands back when the user has logged in, for the request in the intent the app started. */
    public static Intent loggedIn(Intent started, AccessToken token) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        Bundle result = new Bundle();
        result.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        return new Intent().putExtras(result);
    }

    /** The Graph API answers GET /me with this user; other https hosts stay unreachable, as they are here. */
    public static synchronized void graphMe(String json) {
        if (me == null) URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    @Override
                    public void connect() throws IOException {
                        if (!url.getHost().startsWith("graph.") || !url.getPath().endsWith("/me")) throw new UnknownHostException(url.getHost());
                    }

                    @Override
                    public int getResponseCode() throws IOException {
                        connect();
                        return HTTP_OK;
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        connect();
                        return new ByteArrayInputStream(me.getBytes(StandardCharsets.UTF_8));
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
        me = json;
    }
}
