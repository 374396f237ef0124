// Stand-in for the image carousel library (not served): the slides side by side, scrolled by hand.
package org.imaginativeworld.whynotimagecarousel

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class ImageCarousel(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    val slides = LinearLayout(context).also { addView(it) }

    fun setData(items: List<CarouselItem>) {
        slides.removeAllViews()
        for (item in items) {
            // Free scrolling here, while the library snaps slide by slide.
            slides.addView(ImageView(context).apply { setImageResource(item.imageDrawable) }, resources.displayMetrics.widthPixels, -1)
        }
    }
}
