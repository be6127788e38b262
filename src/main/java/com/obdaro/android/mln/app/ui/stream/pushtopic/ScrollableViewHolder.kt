/*
 * Binds a ScrollablePresenter to a card holding a horizontal RecyclerView of push topics, a tinted
 * suggested-topics label and a see-all link. Construction looks up the three child views and fails
 * fast if any is missing or of the wrong type. It then sets the spacing, the label colour and the
 * click handler once. Each setData call from the presenter builds a fresh StreamDataListAdapter
 * and layout manager for the list. The see-all link opens the push customization screen for NEWS.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.PushCustomizationActivity
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.ixrotor.android.mln.kotlin.extensions.getContext
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration

class ScrollableViewHolder(itemView: View) : PresentableViewHolder<ScrollablePresenter.View, ScrollablePresenter>(itemView), ScrollablePresenter.View, MarginItemDecoration.Augmentor {
    /**
     * A missing or mistyped view throws IllegalStateException naming the resource entry, so a
     * broken layout fails when the holder is built rather than on first use.
     */
    private val recyclerView: RecyclerView = itemView.findViewById<View>(R.id.recycler_view) as? RecyclerView
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.recycler_view)} and type ${RecyclerView::class.java.simpleName}")
    private val suggestedTextView: TextView = itemView.findViewById<View>(R.id.additional_topics) as? TextView
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.additional_topics)} and type ${TextView::class.java.simpleName}")
    private val seeAllTextView: TextView = itemView.findViewById<View>(R.id.see_all) as? TextView
        ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.see_all)} and type ${TextView::class.java.simpleName}")
    /**
     * This is replaced on every setData call and is kept only so the new adapter can be filled
     * before it is set on the list.
     */
    private var streamAdapter: StreamDataListAdapter? = null

    class Factory : ViewHolderFactory<ScrollableViewHolder> {
        override fun getViewHolderType(): Class<ScrollableViewHolder> = ScrollableViewHolder::class.java
        override fun createViewHolder(parent: ViewGroup): ScrollableViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val inflatedView = layoutInflater.inflate(R.layout.view_scrollable_viewholder, parent, false)
            return ScrollableViewHolder(inflatedView)
        }
    }

    override fun detach() {
    }

    init {
        // Horizontal spacing comes from a dimension resource, while the vertical spec uses a fixed
        // 10f. Both go into one MarginItemDecoration added here once, because RecyclerView stacks
        // every decoration added, so adding it in setData would pile them up.
        val margin = getContext(this).resources.getDimension(R.dimen.push_topics_card_spacing)
        val specHorizontal = MarginItemDecoration.Spec.newSpec(margin)
        val specVertical = MarginItemDecoration.Spec.newSpec(10f)
        recyclerView.addItemDecoration(MarginItemDecoration(specHorizontal, specVertical))
        suggestedTextView.setTextColor(MobileLocalNews.getAppThemeTinter().color)
        seeAllTextView.setOnClickListener { navigate() }
    }

    private fun navigate() {
        val intent = PushCustomizationActivity.getLaunchIntent(getContext(this), PushType.NEWS)
        getContext(this).startActivity(intent)
    }


    /**
     * Each binding creates a new adapter and a new horizontal LinearLayoutManager, so nothing from
     * the previous binding's adapter or layout manager is reused.
     */
    override fun setData(dataList: List<PushTopicData>) {
        val creator = StreamExtensionBuilder().pushTopicCard(true).createExtensions()
        streamAdapter = StreamDataListAdapter(creator)
        streamAdapter?.setData(dataList)
        streamAdapter?.notifyDataSetChanged()

        recyclerView.adapter = streamAdapter
        recyclerView.layoutManager = LinearLayoutManager(getContext(this), LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Sets the left, right and top values of the margins handed in for this card to zero, and
     * leaves bottom as it was passed.
     */
    override fun onAugmentMargins(outRect: Rect) {
        with(outRect) {
            left = 0
            right = 0
            top = 0
        }
    }
}
