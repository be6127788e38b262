/*
 * Checks how PagingLayoutManager reports its active page in a 1000 by 1000 RecyclerView of three
 * blank rows. The listener gets position 0 after the first layout, then exactly one more call once
 * dragging reaches the next page. A list that shrinks below the active position moves
 * activePosition to its new last index.
 */
package com.obdaro.android.mln.views

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagingLayoutManagerTest {
    @Test
    fun dragPagesFromOneArticleToTheNext() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layoutManager = PagingLayoutManager(150)
        val landed = mutableListOf<Int>()
        val listener = object : PagingLayoutManager.OnActivePositionChangeListener {
            override fun onActivePositionChanged(position: Int) { landed += position }
        }
        // The listener is set before the list is laid out, so the first layout's report of
        // position 0 is recorded.
        layoutManager.onActiveChangeListener = listener
        val list = RecyclerView(activity).apply {
            this.layoutManager = layoutManager
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 3
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
        }
        activity.setContentView(list, ViewGroup.LayoutParams(1000, 1000))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0), landed)

        // Each drag stops where the next page peeks or at its top; the fourth lands it.
        repeat(4) {
            // scrollBy does not pass through touch handling, so the drag state is reported by hand
            // before each step.
            layoutManager.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING)
            list.scrollBy(0, 400)
        }
        // Four drags of 400 move 1600 pixels in all. landed shows a single report for page 1, not
        // one per drag.
        assertEquals(listOf(0, 1), landed)
        assertEquals(1, layoutManager.activePosition)
    }

    @Test
    fun aListThatShrinksPastTheActivePageLandsOnItsLast() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layoutManager = PagingLayoutManager(150)
        var count = 3
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = count
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        val list = RecyclerView(activity).apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
        activity.setContentView(list, ViewGroup.LayoutParams(1000, 1000))
        // Page 2, the last of three, is made active before the adapter shrinks.
        layoutManager.scrollToPosition(2)
        shadowOf(Looper.getMainLooper()).idle()
        count = 2
        adapter.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()
        // With two items the last index is 1, so activePosition drops from 2 to 1.
        assertEquals(1, layoutManager.activePosition)
    }
}
