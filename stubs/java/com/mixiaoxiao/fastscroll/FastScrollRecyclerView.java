// Stand-in for com.mixiaoxiao.fastscroll.FastScrollRecyclerView, a library no registry here serves:
// a plain RecyclerView under the name the layouts use; the fast-scroll thumb is not rebuilt.
package com.mixiaoxiao.fastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FastScrollRecyclerView extends RecyclerView {

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
