// Stand-in for AnimatedRecyclerView (not served): a RecyclerView that plays a fade-in layout animation when it lays out its items.
package com.mlsdev.animatedrv

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.LayoutAnimationController
import androidx.recyclerview.widget.RecyclerView

class AnimatedRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {
    init {
        layoutAnimation = LayoutAnimationController(AlphaAnimation(0f, 1f).apply { duration = 300 }, 0.1f)
    }
}
