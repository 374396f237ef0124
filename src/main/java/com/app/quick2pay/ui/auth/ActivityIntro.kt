/*
 * Shows a first-run intro screen with a carousel of three bundled drawables and a next button. The
 * button records in AppPref that the intro was seen, under "is_intro_shown" with the value
 * "shown", and then opens the login screen. All setup happens in onCreate, and the BaseActivity
 * hooks are left empty.
 */
package com.app.quick2pay.ui.auth

import android.os.Bundle
import com.app.quick2pay.R
import com.app.quick2pay.app.AppPref
import com.app.quick2pay.base.BaseActivity
import com.app.quick2pay.databinding.ActivityIntroSliderBinding
import com.app.quick2pay.util.extension.openActivity
import kotlin.LazyThreadSafetyMode
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class ActivityIntro : BaseActivity() {
    private val binding: ActivityIntroSliderBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityIntroSliderBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val list = mutableListOf<CarouselItem>()
        list.add(CarouselItem(R.drawable.img_intro_1))
        list.add(CarouselItem(R.drawable.img_intro_2))
        list.add(CarouselItem(R.drawable.img_intro_3))

        binding.carousel.setData(list)

        binding.secNext.setOnClickListener {
            // The flag is written before navigating, so it is already stored by the time the login
            // screen opens.
            AppPref.setValue("is_intro_shown", "shown")
            openActivity(ActivityLogin::class.java)
        }
    }

    override fun onInit() {

    }

    override fun addObservers() {

    }

    override fun setUpClicks() {

    }
}
