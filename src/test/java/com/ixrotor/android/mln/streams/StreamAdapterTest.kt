/*
 * Drives StreamAdapter through ListStreamAdapter with two Item extensions: the first takes names
 * starting with wide, and the second takes whatever reaches it. One test checks view types,
 * presenters, ids, and the failure for data no extension accepts. The other lays the adapter out
 * in a real RecyclerView and follows presenters and visibility through binding, rebinding and
 * removing the adapter.
 */
package com.ixrotor.android.mln.streams

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.adapter.StreamData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamAdapterTest {

    private class Other : StreamData {
        override fun getId() = "other"
    }

    private val adapter = ListStreamAdapter(
        listOf(itemExtension({ it.name.startsWith("wide") }), itemExtension()),
        listOf(Item("wide 1"), Item("narrow"), Item("wide 2"))
    )

    @Test
    fun cellsComeFromTheFirstExtensionThatAcceptsTheirData() {
        // View types follow the extension that accepted the item: wide 1 and wide 2 give 0, and
        // narrow gives 1.
        assertEquals(listOf(0, 1, 0), (0..2).map(adapter::getItemViewType))
        assertEquals(Item("narrow"), (adapter.getCell(1).presenter as ItemPresenter).item)
        // Both wide rows share a view type but must still get different ids.
        assertNotEquals(adapter.getItemId(0), adapter.getItemId(2))
        // Other is a StreamData that neither extension is registered for, so creating its cell
        // must fail instead of returning a cell.
        assertEquals(true, runCatching { adapter.createCell(Other()) }.isFailure)
    }

    @Test
    fun boundHoldersGetPresentersUntilRecycledAndReportVisibility() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = this@StreamAdapterTest.adapter
        }
        // A 100 by 1000 parent leaves room for all three rows, so each position has a bound holder
        // to look up.
        activity.setContentView(FrameLayout(activity).apply { addView(recyclerView, ViewGroup.LayoutParams(100, 1000)) })
        // Measuring and laying out by hand creates and binds the holders now, without waiting for
        // a frame.
        recyclerView.measure(0, 0)
        recyclerView.layout(0, 0, 100, 1000)

        val holders = (0..2).map { recyclerView.findViewHolderForAdapterPosition(it) as ItemHolder }
        holders.forEachIndexed { position, holder ->
            val presenter = adapter.getCell(position).presenter as ItemPresenter
            assertSame(presenter, holder.presenter)
            assertSame(holder, presenter.view)
            assertEquals(listOf(true), holder.visibility)
        }

        // Rebinding a holder to another cell detaches the presenter it had.
        adapter.onBindViewHolder(holders[0], 1)
        assertNull((adapter.getCell(0).presenter as ItemPresenter).view)
        assertSame(holders[0], (adapter.getCell(1).presenter as ItemPresenter).view)

        // Removing the adapter recycles every holder. Each one loses its presenter and records a
        // hide after its show, and the presenter of cell 2 loses its view too.
        recyclerView.adapter = null
        holders.forEach {
            assertNull(it.presenter)
            assertEquals(listOf(true, false), it.visibility)
        }
        assertNull((adapter.getCell(2).presenter as ItemPresenter).view)
    }
}
