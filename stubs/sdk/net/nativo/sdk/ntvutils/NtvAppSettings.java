// Stand-in for the Nativo ads SDK (not served): every ad request answers onFail (no fill).
package net.nativo.sdk.ntvutils;

public final class NtvAppSettings {
    private static final NtvAppSettings INSTANCE = new NtvAppSettings();
    private boolean devLogs;

    public static NtvAppSettings getInstance() { return INSTANCE; }

    public boolean isDevLogsEnabled() { return devLogs; }

    public void enableDevLogs(boolean enable) { devLogs = enable; }
}
