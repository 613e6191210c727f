/*
 * Base fragment for a refreshable, pageable list, where a presenter loads data and calls back into
 * this view to fill a RecyclerView adapter. The framework calls onAttach first, which stores the
 * context, then onCreate, which hands the arguments to handleArguments. onCreateView inflates the
 * layout once and calls initView to wire the adapter and listeners, then initData to post the
 * first refresh. Pull and load-more gestures from the refresh layout go to the presenter. Its
 * results come back through onRefreshSuccess and onLoadMoreSuccess, and through the state methods,
 * which change the adapter's footer state.
 */
package com.aliyun.iot.ipcview.activity.album.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.widget.LoadingDialog;

import java.util.List;

/**
 * Subclasses supply the adapter and the item click handling; the fragment listens to its own
 * adapter's clicks and long clicks and to the refresh layout's gestures.
 */
public abstract class BaseRecyclerFragment<Presenter extends BaseListPresenter, Model>
        extends Fragment implements BaseListView<Presenter, Model>, BaseRecyclerAdapter.OnItemClickListener,
        BaseRecyclerAdapter.OnItemLongClickListener,
        RecyclerRefreshLayout.SuperRefreshLayoutListener {
    /**
     * Uses the runtime subclass name, so each subclass gets its own tag.
     */
    public final String TAG = this.getClass().getSimpleName();
    private AlertDialog waitDialog;
    public Context context;
    public RecyclerView recyclerView;
    public RecyclerRefreshLayout refreshLayout;
    public BaseRecyclerAdapter<Model> adapter;
    public Presenter presenter;
    public View rootView;


    public abstract BaseRecyclerAdapter<Model> createAdapter();


    public abstract void onItemClicked(Model model, int position);

    public void onItemLongClicked(Model model, int position) {
        //do nothing

    }

    @Override
    public void onItemClick(int position, long itemId) {
        // A position whose item the adapter returns as null is ignored, so subclasses never
        // receive a null model.
        Model model = adapter.getItem(position);
        if (null != model) {
            onItemClicked(model, position);
        }
    }

    @Override
    public void onLongClick(int position, long itemId) {
        Model model = adapter.getItem(position);
        if (null != model) {
            onItemLongClicked(model, position);
        }
    }

    /**
     * @return 子类应当返回此方法
     */

    public int getLayoutId() {
        return R.layout.ipc_fragment_base_recycler;
    }

    public void initView(View container) {
        // Looks views up in rootView rather than the parameter, so rootView must already be
        // assigned; onCreateView assigns it before calling this.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setSuperRefreshLayoutListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Runs after the layout manager is set and before the adapter is attached, so overrides
        // can add decorations or replace the layout manager.
        configRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    /**
     * 子类可以覆盖此方法进行自己的RecyclerView定制化处理
     *
     * @param recyclerView recyclerView
     */
    public void configRecyclerView(RecyclerView recyclerView) {
    }


    public void initData() {
        // Posted so it runs after the view is laid out; the presenter is read when the runnable
        // runs, so setPresenter can still be called after onCreateView returns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (presenter != null) {
                    refreshLayout.setCanLoadMore(presenter.canLoadMore());
                }
                if (presenter != null) {
                    presenter.onRefreshing();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments(getArguments());
    }

    public void handleArguments(Bundle arguments) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation. A second onCreateView only detaches it from its old
        // parent and reuses it, so initView and initData run once and no second refresh starts.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initView(rootView);
            initData();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        // Clearing the dialog makes the next showWaitDialog build a new one against the current
        // context.
        waitDialog = null;
        this.context = null;
    }

    @Override
    public void onRefreshSuccess(List<Model> list) {
        // Results that arrive after the fragment has been removed are dropped, so the adapter is
        // never touched for a fragment that is no longer shown.
        if (!isAdded() || isDetached()) {
            return;
        }
        // Refresh replaces the whole list, while load-more appends to it.
        adapter.resetItem(list);
    }

    @Override
    public void onLoadMoreSuccess(List<Model> list) {
        if (!isAdded() || isDetached()) {
            return;
        }
        adapter.addAll(list);
    }

    @Override
    public int getDataSize() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    @Override
    public List<Model> getDatas() {
        if (adapter != null) {
            return adapter.getItems();
        }
        // Returns null, not an empty list, before initView has created the adapter.
        return null;
    }


    public void showNetworkError(int error) {
        if (!isAdded() || isDetached()) {
            return;
        }
        // The error code is not used; only the adapter state changes.
        adapter.setState(BaseRecyclerAdapter.STATE_INVALID_NETWORK, true);
    }

    public void showDataProcessError(int error) {
        if (!isAdded() || isDetached()) {
            return;
        }
        adapter.setState(BaseRecyclerAdapter.STATE_LOAD_ERROR, true);
    }

    @Override
    public void showNoMore() {
        if (!isAdded() || isDetached()) {
            return;
        }
        adapter.setState(BaseRecyclerAdapter.STATE_NO_MORE, true);
        // Besides the footer state, stops both spinners and turns off further load-more on the
        // layout.
        refreshLayout.setOnLoading(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setHasMore(false);
    }

    @Override
    public void showLoadingMore() {
        if (!isAdded() || isDetached()) {
            return;
        }
        adapter.setState(BaseRecyclerAdapter.STATE_LOAD_MORE, true);
    }

    @Override
    public void onRefreshing() {
        if (!isAdded() || isDetached()) {
            return;
        }
        // A refresh gesture made before a presenter is set leaves the adapter state unchanged.
        if (presenter == null) {
            return;
        }
        adapter.setState(BaseRecyclerAdapter.STATE_REFRESHING, true);
        presenter.onRefreshing();
    }

    @Override
    public void onLoadMore() {
        if (!isAdded() || isDetached()) {
            return;
        }
        adapter.setState(BaseRecyclerAdapter.STATE_LOADING, true);
        presenter.onLoadMore();
    }

    @Override
    public void onComplete() {
        if (!isAdded() || isDetached()) {
            return;
        }
        refreshLayout.onComplete();
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }


    public void showWaitDialog() {

        this.showWaitDialog(getString(R.string.ipc_loading));

    }

    public void showWaitDialog(int resId) {
        this.showWaitDialog(getString(resId));

    }

    public void showWaitDialog(String messsage) {
        // The dialog is built once with the first message; later calls only replace its text
        // before showing it.
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(getContext(), messsage);
        }
        if (waitDialog != null) {
            waitDialog.setMessage(messsage);
            waitDialog.show();
        }
    }

    public void hideWaitDialog() {
        if (isActivityFinished()) {
            return;
        }
        // Dismissal runs on the UI thread, so this can be called from a worker thread; the dialog
        // is cleared only when it was showing.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null && waitDialog.isShowing()) {
                    try {
                        waitDialog.dismiss();
                        waitDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    public boolean isActivityFinished() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return true;
        }
        // Activity.isDestroyed exists only from API 17, hence the SDK check.
        return Build.VERSION.SDK_INT > 16 && activity.isDestroyed();
    }


    public void showToast(final String msg) {
        if (isActivityFinished()) {
            return;
        }
        // A thread without a looper cannot create a Toast, so the call is reposted to the UI
        // thread. There it re-enters this method, which checks the activity state again.
        if (Looper.myLooper() == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
            return;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
