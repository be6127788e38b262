package com.ixrotor.android.mln.streams.adapter.preparable;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every cell in a master list but passes to the adapter, in master order, only cells that
 * have finished preparing. A cursor walks forward and stops at the first cell still preparing, so
 * later cells stay hidden until it is done.
 */
public class PrepareCellList<C extends PrepareCellList.PrepCell> {

    private static final int NOT_IN_ADAPTER = -1;

    private final Adapter<C> adapter;
    private final List<CellState<C>> masterList = new ArrayList<>();

    /**
     * Every cell at a master index below this has been dealt with: shown, skipped, or failed.
     */
    private int cursorPosition = 0;
    private boolean notifyOnChange = true;

    public PrepareCellList(Adapter<C> adapter) {
        // The adapter is emptied at construction so that it starts in step with the empty master
        // list.
        adapter.clearCells();
        this.adapter = adapter;
    }

    public void clearCells() {
        for (CellState<C> item : masterList) {
            if (CellState.PREPARING == item.state) {
                // Make sure all cells are cleared out of background threads if any
                cancelPrepare(item);
            }
        }

        adapter.clearCells();
        masterList.clear();

        cursorPosition = 0;
    }

    /**
     * Clears current master list and re-constructs the master list from the given data in the order it is supplied.
     *
     * @param data
     *          The Cells to be used in the list.
     */
    public void setCells(List<C> data) {
        // Cancels any preparation in progress and empties the adapter before the new cells are
        // added.
        clearCells();

        for (C item : data) {
            CellState<C> cell = new CellState<>(item);
            masterList.add(cell);
        }

        // Notifying per cell is turned off during the initial walk, and a single full-change
        // notification is sent at the end.
        setNotifying(false);
        updateCursor();
        setNotifying(true);
        adapter.notifyChanged();
    }

    public void add(int masterListPosition, C cell) {
        CellState<C> cellState = new CellState<>(cell);

        masterList.add(masterListPosition, cellState);

        // A cell inserted behind the cursor is never reached by the cursor, so it is started or
        // shown here directly.
        if (masterListPosition < cursorPosition) {
            // If the addition was before the cursor, shift the cursor so it stays on the same cell.
            if (cell.getPreparable().isPresent()) {
                prepareCell(cellState);
            } else {
                showCell(masterListPosition);
            }
            ++cursorPosition;
        }

        updateCursor();
    }

    public void changeData(int masterPosition, C cell) {
        boolean notifyChanged = false;

        setNotifying(false);

        CellState<C> cellState = masterList.get(masterPosition);

        // A preparing cell is cancelled and a shown cell is taken out of the adapter, so the cell
        // that is dropped leaves no work running and no row behind.
        if (CellState.PREPARING == cellState.state) {
            cancelPrepare(cellState);
        } else if (CellState.SHOWN == cellState.state) {
            notifyChanged = true;
            hideCell(masterPosition);
        }

        masterList.remove(masterPosition);
        if (masterPosition < cursorPosition) {
            --cursorPosition;
        }

        // add() runs while notifying is off, so the new cell can enter the adapter with no
        // per-item event; the full-change notification below covers that case.
        add(masterPosition, cell);

        setNotifying(true);

        // add() does most of the heavy lifting, but if the removed/inserted cell are adjacent, the adapter doesn't
        // send notifications so the changes don't take, so we'll force it
        if (notifyChanged || CellState.SHOWN == masterList.get(masterPosition).state) {
            adapter.notifyChanged();
        }
    }

    public void remove(int masterListPosition) {
        CellState<C> cellState = masterList.get(masterListPosition);

        if (CellState.SHOWN == cellState.state) {
            hideCell(masterListPosition);
        } else if (CellState.PREPARING == cellState.state) {
            cancelPrepare(cellState);
        }

        masterList.remove(masterListPosition);

        // Keeps the cursor on the same cell after a removal behind it. Example: with the cursor at
        // 5, removing index 2 moves the cursor to 4.
        if (masterListPosition < cursorPosition) {
            --cursorPosition;
        }

        updateCursor();
    }

    public C getCell(int masterListPosition) {
        return masterList.get(masterListPosition).cell;
    }

    /**
     * Location of the first cell that hasn't been fully prepped.
     * There are no guarantees that everything before the cursor is showing,
     * some things might have failed prep, or been skipped.
     */
    protected int getCursorPosition() {
        return cursorPosition;
    }

    private void skipCellPrep(CellState<C> cell) {
        int masterListPosition = masterList.indexOf(cell);
        Preconditions.checkState(masterListPosition > -1, "Cell asked to be skipped but isn't in the master list");

        // A cell skipped behind the cursor changes nothing. A cell skipped at the cursor lets the
        // walk move past it while it is still preparing.
        if (masterListPosition == cursorPosition) {
            ++cursorPosition;
            updateCursor();
        }
    }

    private void completePrepare(CellState<C> cell) {
        int masterListPosition = masterList.indexOf(cell);
        Preconditions.checkState(masterListPosition > -1, "Cell was marked prepared but isn't in the master list");

        cell.state = CellState.PREPARED;

        // A cell behind the cursor that finishes late, for example after being skipped, is shown
        // in place at once.
        if (masterListPosition < cursorPosition) {
            // Cell already appeared in uint list, but something _after_ it was prepared, which means it's
            // been prepared
            showCell(masterListPosition);
        } else {
            // Cell's not in the unit list, check to see if this should be the first one.
            updateCursor();
        }
    }

