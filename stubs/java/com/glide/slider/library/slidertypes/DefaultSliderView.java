// Stand-in for GlideSlider (com.glide.slider.library, not served): a slide that shows only its image.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import vn.galnodex.ntvgo.R;

public class DefaultSliderView extends BaseSliderView {
    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.glide_slider_render_type_default, null);
        bindEventAndShow(view, (ImageView) view.findViewById(R.id.glide_slider_image), (ProgressBar) view.findViewById(R.id.glide_slider_loading_bar));
        return view;
    }
}
