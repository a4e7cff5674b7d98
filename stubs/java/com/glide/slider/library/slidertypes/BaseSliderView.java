// Stand-in for GlideSlider (com.glide.slider.library, not served): one slide, its image loaded with Glide.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public abstract class BaseSliderView {
    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private final Context context;
    private String url;
    private RequestOptions requestOptions = new RequestOptions();
    private boolean progressBarVisible;
    private OnSliderClickListener clickListener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions options) {
        this.requestOptions = options;
        return this;
    }

    public BaseSliderView setProgressBarVisible(boolean visible) {
        this.progressBarVisible = visible;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /** The slide's view; built each time the slider shows the page. */
    public abstract View getView();

    /** Loads the image into the target and makes the whole slide clickable. */
    protected void bindEventAndShow(final View view, ImageView target, ProgressBar progressBar) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (progressBar != null) {
            // The bar's visibility is set once from the flag, and no load listener hides it
            // afterwards. GlideSlider hides its loading bar once Glide finishes loading.
            progressBar.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
        }
        if (url != null) {
            Glide.with(context).load(url).apply(requestOptions).into(target);
        }
    }
}
