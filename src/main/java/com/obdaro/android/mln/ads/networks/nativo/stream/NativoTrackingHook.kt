/*
 * Hooks a HookableAdapter's bind step to hand tracked Nativo ads to the SDK. trackAd maps a cell
 * id to an ad. On each bind, the item id at that position is looked up. If the adapter is also an
 * NtvSectionAdapter and an ad is recorded for that id, placeAdInView receives the row's view, the
 * RecyclerView and the ad's section. Other hook callbacks go to a SimpleHook.
 */
package com.obdaro.android.mln.ads.networks.nativo.stream

import android.util.SparseArray

import androidx.recyclerview.widget.RecyclerView

import com.ixrotor.android.mln.streams.adapter.hookable.HookableAdapter

import net.nativo.sdk.NativoSDK
import net.nativo.sdk.ntvcore.NtvAdData
import net.nativo.sdk.ntvcore.NtvSectionAdapter

class NativoTrackingHook(private val recyclerView: RecyclerView) : HookableAdapter.AdapterHook<RecyclerView.ViewHolder> {
    private val trackingSlots = SparseArray<NtvAdData>()
    private val simpleHook = HookableAdapter.SimpleHook<RecyclerView.ViewHolder>()

    fun trackAd(cellId: Int, ad: NtvAdData) {
        trackingSlots.put(cellId, ad)
    }

    override fun onBindViewHolder(adapter: HookableAdapter<*>, holder: RecyclerView.ViewHolder, position: Int) {
        // The long item id is truncated to Int here, so trackAd's cellId must equal
        // getItemId(position).toInt() for a match.
        val id = adapter.getItemId(position).toInt()
        (adapter as? NtvSectionAdapter)?.let { sectionAdapter ->
            trackingSlots.get(id)?.let {
                NativoSDK.getInstance().placeAdInView(holder.itemView, recyclerView, it.sectionUrl, position, sectionAdapter, emptyMap())
            }
        }
    }

    override fun onHookAttached(adapter: HookableAdapter<RecyclerView.ViewHolder>) = simpleHook.onHookAttached(adapter)
    override fun onHookRemoved(adapter: HookableAdapter<RecyclerView.ViewHolder>) = simpleHook.onHookRemoved(adapter)
    override fun onViewHolderCreated(
        adapter: HookableAdapter<RecyclerView.ViewHolder>,
        holder: RecyclerView.ViewHolder
    ) = simpleHook.onViewHolderCreated(adapter, holder)

}
