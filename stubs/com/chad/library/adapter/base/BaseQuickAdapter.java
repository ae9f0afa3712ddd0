// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which is not served
// for android.support: only the members this app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows: [all header views in one row] [a row per item, or the empty view when there are no items]
 * [a "loading" footer while more can be loaded; binding it asks the load-more listener for more;
 * after loadMoreFail it shows the failure until tapped].
 * Click positions are item indexes.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER = -1001, EMPTY = -1002, FOOTER = -1003;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private LinearLayout headerLayout;
    private View emptyView;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled, loading, loadEnded, loadFailed;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data != null ? data : new ArrayList<T>();
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    /** The type of the item row at index position. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        loadMoreEnabled = loadMoreListener != null;
        loading = false;
        loadEnded = false;
        loadFailed = false;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        // Redraws the whole list here, unlike the library, which reports only the inserted range
        // with notifyItemRangeInserted.
        notifyDataSetChanged();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreEnabled = true;
        notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        loading = false;
        notifyDataSetChanged();
    }

    /** The load failed: the footer says so until it is tapped, which asks the load-more listener again. */
    public void loadMoreFail() {
        loading = false;
        loadFailed = true;
        notifyDataSetChanged();
    }

    /** No more to load: the footer goes away until setNewData. */
    public void loadMoreEnd() {
        loading = false;
        // Hides the footer here, unlike the library, whose loadMoreEnd() by default leaves an
        // end-of-list footer in its place.
        loadEnded = true;
        notifyDataSetChanged();
    }

    /** Turns load-more off while the bound list's rows fit on one screen. */
    public void disableLoadMoreIfNotFullPage() {
        loadMoreEnabled = false;
        final RecyclerView rv = recyclerView;
        rv.post(() -> {
            // Casts to LinearLayoutManager here, unlike the library, which also handles
            // StaggeredGridLayoutManager.
            LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
            if (lm.findFirstCompletelyVisibleItemPosition() > 0 || lm.findLastCompletelyVisibleItemPosition() < getItemCount() - 1) {
                loadMoreEnabled = loadMoreListener != null;
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    /** Replaces the headers with this one. */
    public void setHeaderView(View header) {
        if (headerLayout != null) headerLayout.removeAllViews();
        addHeaderView(header);
    }

    public void removeAllHeaderView() {
        if (headerLayout != null) headerLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private int headerCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private boolean showsEmpty() {
        return data.isEmpty() && emptyView != null;
    }

    private boolean showsFooter() {
        return loadMoreListener != null && loadMoreEnabled && !loadEnded && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (showsEmpty()) return 1;
        return headerCount() + data.size() + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) return EMPTY;
        int index = position - headerCount();
        if (index < 0) return HEADER;
        return index < data.size() ? getDefItemViewType(index) : FOOTER;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER || viewType == EMPTY) {
            view = new FrameLayout(mContext);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    viewType == EMPTY ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (viewType == FOOTER) {
            TextView footer = new TextView(mContext);
            footer.setText("加载中…");
            footer.setGravity(android.view.Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view = footer;
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        // Always a plain BaseViewHolder here, unlike the library, which creates the adapter's
        // declared holder class K by reflection when it is a subclass.
        final K holder = (K) new BaseViewHolder(view);
        if (viewType != HEADER && viewType != EMPTY && viewType != FOOTER) {
            view.setOnClickListener(v -> {
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    onItemClickListener.onItemClick(this, v, holder.getAdapterPosition() - headerCount());
            });
            view.setOnLongClickListener(v -> onItemLongClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                    && onItemLongClickListener.onItemLongClick(this, v, holder.getAdapterPosition() - headerCount()));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER || type == EMPTY) {
            FrameLayout box = (FrameLayout) holder.itemView;
            View child = type == HEADER ? headerLayout : emptyView;
            if (child.getParent() != box) {
                box.removeAllViews();
                if (child.getParent() != null) ((ViewGroup) child.getParent()).removeView(child);
                box.addView(child);
            }
        } else if (type == FOOTER) {
            ((TextView) holder.itemView).setText(loadFailed ? "加载失败，请点我重试" : "加载中…");
            holder.itemView.setOnClickListener(v -> {
                loadFailed = false;
                notifyDataSetChanged();
            });
            if (!loading && !loadFailed) {
                loading = true;
                holder.itemView.post(() -> loadMoreListener.onLoadMoreRequested());
            }
        } else {
            convert(holder, data.get(position - headerCount()));
        }
    }
}
