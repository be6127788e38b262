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
        }

        override fun cancelPrepare() {}
    }

    @Test
    fun rowsWaitForTheRowBeforeThemToPrepare() {
        val adapter = PreparingStreamDataAdapter(
            listOf(itemExtension({ it.name == "slow" }, ::PreparingPresenter), itemExtension())
        )
        adapter.setData(listOf(Item("first"), Item("slow"), Item("last")))
        assertEquals(1, adapter.itemCount)

        (adapter.getCell(1, false).presenter as PreparingPresenter).listener!!.onPrepComplete()
        assertEquals(listOf("first", "slow", "last"), (0 until adapter.itemCount).map { adapter.getCell(it).data.id })
    }
}
