/*
 * Shows a fixed map drawable as the onboarding map visual and ignores any coordinates passed in.
 */
package com.obdaro.android.mln.app.onboarding

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.obdaro.android.mln.R
import com.squareup.picasso.Picasso

class StaticMapVisual(context: Context) : OnboardingWeatherLocationFragment.MapVisual {
    private val imageView: ImageView = ImageView(context);

    init {
        // Picasso loads asynchronously, so the image may appear after the view is first returned.
        Picasso.get().load(R.drawable.map_graphic).into(imageView)
    }

    override val view: View get() = imageView

    override fun setLocation(latitude: Double, longitude: Double) {  }
}
