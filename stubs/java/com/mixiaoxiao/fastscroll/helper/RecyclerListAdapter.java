// Stand-in for com.mixiaoxiao.fastscroll.helper.RecyclerListAdapter, a library no registry here
// serves: binds the caller's own list to a RecyclerView through a Binder, in a list or a grid, with
// dragging and swiping through SimpleItemTouchHelperCallback.
package com.mixiaoxiao.fastscroll.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mixiaoxiao.fastscroll.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class RecyclerListAdapter<T> extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> {

    public interface Binder {
        void onBindView(RecyclerListAdapter adapter, ItemViewHolder holder, int position);

        void onClick(RecyclerListAdapter adapter, View view, int position);

        boolean onLongClick(RecyclerListAdapter adapter, View view, int position);

        boolean onItemMove(RecyclerListAdapter adapter, int from, int to);

        boolean onItemDismiss(RecyclerListAdapter adapter, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View mItemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
        }
    }

    /**
     * Id of the view in a row that starts a drag when pressed; 0 for none.
     */
    public int handlerID = 0;

    private final Context mContext;
    private final int mLayout;
    private final ArrayList<T> mList;
    private final Binder mBinder;
    private final ItemTouchHelper mTouchHelper;

    public RecyclerListAdapter(Context context, FastScrollRecyclerView view, int layout, ArrayList<T> list,
                               SimpleItemTouchHelperCallback.Validator validator, Binder binder) {
        this(context, view, layout, list, 0, 1, validator, binder);
    }

    /**
     * columns above 1 lays the rows out as a grid of that many columns. The int before it is taken
     * and left unused; every caller passes 0.
     */
    public RecyclerListAdapter(Context context, FastScrollRecyclerView view, int layout, ArrayList<T> list,
                               int unused, int columns, SimpleItemTouchHelperCallback.Validator validator, Binder binder) {
        mContext = context;
        mLayout = layout;
        mList = list;
        mBinder = binder;
        view.setLayoutManager(columns > 1 ? new GridLayoutManager(context, columns) : new LinearLayoutManager(context));
        view.setAdapter(this);
        mTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(this, validator));
        mTouchHelper.attachToRecyclerView(view);
    }

    public void mergeLists(ArrayList<T> source, ArrayList<T> target) {
        target.addAll(source);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(mLayout, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        holder.mItemView.setOnClickListener(v -> mBinder.onClick(this, v, holder.getAdapterPosition()));
        holder.mItemView.setOnLongClickListener(v -> mBinder.onLongClick(this, v, holder.getAdapterPosition()));
        View handle = handlerID == 0 ? null : holder.mItemView.findViewById(handlerID);
        if (handle != null) {
            handle.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) mTouchHelper.startDrag(holder);
                return false;
            });
        }
        mBinder.onBindView(this, holder, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    boolean onItemMove(int from, int to) {
        if (!mBinder.onItemMove(this, from, to)) return false;
        Collections.swap(mList, from, to);
        notifyItemMoved(from, to);
        return true;
    }

    void onItemDismiss(int position) {
        if (mBinder.onItemDismiss(this, position)) {
            mList.remove(position);
            notifyItemRemoved(position);
        }
    }
}
