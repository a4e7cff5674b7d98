// Stand-in for GlideSlider (com.glide.slider.library, not served): the description animation marker (no animation).
package com.glide.slider.library.animations;

public class DescriptionAnimation {
}
