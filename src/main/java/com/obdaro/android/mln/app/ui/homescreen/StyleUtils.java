package com.obdaro.android.mln.app.ui.homescreen;

import com.ixrotor.android.mln.streams.adapter.StreamData;

import java.util.List;

/**
 * Helpers shared by the home-screen styles for placing items in a stream list.
 */
public class StyleUtils {

    /**
     * Inserts the given streamData object at the
     * given index into the passed list.
     *
     * If the given index is greater than the size
     * of the list, the data will be instead appended
     * to the end of the list.
     *
     * @param datas list to append streamData to
     * @param streamData streamData to add to list
     * @param index desired index for streamData
     */
    public static void insertOrAppendStreamData(List<StreamData> datas,
                                                 StreamData streamData,
                                                 int index) {
        // An index equal to the size also appends, which is the same as inserting there.
        if (index < datas.size()) {
            datas.add(index, streamData);
        } else {
            datas.add(streamData);
        }
    }

}
