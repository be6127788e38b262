/*
 * Turns stream data into cells and passes them through a PrepareCellList, which decides when each
 * cell may appear. Callers address cells by master-list position. The list calls back into
 * showCell and hideCell, so cellList holds only the cells currently shown, in adapter order, and
 * the item count and getCell(int) read from it. Inserts and removals reach RecyclerView through
 * the notify methods.
 */
package com.ixrotor.android.mln.streams.adapter.preparable;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.ixrotor.android.mln.streams.adapter.StreamAdapter;
import com.ixrotor.android.mln.streams.adapter.StreamData;

import java.util.ArrayList;
import java.util.List;

public class PreparingStreamDataAdapter extends StreamAdapter implements PrepareCellList.Adapter<PreparingStreamDataAdapter.CellContainer> {

    private final PrepareCellList<CellContainer> prepareList;
    /**
     * Holds shown cells only; its index equals the adapter position, kept in step by the
     * PrepareCellList callbacks.
     */
    private final List<Cell> cellList = new ArrayList<>();

    public PreparingStreamDataAdapter(List<Extension> extensions) {
        super(extensions);
        // The field cellList is already set here, which matters because PrepareCellList's
        // constructor calls clearCells on this adapter.
        prepareList = new PrepareCellList<>(this);
    }

    public void addData(int position, StreamData streamData) {
        Cell cell = createCell(streamData);
        // position is a master-list index; the cell may appear only later, once its presenter
        // finishes preparing.
        prepareList.add(position, new CellContainer(cell));
    }

    public void changeData(int position, StreamData streamData) {
        Cell newCell = createCell(streamData);
        prepareList.changeData(position, new CellContainer(newCell));
    }

    public void removeData(int position) {
        prepareList.remove(position);
    }

    public void setData(List<StreamData> streamDataList) {

        ImmutableList.Builder<CellContainer> cellBuilder = ImmutableList.builder();

        for (Cell cell : createCellsFromList(streamDataList)) {
            cellBuilder.add(new CellContainer(cell));
        }

        // Replaces every cell: setCells clears, starts preparing from the top, then sends one full
        // data-set change notice.
        prepareList.setCells(cellBuilder.build());
    }

    /**
     * shown picks the index space: true reads cellList by adapter position, false reads the master
     * list, which also holds cells not yet shown.
     */
    public Cell getCell(int position, boolean shown) {

        Cell cell;
        if (shown) {
            cell = cellList.get(position);
        } else {
            cell = prepareList.getCell(position).cell;
        }

        return cell;
    }

    @Override
    public void clearCells() {
        cellList.clear();
    }

    @Override
    public void showCell(int adapterPosition, CellContainer cell) {
        // Inserts rather than sets, so later shown cells shift up by one, matching the position
        // PrepareCellList got by counting shown cells before this one.
        cellList.add(adapterPosition, cell.cell);
    }

    @Override
    public void hideCell(int adapterPosition) {
        cellList.remove(adapterPosition);
    }

    @Override
    public void notifyInserted(int adapterPosition) {
        notifyItemInserted(adapterPosition);
    }

    @Override
    public void notifyRemoved(int adapterPosition) {
        notifyItemRemoved(adapterPosition);
    }

    @Override
    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cellList.size();
    }

    @Override
    public Cell getCell(int adapterPosition) {
        return cellList.get(adapterPosition);
    }

//// Inner and Anon Classes ///////////////////////////////////////////////////////////////////////

    public static class CellContainer implements PrepareCellList.PrepCell {

        final Cell cell;

        public CellContainer(Cell cell) {
            this.cell = cell;
        }

        @Override
        public Optional<Preparable> getPreparable() {
            Optional<Preparable> preparable;
            // Only presenters implementing Preparable get a prepare step; the rest start as
            // PREPARED and show once the cursor reaches them.
            if (cell.getPresenter() instanceof Preparable) {
                preparable = Optional.of((Preparable) cell.getPresenter());
            } else {
                preparable = Optional.absent();
            }

            return preparable;
        }

    }

}
