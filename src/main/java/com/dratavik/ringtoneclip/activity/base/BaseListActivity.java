/*
 * Base for activities that show a paged list, with the row views and the page fetching supplied by
 * subclasses. onCreate runs the setup hooks in a fixed order and then calls reload, which empties
 * the list and requests the first page. Each page is fetched by getDataList on a background
 * AsyncTask, and the result is appended to the adapter on the UI thread. A new fetch starts when
 * the footer is tapped or the adapter reports reaching the bottom. The footer's loading and
 * no-more states decide whether a new fetch may start, and mNextPageIndex advances only after a
 * non-empty page.
 */
package com.dratavik.ringtoneclip.activity.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.adapter.base.AdapterBase;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.model.ListWrapperModel;
import com.dratavik.ringtoneclip.util.LogUtil;
import com.dratavik.ringtoneclip.util.PlayerUtil;
import com.dratavik.ringtoneclip.view.ExListView;
import com.dratavik.ringtoneclip.view.LiLoading;

/**
 * 列表界面基类
 */
public abstract class BaseListActivity<T> extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BaseListActivity";

    protected ExListView list_view;
    private LiLoading mListFooter;
    protected MyAdapter mListAdapter;

    protected RingBiz mRingBiz;
    protected PlayerUtil mPlayerUtil;

    protected View mLastView;
    protected View mCurrentView;
    protected boolean mActionPanelVisible = false;

    protected int mNextPageIndex;

    protected Handler mHandler;
    protected T mShowData;
    private T mCurrentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: initVariables creates the adapter that bindData attaches, and
        // initViews creates the footer that bindData and initListeners use. reload comes last
        // because it needs both the list and the footer.
        setContentView(getLayoutId());
        initVariables();
        initViews();
        bindData();
        initListeners();
        reload();

        list_view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                Toast.makeText(getApplicationContext(), "000000000000000", Toast.LENGTH_LONG).show();
            }
        });
    }

    protected abstract int getLayoutId();

    protected void initListeners() {
        mListFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    protected abstract ExListView initListView();

    /**
     * If initListView returns null, nothing is bound and reload does nothing, so no page is ever
     * fetched.
     */
    protected void bindData() {
        if (null != list_view) {
            list_view.setFooterView(mListFooter);
            list_view.setAdapter(mListAdapter);
        }
    }

    protected void initViews() {
        list_view = initListView();
        mListFooter = (LiLoading) getLayoutInflater().inflate(R.layout.li_loading, null);
    }

    protected void initVariables() {
        mListAdapter = new MyAdapter();
        mRingBiz = new RingBiz(this);
        mPlayerUtil = PlayerUtil.getInstance(this);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 载入更多信息流
     */
    private void loadMore() {
        // These two checks stop a second task from starting while one is running or after the last
        // page. Both read footer state that ResListTask sets.
        if (mListFooter.isNomore()) {
            LogUtil.d(TAG, "exit loadMore, nomore contents..");
            return;
        }

        if (mListFooter.isLoading()) {
            LogUtil.d(TAG, "exit loadMore, is already loading..");
            return;
        }

        mRunningTask = new ResListTask().execute();
    }

    /**
     * The footer is reset to NORMAL before loadMore so that a NO_MORE state left from an earlier
     * list does not block the first fetch. The page index restarts at 1.
     */
    protected void reload() {
        if (null != list_view) {
            mPlayerUtil.stop();
            mListAdapter.clear();
            mNextPageIndex = 1;
            mListFooter.setStatus(LiLoading.LoadStatus.NORMAL);

            loadMore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlayerUtil.stop();
    }

    /**
     * 接口方法 子类实现
     */
    protected abstract ListWrapperModel<T> getDataList();

    /**
     * 接口方法 子类实现
     */
    protected abstract View getItemView(T data, View convertView);

    /**
     * 数据加载完成的回调
     */
    protected void onDataListLoaded() {
    }

    /**
     * Each row view comes from the subclass's getItemView. Reaching the bottom calls loadMore, so
     * scrolling to the end pages in more rows.
     */
    protected class MyAdapter extends AdapterBase<T> {

        @Override
        protected View getExView(final int position, View convertView, ViewGroup parent) {
            T data = getItem(position);
            return getItemView(data, convertView);
        }

        @Override
        protected void onReachTop() {

        }

        @Override
        protected void onReachBottom() {
            loadMore();
        }
    }

    /**
     * 请求列表数据
     */
    private final class ResListTask extends AsyncTask<Void, Void, ListWrapperModel<T>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListFooter.setLoading(true);
        }

        @Override
        protected ListWrapperModel<T> doInBackground(Void... params) {
            // This runs on a worker thread, so getDataList must not touch views.
            return getDataList();
        }

        @Override
        protected void onPostExecute(ListWrapperModel<T> result) {
            super.onPostExecute(result);
            // A null result counts as a failed load. The footer returns to NORMAL so that a tap or
            // scroll can retry, and the page index stays the same.
            if (result == null) {
                mListFooter.setStatus(LiLoading.LoadStatus.NORMAL);
            } else {
                mListAdapter.appendToList(result.getList());
                onDataListLoaded();

                // Example: pageIndex 3 with pageCount 3 sets NO_MORE, and loadMore stops fetching.
                // pageIndex 2 with pageCount 3 stays NORMAL.
                if (result.getPageIndex() >= result.getPageCount()) {
                    mListFooter.setStatus(LiLoading.LoadStatus.NO_MORE);
                } else {
                    mListFooter.setStatus(LiLoading.LoadStatus.NORMAL);
                }

                // An empty or null page leaves the index unchanged, so the next request asks for
                // the same page again.
                if (null != result.getList() && result.getList().size() > 0) {
                    mNextPageIndex++;
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clears the loading flag so that a cancelled request does not leave loadMore blocked
            // by the isLoading check.
            mListFooter.setLoading(false);
        }
    }
}
