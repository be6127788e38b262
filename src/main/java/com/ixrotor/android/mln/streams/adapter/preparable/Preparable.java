/*
 * Contract for work that is started with a listener, reports completion or backgrounding, and can
 * be cancelled.
 */
package com.ixrotor.android.mln.streams.adapter.preparable;

public interface Preparable {

    void prepare(Preparable.PrepListener prepListener);
    void cancelPrepare();

    public interface PrepListener {

        void onPrepComplete();
        void onPrepBackgrounded();

    }

}
