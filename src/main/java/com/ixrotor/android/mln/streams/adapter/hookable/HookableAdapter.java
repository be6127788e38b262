package com.ixrotor.android.mln.streams.adapter.hookable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that hands view holder creation and binding to subclasses and lets attached
 * hooks observe both events, in the order the hooks were added.
 */
public abstract class HookableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Replaced with a new immutable list on every add or remove, so a loop over the old list is
     * never disturbed when a hook changes the hooks while it runs.
     */
    private ImmutableList<AdapterHook<? super VH>> adapterHookList =
            ImmutableList.of();

    /**
     * Add the Hook to the Adapter. Hooks added first will fire first.
     * @param receivingHook
     *          The AdapterHook that will be triggered by the appropriate events
     */
    public void addHook(AdapterHook<? super VH> receivingHook) {
        // Duplicates are not rejected; adding the same hook twice makes it fire twice per event,
        // and one removeHook call takes out only its first entry.
        adapterHookList =  ImmutableList.<AdapterHook<? super VH>>builder()
                .addAll(adapterHookList)
                .add(receivingHook)
                .build();

        // Fires after the hook is already in the list, so the hook sees itself attached.
        receivingHook.onHookAttached(this);
    }

    /**
     * Remove Hook from the Adapter.
     * @param retiringHook
     *          The Hook to be removed
     * @return
     *          {@code true} if the Hook was found in the list
     *          {@code false} otherwise.
     */
    public boolean removeHook(AdapterHook<? super VH> retiringHook) {
        boolean itemRemoved = false;
        // indexOf relies on equals, so a different hook that is equal to this one can be removed
        // in its place.
        int retiredHookIndex = adapterHookList.indexOf(retiringHook);

        if (retiredHookIndex > -1) {
            itemRemoved = true;

            ArrayList<AdapterHook<? super VH>> newAdapterHookList = new ArrayList<>(adapterHookList);
            // onHookRemoved runs before the field is reassigned, so during that call the adapter
            // still lists the hook.
            newAdapterHookList.remove(retiredHookIndex).onHookRemoved(this);
            adapterHookList = ImmutableList.copyOf(newAdapterHookList);
        }

        return itemRemoved;
    }

    /**
     * Clears all Hooks from the Adapter.
     * This will trigger {@link AdapterHook#onHookRemoved(HookableAdapter)} on all Hooks.
     */
    public void clearHooks() {
        // The list is emptied before any callback runs, so each hook sees the adapter without
        // hooks when it is told of its removal.
        List<AdapterHook<? super VH>> hooks = ImmutableList.copyOf(adapterHookList);
        adapterHookList = ImmutableList.of();
        for (AdapterHook<? super VH> hook : hooks) {
            hook.onHookRemoved(this);
        }
    }

    /**
     * The {@link #onCreateViewHolder(ViewGroup, int)} event chain is interrupted by the {@link HookableAdapter}
     * to notify all attached Hooks through the {@link AdapterHook#onViewHolderCreated(HookableAdapter, RecyclerView.ViewHolder)} method.
     * Override {@link #onHookedCreateViewHolder(ViewGroup, int)} to receive the functional call instead.
     *
     * @param viewGroup
     *          ViewGroup into which the new ViewHolder will be added after it is bound to
     *          an adapter position.
     * @param viewType
     *          The view type of the new View.
     * @return
     *          A new ViewHolder.
     */
    @Override
    public final VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Hooks receive the holder only after the subclass has fully built it.
        VH createdViewHolder = onHookedCreateViewHolder(viewGroup, viewType);

        for (AdapterHook<? super VH> hook : adapterHookList) {
            hook.onViewHolderCreated(this, createdViewHolder);
        }

        return createdViewHolder;
    }

    /**
     * The {@link #onBindViewHolder(RecyclerView.ViewHolder, int)} event chain is interrupted by the {@link HookableAdapter}
     * to notify all attached Hooks through the {@link AdapterHook#onBindViewHolder(HookableAdapter, RecyclerView.ViewHolder, int)} method.
     * Override {@link #onHookedBindViewHolder(RecyclerView.ViewHolder, int)} to receive the functional call instead.
     *
     * @param viewHolder
     *          The ViewHolder which should be updated to represent the contents of the
     *          item at the given position in the data set.
     * @param adapterPosition
     *          The position of the item which within the adapter's data set.
     */
    @Override
    public final void onBindViewHolder(VH viewHolder, int adapterPosition) {

        // Hooks run before the subclass binds, so the subclass's binding wins wherever both set
        // the same view state.
        for (AdapterHook<? super VH> hook : adapterHookList) {
            hook.onBindViewHolder(this, viewHolder, adapterPosition);
        }

        onHookedBindViewHolder(viewHolder, adapterPosition);
    }


    /**
     * This method takes the place of {@link #onCreateViewHolder(ViewGroup, int)}.
     *
     * @param viewGroup
     *          ViewGroup into which the new ViewHolder will be added after it is bound to
     *          an adapter position.
     * @param viewType
     *          The view type of the new View.
     * @return
     *          A new ViewHolder.
     */
    public abstract VH onHookedCreateViewHolder(ViewGroup viewGroup, int viewType);

    /**
     * This method takes the place of {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}.
     *
     * @param viewHolder
     *          The ViewHolder which should be updated to represent the contents of the
     *          item at the given position in the data set.
     * @param adapterPosition
     *          The position of the item which within the adapter's data set.
     */
    public abstract void onHookedBindViewHolder(VH viewHolder, int adapterPosition);

    /**
     * {@link HookableAdapter} provides a Hook interface to allow extension or functional interruption of
     * a {@link RecyclerView.Adapter}.
     *
     * Extend {@link SimpleHook} for a skeleton Hook.
     */
    public interface AdapterHook<VH extends RecyclerView.ViewHolder> {

        /**
         * Called when with the Hook is attached to the Adapter.
         *
         * @param adapterWithHookAttached
         *          The Adapter with which we are registered.
         */
        void onHookAttached(HookableAdapter adapterWithHookAttached);

        /**
         * Called when with the Hook is removed from the Adapter.
         *
         * @param adapterWithHookRemoved
         *          The Adapter with which we were registered.
         */
        void onHookRemoved(HookableAdapter adapterWithHookRemoved);

        /**
         * Called after the Adapter has created a new ViewHolder.
         *
         * @param adapterWithAttachedHook
         *          The {@link HookableAdapter} on which this method is being called.
         */
        void onViewHolderCreated(HookableAdapter adapterWithAttachedHook, VH createdViewHolder);

        /**
         * Called before the Adapter binds a ViewHolder.
         *
         * @param adapterWithAttachedHook
         *          The {@link HookableAdapter} on which this method is being called.
         */
        void onBindViewHolder(HookableAdapter adapterWithAttachedHook, VH viewHolder, int adapterPosition);

    }

    /**
     * Base impl of {@link AdapterHook} that allows extension.
     * @param <VH>
     *          The ViewHolder type of the Adapter.
     */
    public static class SimpleHook<VH extends RecyclerView.ViewHolder> implements AdapterHook<VH> {

        @Override
        public void onHookAttached(HookableAdapter adapterWithHookAttached) {}

        @Override
        public void onHookRemoved(HookableAdapter adapterWithHookRemoved) {}

        @Override
        public void onViewHolderCreated(HookableAdapter adapterWithAttachedHook, VH createdViewHolder) {}

        @Override
        public void onBindViewHolder(HookableAdapter adapterWithAttachedHook, VH viewHolder, int adapterPosition) {}

    }

}
