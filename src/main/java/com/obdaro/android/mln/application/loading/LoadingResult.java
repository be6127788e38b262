/*
 * An immutable value passed from a loader to AppLoadingActivity. The activity logs its name and
 * elapsedMs, then calls apply on the main thread.
 */
package com.obdaro.android.mln.application.loading;

/** One loader's outcome: its name, when it started (ms since loading began), and how it applies itself. */
public final class LoadingResult {
    /**
     * Holds the loader's effect. It receives the activity so it can call that activity's apply
     * methods.
     */
    public interface Applier {
        void applyLoadingResult(AppLoadingActivity activity);
    }

    private final String name;
    private final long elapsedMs;
    private final Applier applier;

    public LoadingResult(String name, long elapsedMs, Applier applier) {
        this.name = name;
        this.elapsedMs = elapsedMs;
        this.applier = applier;
    }

    public String getName() {
        return name;
    }

    public long getElapsedMs() {
        return elapsedMs;
    }

    public void apply(AppLoadingActivity activity) {
        applier.applyLoadingResult(activity);
    }
}
