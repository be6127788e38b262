/*
 * Presenter that pushes one GalleryHeaderCellData into whatever View is attached, and a factory
 * that wraps any header data in a presenter. attachView sends all values to the view at once, and
 * detach drops the view reference. Nothing needs preparing, so the Preparable methods do nothing.
 */
package com.obdaro.android.mln.app.ui.stream.gallery

import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import java.lang.ref.WeakReference

class GalleryHeaderCellPresenter(
        private val cellData: GalleryHeaderCellData
) : ListPresenter<GalleryHeaderCellPresenter.View>, Preparable {

    override fun getViewType(): Class<View> = View::class.java

    /**
     * A weak reference, so the presenter does not keep a detached view alive, and detach resets it
     * to an empty reference.
     */
    private var viewRef: WeakReference<View?> = WeakReference(null)

    override fun attachView(view: View) {
        viewRef = WeakReference(view)
        // viewed runs before the setters, and the view holder clears showNext there, so the
        // next-arrow decision is read before any later rebind.
        view.run {
            viewed(cellData)
            setTitle(cellData.galleryTitle)
            setPublisher(cellData.publisher, cellData.epochPub)
            setItemCount(cellData.itemCount)
        }
    }

    override fun detach() {
        viewRef = WeakReference(null)
    }

    override fun cancelPrepare() {
    }

    override fun prepare(listener: Preparable.PrepListener) {
    }


    class Factory : StreamAdapter.PresenterFactory<GalleryHeaderCellData, View, GalleryHeaderCellPresenter> {

        /**
         * Accepts every header data, so this factory creates a presenter for every item of this
         * type.
         */
        override fun canCreate(data: GalleryHeaderCellData): Boolean {
            return true
        }

        override fun createPresenter(data: GalleryHeaderCellData): GalleryHeaderCellPresenter {
            return GalleryHeaderCellPresenter(data)
        }
    }

    interface View {
        fun setTitle(title: String?)
        fun setPublisher(publisher: String?, pubTime: Long?)
        fun setItemCount(count: Int?)
        fun viewed(data: GalleryHeaderCellData)
    }
}
