// Stand-in for the image carousel library's item (not served): one slide from a drawable.
package org.imaginativeworld.whynotimagecarousel.model

/**
 * Only a drawable here, while the library's item can also carry an image url and a caption.
 */
class CarouselItem(val imageDrawable: Int)
