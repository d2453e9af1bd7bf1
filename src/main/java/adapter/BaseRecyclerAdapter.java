/*
 * A general RecyclerView adapter over an untyped list: subclasses bind rows in
 * onBindViewHolder(holder, position), while this class creates holders, counts and fetches items,
 * and wires click callbacks. The constructor chosen decides how rows are built: one layout id
 * inflated for every row, a single pre-built header view, or a provider whose view type is itself
 * the layout id to inflate. Click listeners are read when a holder is created, so set them before
 * the list first lays out.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 通用Adapter
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {


    /**
     * Used for every row when no view type provider is set; the other constructors leave it at 0.
     */
    public int layoutResId;    //布局的id

    public List<?> data;     //数据源


    public OnItemClickListener itemClickListener;      //条目的点击事件
    public OnItemLongClickListener itemLongClickListener;      //条目的长按事件

    public View headerView;

    public BaseRecyclerAdapter(@NonNull List<?> data, @LayoutRes int layoutId) {
        this.layoutResId = layoutId;
        this.data = data;
    }

    /**
     * Leaves layoutResId at 0, so with no provider every row is shown with this one view instead
     * of an inflated layout.
     */
    public BaseRecyclerAdapter(@NonNull List<?> data, View headerView) {
        this.headerView = headerView;
        this.data = data;
    }

    /**
     * Runs only from onCreateViewHolder, so holders created before a listener is set never get it.
     * The position is read at click time, so it follows moves, and it can be
     * RecyclerView.NO_POSITION while a removal is pending.
     */
    private void bindClickListeners(final BaseViewHolder viewHolder) {
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                }
            });

        }
        if (itemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // Partial-update payloads get a full rebind, as the subclass binds whole rows only.
        onBindViewHolder(viewHolder, position);
    }

    @Override
    public final int getItemCount() {
        // Needs data to be non-null; setNewData turns a null list into an empty one.
        return data.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an id follows the slot rather than the item in it.
        return position;
    }

    //获取指定条目的数据
    public Object getItem(int position) {
        return data.get(position);
    }

    @NonNull
    @Override
    public final BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With a provider, the view type is used as the layout resource: a provider returning a
        // row layout id inflates that layout, and one returning 0 uses headerView.
        int layoutId = this.viewTypeProvider == null ? this.layoutResId : viewType;
        // 布局id为0时使用headerView
        View itemView = layoutId == 0 ? this.headerView : inflater.inflate(layoutId, parent, false);
        BaseViewHolder baseViewHolder = new BaseViewHolder(itemView);

        bindClickListeners(baseViewHolder);
        return baseViewHolder;
    }


    public static final class BaseViewHolder extends RecyclerView.ViewHolder {

        public SparseArrayCompat<View> views;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.views = new SparseArrayCompat<>();
        }

        public <T extends View> T getView(@IdRes int viewId) {
            View view = this.views.get(viewId);
            if (view == null) {
                // A miss searches the item view's tree and stores the result, so later lookups of
                // the same id skip the search. The cast is unchecked, so T must match the real
                // view class.
                view = this.itemView.findViewById(viewId);
                this.views.put(viewId, view);
            }
            return (T) view;
        }
    }

    /**
     * 条目的点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 条目的长按事件
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public List<?> getData() {
        return this.data;
    }

    public void setNewData(@Nullable List<?> data) {
        // A null argument becomes an empty list, so getItemCount never reads null. Every row is
        // then redrawn.
        this.data = (data == null ? new ArrayList<>() : data);
        notifyDataSetChanged();
    }

    public BaseRecyclerAdapter.ItemViewTypeProvider viewTypeProvider;

    public BaseRecyclerAdapter(@NonNull List<?> data, @NonNull BaseRecyclerAdapter.ItemViewTypeProvider itemViewTypeProvider) {
        this.viewTypeProvider = itemViewTypeProvider;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a provider, the base class gives 0 for every row, so all rows share one type and
        // onCreateViewHolder inflates layoutResId.
        return this.viewTypeProvider != null ? this.viewTypeProvider.getItemViewType(position)
                : super.getItemViewType(position);
    }

    public interface ItemViewTypeProvider {
        int getItemViewType(int position);
    }
}
