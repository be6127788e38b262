/*
 * Drives PreparingStreamDataAdapter, which shows rows only up to, and not including, the first row
 * whose presenter has not finished preparing. PreparingPresenter keeps the listener it receives,
 * so a test can end preparation by calling onPrepComplete on the cell it fetches. Rows named alert
 * report onPrepBackgrounded at once and so do not hold later rows back.
 */
package com.ixrotor.android.mln.streams

import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreparingStreamDataAdapterTest {

    private class PreparingPresenter(item: Item) : ItemPresenter(item), Preparable {
        var listener: Preparable.PrepListener? = null
        override fun prepare(prepListener: Preparable.PrepListener) {
            listener = prepListener
            // An alert goes on preparing in the background, so the rows after it need not wait.
            if (item.name == "alert") prepListener.onPrepBackgrounded()
        }

        override fun cancelPrepare() {}
    }

    @Test
    fun rowsWaitForTheRowBeforeThemToPrepare() {
        val adapter = PreparingStreamDataAdapter(
            listOf(itemExtension({ it.name == "slow" }, ::PreparingPresenter), itemExtension())
        )
        adapter.setData(listOf(Item("first"), Item("slow"), Item("last")))
        // Only first is counted: slow, at index 1, is still preparing, so slow and last are held
        // back.
        assertEquals(1, adapter.itemCount)

        (adapter.getCell(1, false).presenter as PreparingPresenter).listener!!.onPrepComplete()
        // Once slow completes, the rows after it appear together with it.
        assertEquals(listOf("first", "slow", "last"), rows(adapter))
    }

    @Test
    fun rowsAddedOrChangedBeforeTheCursorKeepItOnTheSameRow() {
        val extensions = listOf(itemExtension({ it.name == "alert" || it.name == "slow" }, ::PreparingPresenter), itemExtension())
        val inserted = PreparingStreamDataAdapter(extensions)
        inserted.setData(listOf(Item("alert"), Item("slow"), Item("last")))
        // Inserting first at index 0 moves slow from index 1 to index 2, which is why its cell is
        // fetched at 2. The alert row, now at index 1, is backgrounded and does not block.
        inserted.addData(0, Item("first"))
        (inserted.getCell(2, false).presenter as PreparingPresenter).listener!!.onPrepComplete()
        // If the insert had not shifted the cursor, the wrong row would be waited on and slow or
        // last would be missing here.
        assertEquals(listOf("first", "slow", "last"), rows(inserted))

        val changed = PreparingStreamDataAdapter(extensions)
        changed.setData(listOf(Item("first"), Item("slow"), Item("last")))
        // Changing row 0 replaces first with lead. Slow is still preparing, so only lead shows
        // until slow completes.
        changed.changeData(0, Item("lead"))
        assertEquals(listOf("lead"), rows(changed))
        (changed.getCell(1, false).presenter as PreparingPresenter).listener!!.onPrepComplete()
        assertEquals(listOf("lead", "slow", "last"), rows(changed))
    }

    /**
     * Reads ids through getCell(position) for positions 0 up to itemCount, so it sees only the
     * rows currently shown.
     */
    private fun rows(adapter: PreparingStreamDataAdapter) = (0 until adapter.itemCount).map { adapter.getCell(it).data.id }
}
