/*
 * Builds its view as a swipe-refresh layout around an empty-list container that holds the
 * subclass's RecyclerView, and starts it in the refreshing state. Results come in through the base
 * fragment's onContentUpdated or onContentUpdateError. Either one stops the spinner, sets the
 * error shown when the list is empty, and attaches the empty watcher once. A pull to refresh
 * reloads with the network-first cache policy. Subclasses supply the list layout, its setup, and
 * how new articles reach the adapter.
 */
package com.obdaro.android.mln.articles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrotor.android.mln.streams.util.EmptiableListContainer;
import com.ixrotor.android.mln.streams.util.EmptyRecyclerViewWatcher;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.categoryviewer.SubcategoryContentBaseFragment;
import com.obdaro.android.mln.databinding.SwipeRefreshLayoutBinding;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.warden.ContentWarden;

import java.util.List;

/**
 * A tab listing its subcategory's articles in a RecyclerView under pull to refresh. The list
 * gives way to the error layout whenever its adapter is empty once the first answer is in.
 */
public abstract class RefreshableSubcategoryBaseFragment extends SubcategoryContentBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayoutBinding binding;
    private RecyclerView refreshableView;
    private EmptyRecyclerViewWatcher emptyWatcher;

    public RecyclerView getRefreshableView() {
        return refreshableView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SwipeRefreshLayoutBinding.inflate(inflater, container, false);
        // Inflated against the container so it gets its layout params, but not attached, because
        // setContentView places it. The layout's root must be a RecyclerView or the cast fails.
        refreshableView = (RecyclerView) inflater.inflate(getRefreshableViewLayoutId(), binding.emptyListContainer, false);
        binding.emptyListContainer.setContentView(refreshableView);
        binding.refreshLayout.setColorSchemeColors(MobileLocalNews.getAppThemeTinter().getColor());
        binding.refreshLayout.setOnRefreshListener(this);
        // The spinner shows from the start because the first answer is still pending. Either
        // content callback turns it off.
        binding.refreshLayout.setRefreshing(true);
        // The adapter set up here is the one watchForEmpty later reads from the view.
        setupRefreshableView(refreshableView);
        // Reset for each new view, so a recreated view gets a fresh watcher bound to its own
        // container and adapter.
        emptyWatcher = null;
        return binding.getRoot();
    }

    @Override
    public void onRefresh() {
        loadContent(ContentWarden.CachePolicy.NETWORK_FIRST);
    }

    @Override
    public void onContentUpdated() {
        binding.refreshLayout.setRefreshing(false);
        // An empty answer selects the CONTENT error, which the container shows once the watcher
        // sees the adapter empty.
        if (getContentArticles().isEmpty()) {
            setError(EmptiableListContainer.ErrorType.CONTENT, false);
        }
        updateRefreshableData(getContentArticles());
        // Called after the data update, so the watcher is first attached only once an answer is
        // in.
        watchForEmpty();
    }

    @Override
    public void onContentUpdateError() {
        binding.refreshLayout.setRefreshing(false);
        // A failed load selects the LOADING error, which shows when the adapter is empty.
        setError(EmptiableListContainer.ErrorType.LOADING, false);
        watchForEmpty();
    }

    private void watchForEmpty() {
        // The null check makes this run once per view. The watcher is bound to whatever adapter
        // the view holds at that moment.
        if (emptyWatcher == null) {
            emptyWatcher = new EmptyRecyclerViewWatcher(binding.emptyListContainer);
            emptyWatcher.setAdapter(refreshableView.getAdapter());
        }
    }

    /** Sets the text and art shown while the list is empty. */
    protected void setError(EmptiableListContainer.ErrorType error, boolean darkMode) {
        binding.emptyListContainer.setError(error, MobileLocalNews.getAppThemeTinter().getColor(), darkMode);
    }

    @LayoutRes
    protected abstract int getRefreshableViewLayoutId();

    /** Gives the list its adapter, layout manager and decorations. */
    protected abstract void setupRefreshableView(RecyclerView view);

    protected abstract void updateRefreshableData(List<Article> data);
}