    private void setNotifying(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    private void updateCursor() {
        // Prepares or shows cells from the cursor onward, and stops at the first cell still
        // PREPARING or at the end of the list.
        while (cursorPosition < masterList.size()) {
            CellState<C> cell = masterList.get(cursorPosition);
            boolean alreadyShown = false;

            switch (cell.state) {
                case CellState.WAITING_FOR_PREPARE:
                    prepareCell(cell);
                    break;

                case CellState.SHOWN:
                    alreadyShown = true;
                    break;

                case CellState.PREPARED:
                    showCell(cursorPosition);
                    break;
            }

            if (!alreadyShown) {
                // Stop when the cell at the cursor is still prepping,
                // it will notify us later once it is done
                CellState<C> cursorCell = cursorPosition < masterList.size() ? masterList.get(cursorPosition) : null;
                if (cursorCell == null || CellState.PREPARING == cursorCell.state) {
                    return;
                }
            }

            ++cursorPosition;
        }
    }

    private void prepareCell(final CellState<C> cellState) {
        // Only called for cells whose preparable is present; get() throws otherwise.
        Preparable preparable = cellState.cell.getPreparable().get();
        cellState.state = CellState.PREPARING;
        preparable.prepare(new Preparable.PrepListener() {

            @Override
            public void onPrepComplete() {
                // Callbacks that arrive after a cancel or a reset find a state other than
                // PREPARING and are ignored.
                if (CellState.PREPARING == cellState.state) {
                    completePrepare(cellState);
                }
            }

            @Override
            public void onPrepBackgrounded() {
                skipCellPrep(cellState);
            }

        });
    }

    private void cancelPrepare(CellState<C> cellState) {
        Preparable preparable = cellState.cell.getPreparable().get();
        // The state is reset before cancelling, so a completion fired from inside cancelPrepare is
        // ignored.
        cellState.state = CellState.WAITING_FOR_PREPARE;
        preparable.cancelPrepare();
    }

    private void showCell(int masterListPosition) {
        CellState<C> cellState = masterList.get(masterListPosition);
        Preconditions.checkState(CellState.PREPARED == cellState.state, "Unable to show cell that isn't already prepared");

        // The adapter position is the number of shown cells before this master index.
        // NOT_IN_ADAPTER means the row goes at the end.
        int adapterPosition = getAdapterPosition(masterListPosition);
        if (adapterPosition == NOT_IN_ADAPTER) {
            adapterPosition = adapter.getItemCount();
        }

        cellState.state = CellState.SHOWN;

        adapter.showCell(adapterPosition, cellState.cell);

        if (notifyOnChange) {
            adapter.notifyInserted(adapterPosition);
        }
    }

    private void hideCell(int masterListPosition) {
        CellState<C> cellState = masterList.get(masterListPosition);
        Preconditions.checkState(CellState.SHOWN == cellState.state, "Unable to hide a cell that isn't already in the adapter");

        int adapterPosition = getAdapterPosition(masterListPosition);
        Preconditions.checkState(adapterPosition != NOT_IN_ADAPTER, "Unable to hide a cell that isn't in the adapter");

        // resetState puts the cell back to WAITING_FOR_PREPARE or PREPARED, so a hidden cell must
        // be prepared or shown again before it reappears.
        cellState.resetState();

        adapter.hideCell(adapterPosition);
        if (notifyOnChange) {
            adapter.notifyRemoved(adapterPosition);
        }
    }

    private int getAdapterPosition(int masterListPosition) {
        int adapterPosition = 0;
        for (int currentPosition = 0; currentPosition < masterListPosition; ++currentPosition) {

            CellState<C> state = masterList.get(currentPosition);
            if (CellState.SHOWN == state.state) {
                ++adapterPosition;
            }

        }

        // Example: with 3 shown cells before the index and 3 rows in the adapter, the result is
        // NOT_IN_ADAPTER, which is the append position.
        if (adapterPosition >= adapter.getItemCount()) {
            // No matching cell in adapter, possible position is higher than the adapter,
            // or is one past the adapter's end.
            adapterPosition = NOT_IN_ADAPTER;
        }

        return adapterPosition;
    }

    public interface Adapter<C extends PrepCell> {

        void clearCells();
        int getItemCount();
        void showCell(int adapterPosition, C cell);
        void hideCell(int adapterPosition);

        void notifyInserted(int adapterPosition);
        void notifyRemoved(int adapterPosition);
        void notifyChanged();

    }

    private static class CellState<C extends PrepCell> {

        static final int WAITING_FOR_PREPARE = 0;
        static final int PREPARING = 1;
        static final int PREPARED = 2;
        static final int SHOWN = 3;

        final C cell;

        int state;

        public CellState(C cell) {
            this.cell = cell;
            resetState();
        }

        void resetState() {
            if (cell.getPreparable().isPresent()) {
                state = WAITING_FOR_PREPARE;
            } else {
                state = PREPARED;
            }
        }

    }

    public interface PrepCell {

        Optional<Preparable> getPreparable();
    }

}
