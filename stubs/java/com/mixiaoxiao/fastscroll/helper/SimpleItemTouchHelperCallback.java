// Stand-in for com.mixiaoxiao.fastscroll.helper.SimpleItemTouchHelperCallback, a library no registry
// here serves: lets RecyclerListAdapter's rows be dragged and swiped as its Validator allows.
package com.mixiaoxiao.fastscroll.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface Validator {
        boolean isMovable(int position);

        boolean isSwipable(int position);
    }

    private final RecyclerListAdapter<?> mAdapter;
    private final Validator mValidator;
    private boolean mMoved = false;

    public SimpleItemTouchHelperCallback(RecyclerListAdapter<?> adapter, Validator validator) {
        mAdapter = adapter;
        mValidator = validator;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A null validator moves and swipes nothing.
        int position = viewHolder.getAdapterPosition();
        boolean movable = mValidator != null && mValidator.isMovable(position);
        boolean swipable = mValidator != null && mValidator.isSwipable(position);
        return makeMovementFlags(movable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0,
                swipable ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        boolean moved = mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        mMoved |= moved;
        return moved;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Rows bind their controls with a position, so after a drag every row is bound again to the
        // item it now shows.
        if (mMoved) {
            mMoved = false;
            recyclerView.post(mAdapter::notifyDataSetChanged);
        }
    }
}
