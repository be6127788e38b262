/*
 * Drives StreamTouchHelper.attach on a laid-out RecyclerView with three rows. Rather than
 * simulating touches, the test calls getMovementFlags, onMove and onSwiped on the returned helper
 * directly. The controller records every move and delete it receives, so the test can check
 * exactly which calls got through.
 */
package com.ixrotor.android.mln.streams

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.util.StreamTouchHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamTouchHelperTest {

    private val calls = mutableListOf<String>()

    /** Position 0 is fixed: it neither moves nor goes. */
    private val controller = object : StreamTouchHelper.Controller {
        override fun canMove(position: Int) = position > 0
        override fun move(source: Int, target: Int) {
            calls += "move $source $target"
        }

        override fun canDelete(position: Int) = position > 0
        override fun delete(position: Int) {
            calls += "delete $position"
        }
    }

    @Test
    fun movesAndDeletesReachTheController() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recyclerView = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = ListStreamAdapter(listOf(itemExtension()), listOf(Item("a"), Item("b"), Item("c")))
        }
        activity.setContentView(recyclerView)
        recyclerView.measure(0, 0)
        recyclerView.layout(0, 0, 100, 1000)
        val helper = StreamTouchHelper.attach(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            recyclerView, ColorDrawable(Color.RED), controller
        )
        // All three rows fit in the 1000-high layout, so every position has a holder and the
        // non-null assertion holds.
        val (first, second, third) = (0..2).map { recyclerView.findViewHolderForAdapterPosition(it)!! }

        // Row 0 can neither move nor be deleted, so its flags must be 0.
        assertEquals(0, helper.getMovementFlags(recyclerView, first))
        // Moving onto position 0 must be refused without any controller call.
        assertFalse(helper.onMove(recyclerView, second, first))
        // Only the move from 1 to 2 and the swipe of row 2 may reach the controller, in that
        // order. The earlier refused move must leave no entry.
        helper.onMove(recyclerView, second, third)
        helper.onSwiped(third, ItemTouchHelper.LEFT)
        assertEquals(listOf("move 1 2", "delete 2"), calls)
    }
}
