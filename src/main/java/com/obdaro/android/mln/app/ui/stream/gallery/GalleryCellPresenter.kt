/*
 * Presents one gallery image in a stream list. The factory wraps each GalleryImageData in a
 * presenter, which pushes that data to whichever view attaches and forwards navigation requests to
 * it. The view is held only weakly, so after detach, or once the view is collected, navigation
 * does nothing.
 */
package com.obdaro.android.mln.app.ui.stream.gallery

import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import java.lang.ref.WeakReference

class GalleryCellPresenter(private val imageData: GalleryImageData) : ListPresenter<GalleryCellPresenter.View>, Preparable {
    /**
     * This starts empty; attachView replaces it and detach clears it.
     */
    private var viewRef: WeakReference<GalleryCellPresenter.View> = WeakReference(null)

    override fun attachView(view: GalleryCellPresenter.View) {
    viewRef = WeakReference(view)
    // The data is pushed at once, so the view shows this image as soon as it is bound.
    view.setData(imageData)
  }

  val description: String?
    get() = imageData.description

    override fun detach() {
        // The view's own detach runs first, because once the reference is cleared the presenter
        // can no longer reach it.
        viewRef.get()?.detach()
    viewRef = WeakReference(null)
  }

  fun launchNavigation() {
      viewRef.get()?.navigateTo(imageData)
  }

    override fun getViewType(): Class<GalleryCellPresenter.View> {
        return GalleryCellPresenter.View::class.java
  }

  override fun cancelPrepare() {}

  override fun prepare(listener: Preparable.PrepListener) {}

  interface View {
    fun setData(data: GalleryImageData)
    fun navigateTo(data: GalleryImageData)
    fun detach()
  }

  class Factory : StreamAdapter.PresenterFactory<GalleryImageData, GalleryCellPresenter.View, GalleryCellPresenter> {
      /**
       * Every GalleryImageData is accepted without inspection.
       */
      override fun canCreate(data: GalleryImageData): Boolean {
      return true
    }

      override fun createPresenter(data: GalleryImageData): GalleryCellPresenter {
      return GalleryCellPresenter(data)
    }
  }
}
