/*
 * Maps stream data to RecyclerView cells through an ordered list of extensions. createCell asks
 * each extension in turn whether it accepts the data, then stores the index of the first that does
 * as the cell's view type, along with a fresh id. That index later picks the view holder factory,
 * and binding moves a holder from its old presenter to the cell's. Subclasses own the cell list
 * through getCell and, in Mutable, its edits.
 */
package com.ixrotor.android.mln.streams.adapter;

import android.view.ViewGroup;

import com.ixrotor.android.mln.streams.adapter.hookable.HookableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over cells: each StreamData is paired with a presenter built by the first extension that
 * accepts it, and that extension's view holders show it. The view type is the extension's index.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class StreamAdapter extends HookableAdapter<PresentableViewHolder> {

    private final List<Extension> extensions;
    // Counts up for the adapter's whole life and is never reset, so ids stay unique across every
    // cell the adapter has made.
    private long nextCellId = 0;

    public StreamAdapter(List<? extends Extension> extensions) {
        // Copied so that later changes to the caller's list cannot shift the indices used as view
        // types.
        this.extensions = new ArrayList<>(extensions);
        // Stable ids let RecyclerView match views to cells across data changes; getItemId supplies
        // them.
        setHasStableIds(true);
    }

    public abstract Cell getCell(int position);

    /**
     * @throws IllegalArgumentException when no extension accepts the data
     */
    public Cell createCell(StreamData data) {
        // The first match wins, so a general extension placed before a specific one hides it.
        for (int i = 0; i < extensions.size(); i++) {
            Extension extension = extensions.get(i);
            if (extension.shouldExtend(data)) {
                // The presenter is made once here and lives with the cell, so rebinding the cell
                // reuses the same presenter.
                return new Cell(data, extension.getPresenterFactory().createPresenter(data), i, nextCellId++);
            }
        }
        throw new IllegalArgumentException("No extension for " + data);
    }

    // Cells are made in list order, so ids rise along the list. If any item has no extension, the
    // call throws and returns no cells.
    public List<Cell> createCellsFromList(List<StreamData> dataList) {
        List<Cell> cells = new ArrayList<>(dataList.size());
        for (StreamData data : dataList) {
            cells.add(createCell(data));
        }
        return cells;
    }

    @Override
    public int getItemViewType(int position) {
        return getCell(position).viewType;
    }

    /** Each cell keeps its id for as long as it lives, wherever it moves. */
    @Override
    public long getItemId(int position) {
        return getCell(position).id;
    }

    @Override
    public PresentableViewHolder onHookedCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return extensions.get(viewType).getViewHolderFactory().createViewHolder(viewGroup);
    }

    @Override
    public void onHookedBindViewHolder(PresentableViewHolder viewHolder, int adapterPosition) {
        // A rebound holder may still carry another cell's presenter. That presenter is detached
        // first so it stops driving this view before the new one attaches.
        ListPresenter old = viewHolder.getPresenter();
        if (old != null) {
            old.detach();
        }
        ListPresenter presenter = getCell(adapterPosition).getPresenter();
        viewHolder.setPresenter(presenter);
        // attachView receives the view holder itself, so the view type V is the holder type.
        presenter.attachView(viewHolder);
    }

    @Override
    public void onViewRecycled(PresentableViewHolder holder) {
        // Recycling detaches the presenter and unbinds it, so an unbound holder reads a null
        // presenter.
        ListPresenter presenter = holder.getPresenter();
        if (presenter != null) {
            presenter.detach();
            holder.setPresenter(null);
        }
    }

    @Override
    public void onViewAttachedToWindow(PresentableViewHolder holder) {
        holder.onVisibilityChange(true);
    }

    @Override
    public void onViewDetachedFromWindow(PresentableViewHolder holder) {
        holder.onVisibilityChange(false);
    }

    /** A data item with its presenter; V is the presenter's view type. */
    public static class Cell<V, P extends ListPresenter, VH extends PresentableViewHolder> {
        private final StreamData data;
        private final P presenter;
        /**
         * Package-private fields read by getItemViewType and getItemId.
         */
        final int viewType;
        final long id;

        Cell(StreamData data, P presenter, int viewType, long id) {
            this.data = data;
            this.presenter = presenter;
            this.viewType = viewType;
            this.id = id;
        }

        public StreamData getData() {
            return data;
        }

        public P getPresenter() {
            return presenter;
        }
    }

    public interface Extendable {
        boolean shouldExtend(StreamData data);
    }

    // canCreate runs only after the class check in Extension, so the data it gets is already of
    // type D.
    public interface PresenterFactory<D extends StreamData, V, P extends ListPresenter<V>> {
        boolean canCreate(D data);

        P createPresenter(D data);
    }

    /**
     * Pairs a presenter factory with a view holder factory for data of one class that the
     * presenter factory can create.
     */
    public static class Extension<D extends StreamData, V, P extends ListPresenter<V>, VH extends PresentableViewHolder<V, P>,
            PF extends PresenterFactory<D, V, P>, VHF extends ViewHolderFactory<VH>> implements Extendable {
        private final Class<D> dataType;
        private final PF presenterFactory;
        private final VHF viewHolderFactory;

        public Extension(Class<D> dataType, PF presenterFactory, VHF viewHolderFactory) {
            this.dataType = dataType;
            this.presenterFactory = presenterFactory;
            this.viewHolderFactory = viewHolderFactory;
        }

        @Override
        public boolean shouldExtend(StreamData data) {
            // The class check comes first, so the cast cannot fail and canCreate only sees data of
            // its own type.
            return dataType.isInstance(data) && presenterFactory.canCreate(dataType.cast(data));
        }

        public PF getPresenterFactory() {
            return presenterFactory;
        }

        public VHF getViewHolderFactory() {
            return viewHolderFactory;
        }
    }

    /** A stream adapter whose items can be changed one at a time. */
    public abstract static class Mutable extends StreamAdapter {

        public Mutable(List<? extends Extension> extensions) {
            super(extensions);
        }

        public abstract void addData(int position, StreamData data);

        public abstract StreamData removeData(int position);

        public abstract void moveData(int from, int to);

        public abstract void setData(List<StreamData> dataList);
    }
}
