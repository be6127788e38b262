/*
 * Keeps stream cells in an in-memory list, turning StreamData into cells with the inherited
 * createCell and createCellsFromList, and answers position lookups and counts from that list. It
 * also implements the Nativo section adapter callbacks, all as no-ops except shouldPlaceAdAtIndex,
 * which allows an ad at every index, and registerLayoutClassForIndex, which gives no layout class.
 */
package com.ixrotor.android.mln.streams.adapter

import android.view.View
import net.nativo.sdk.ntvadtype.NtvBaseInterface
import net.nativo.sdk.ntvcore.NtvAdData
import net.nativo.sdk.ntvcore.NtvSectionAdapter

class StreamDataListAdapter(extensions: List<StreamAdapter.Extension<*, *, *, *, *, *>>) : StreamAdapter.Mutable(extensions), NtvSectionAdapter {

    private val cellList = mutableListOf<StreamAdapter.Cell<*, *, *>>()

    override fun addData(position: Int, data: StreamData) {
        createCell(data).let {
            cellList.add(position, it)
        }
    }

    /**
     * Returns the removed cell's data; an out-of-range position throws.
     */
    override fun removeData(position: Int) = cellList.removeAt(position).data

    override fun moveData(from: Int, to: Int) {
        // The element is removed before it is inserted, so `to` indexes the shortened list: moving
        // 0 to 2 in [a, b, c] gives [b, c, a].
        cellList.removeAt(from).let {
            cellList.add(to, it)
        }
    }

    /**
     * Replaces every cell, so cells built earlier are dropped.
     */
    override fun setData(dataList: List<StreamData>) {
        cellList.clear()
        cellList.addAll(createCellsFromList(dataList))
    }

    override fun getCell(position: Int) = cellList[position]

    override fun getItemCount(): Int = cellList.size

    override fun hasbuiltView(view: View, ntvBaseInterface: NtvBaseInterface, ntvAdData: NtvAdData) {}

    override fun needsDisplayLandingPage(sectionUrl: String, adId: Int) {}

    override fun registerLayoutClassForIndex(
        index: Int,
        ntvAdTemplateType: NtvAdData.NtvAdTemplateType
    ): Class<*>? = null

    override fun shouldPlaceAdAtIndex(sectionUrl: String, index: Int) = true

    override fun onReceiveAd(sectionUrl: String, ntvAdData: NtvAdData) {}

    override fun onFail(sectionUrl: String) {}

    override fun needsDisplayClickOutURL(sectionUrl: String, contentUrl: String) {}
}
