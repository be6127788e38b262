/*
 * Keeps the alert count for one content URI and shows it on an attached view. Counts come from
 * ContentAlertInteractor answers, and each push from PushNotificationInteractor triggers a fresh
 * request. attach starts push monitoring and shows the cached count; detach drops the view and
 * stops both sources.
 */
package com.obdaro.android.mln.app.presenter;

import com.obdaro.android.mln.app.interactor.ContentAlertInteractor;
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor;
import com.obdaro.android.mln.content.data.PushMessage;
import com.obdaro.mlndata.alerts.ContentAlert;
import com.obdaro.mlndata.content.uri.MlnUri;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlertIconPresenter implements ContentAlertInteractor.Receiver, PushNotificationInteractor.Receiver {

    /**
     * Held weakly, so the presenter does not keep the view reachable; starting with an empty
     * reference lets every reader simply check get() for null.
     */
    private WeakReference<View> viewRef = new WeakReference<View>(null);
    private final ContentAlertInteractor alertInteractor;
    private final PushNotificationInteractor pushInteractor;
    private final MlnUri contentUri;

    /**
     * Cached so attach can show the last known value at once; it stays 0 until the first answer.
     */
    private int alertCount = 0;

    public AlertIconPresenter(MlnUri contentUri,
                              ContentAlertInteractor alertInteractor,
                              PushNotificationInteractor pushInteractor) {
        this.contentUri = contentUri;
        this.alertInteractor = alertInteractor;
        this.pushInteractor = pushInteractor;
    }

    public void refreshAlerts() {
        alertInteractor.requestAlerts(contentUri, this);
    }

    public void launchAlert() {
        final View view = viewRef.get();
        if (view != null) {
            view.openCategory(contentUri);
        }
    }

    public void attach(View view) {
        viewRef = new WeakReference<View>(view);
        pushInteractor.monitorAlerts(this);
        updateView(view);
    }

    public void detach() {
        // The view is cleared first, so any callback arriving while monitoring and the request are
        // being cancelled finds no view.
        viewRef = new WeakReference<View>(null);
        pushInteractor.endMonitoring();
        alertInteractor.cancelRequest();
    }

    @Override
    public void onAlerts(List<ContentAlert> alerts) {
        // The count is the list size; it is stored even when detached and shown on the next
        // attach.
        alertCount = alerts.size();
        final View view = viewRef.get();
        if (view != null) {
            updateView(view);
        }
    }

    @Override
    public void onNoAlertsVisible() {
        alertCount = 0;
        final View view = viewRef.get();
        if (view != null) {
            updateView(view);
        }
    }

    @Override
    public void onNewPush(PushMessage pushMessage) {
        // A push does not change the count directly; it only triggers a new request, whose answer
        // arrives through onAlerts or onNoAlertsVisible.
        alertInteractor.requestAlerts(contentUri, this);
    }

    private void updateView(View view) {
        view.setAlertCount(alertCount);
    }

    public interface View {
        void setAlertCount(int alertCount);

        void openCategory(MlnUri contentUri);
    }
}
