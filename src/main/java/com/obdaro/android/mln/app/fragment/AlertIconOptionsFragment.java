/*
 * Shows a notification bell with a count badge in the host activity's options menu for one content
 * URI, and opens that URI's category when the bell is tapped. The fragment is the passive view of
 * AlertIconPresenter. It builds the presenter and its interactors once the activity exists,
 * attaches it in onStart and detaches it in onStop, and the presenter pushes counts back through
 * setAlertCount. Each count update rewrites the shared badge drawable and title text, then
 * invalidates the menu so onCreateOptionsMenu rebuilds the item from that state.
 */
package com.obdaro.android.mln.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.interactor.ContentAlertInteractor;
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor;
import com.obdaro.android.mln.app.presenter.AlertIconPresenter;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.push.NotificationCountDrawable;
import com.obdaro.mlndata.alerts.ContentAlertService;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public class AlertIconOptionsFragment extends Fragment implements AlertIconPresenter.View {
    public static final String TAG = AlertIconOptionsFragment.class.getSimpleName();
    private static final String ARG_NOTIFICATION_URI = TAG + ".ARG_NOTIFICATION_URI";
    /**
     * Bell shown when the count is zero; NOTIFICATION_ICON replaces it for any nonzero count.
     */
    private final int EMPTY_ICON = R.drawable.ic_notifications_none;
    private final int NOTIFICATION_ICON = R.drawable.ic_notifications;
    /**
     * Created once in onCreateView and kept across later view recreations; setAlertCount changes
     * it in place and every menu rebuild reuses this same instance.
     */
    private NotificationCountDrawable badgeDrawable;
    private MlnUri contentUri;
    /**
     * Last title computed in setAlertCount and reapplied whenever the menu is rebuilt; null until
     * the first count arrives.
     */
    private String currentTitleText;
    private AlertIconPresenter presenter;
    /**
     * Item looked up after the menu is built; null before that, which is why setAlertCount checks
     * it.
     */
    private MenuItem menuItem;

    public AlertIconOptionsFragment() {
    }

    /**
     * The URI travels in the argument bundle as a Serializable, so it is available again when the
     * system recreates the fragment through the no-argument constructor.
     */
    public static AlertIconOptionsFragment newInstance(MlnUri uri) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_NOTIFICATION_URI, uri);
        AlertIconOptionsFragment fragment = new AlertIconOptionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails here when the fragment was not made by newInstance: without arguments
        // getArguments() returns null, and a missing URI trips the checkNotNull below.
        contentUri = (MlnUri) (getArguments().getSerializable(ARG_NOTIFICATION_URI));
        Preconditions.checkNotNull(contentUri, "Unable to create fragment without specifying notification uri");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No layout is inflated; this callback only prepares the badge drawable, starting with no
        // text and the empty icon.
        Context context = inflater.getContext();
        if (badgeDrawable == null) {
            badgeDrawable = new NotificationCountDrawable(context, Optional.<String>absent(),
                    EMPTY_ICON, MobileLocalNews.getAppThemeTinter());
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is wired here rather than in onCreate because it needs the activity for
        // shared preferences; onStart runs after this callback, so the presenter exists before it
        // is used.
        SharedPreferences preferences = MobileLocalNews.getSharedPreferences(getActivity());
        ContentAlertService contentAlertService = new ContentAlertService(MobileLocalNews.getContentRetriever(),
                MobileLocalNews.getPushModule().getPushManager(),
                false);
        ContentAlertInteractor interactor = new ContentAlertInteractor.Impl(contentAlertService, preferences);
        PushNotificationInteractor pushNotificationInteractor =
                new PushNotificationInteractor.Impl(MobileLocalNews.getPushModule().getNotificationObservable());
        presenter = new AlertIconPresenter(contentUri, interactor, pushNotificationInteractor);
        // Without this the host never calls onCreateOptionsMenu and the bell is never added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The request is fired before attaching; attach then pushes the cached count, and a later
        // onAlerts reaches the attached view, so either arrival order ends with the right count
        // shown.
        presenter.refreshAlerts();
        presenter.attach(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the view and stops push monitoring and the pending request, so no count reaches a
        // stopped fragment.
        presenter.detach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Skipped while detached, since getString needs an activity.
        if (getActivity() != null) {
            menu.add(0, R.id.menu_notification_id, 0, getString(R.string.notifications))
                    .setTitle(currentTitleText)
                    .setIcon(badgeDrawable)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem = menu.findItem(R.id.menu_notification_id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        // Only the bell is handled here; the tap goes to the presenter, which calls openCategory
        // back when a view is attached.
        if (item.getItemId() == R.id.menu_notification_id) {
            presenter.launchAlert();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Guards the detached case, where getActivity() returns null.
     */
    private void invalidateOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void setAlertCount(int alertCount) {
        final String notificationText;
        // Text rule: 0 gives no text and the empty icon, 1 to 9 show the digit, and anything
        // larger collapses to "9+". For example, 12 shows "9+" with NOTIFICATION_ICON, while the
        // plural title is still built with 12.
        if (alertCount == 0) {
            notificationText = null;
        } else if (alertCount <= 9) {
            notificationText = Integer.toString(alertCount);
        } else {
            notificationText = "9+";
        }
        final int icon = notificationText != null ? NOTIFICATION_ICON : EMPTY_ICON;
        // Throws a NullPointerException with this message if a count arrives after the fragment
        // has lost its activity.
        Context context = Preconditions.checkNotNull(getActivity(),
                "setAlertCount shouldn't be called if we are detached from the activity");
        badgeDrawable.setText(Optional.fromNullable(notificationText));
        badgeDrawable.setIcon(context, icon);
        currentTitleText = context.getResources().getQuantityString(R.plurals.cd_notification_badge_title,
                alertCount, alertCount);
        // Updates the existing item right away; the invalidate below rebuilds it with the same
        // currentTitleText.
        if (menuItem != null) {
            menuItem.setTitle(currentTitleText);
        }

        //Force the menu to be redrawn with the updated badge and title
        invalidateOptionsMenu();
    }

    @Override
    public void openCategory(MlnUri contentUri) {
        // Does nothing when detached; otherwise starts the category screen built from the URI.
        final Context activity = getActivity();
        if (activity != null) {
            activity.startActivity(MlnUriIntents.forCategory(activity, contentUri));
        }
    }
}
