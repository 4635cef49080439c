/*
 * Plugs a ListView into the pull-to-refresh container and decides when the list sits at its top or
 * bottom edge.
 */
package valsazo.android.gtma.lib.pulltorefresh;

import android.content.Context;
import android.widget.ListView;

import valsazo.android.gtma.lib.oacb.BaseFragment;

/**
 * 下拉刷新列表，不给ListView加头尾视图，列表位置即适配器位置
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(BaseFragment fragment) {
        super(fragment.getActivity(), fragment.getLibRes());
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // Ready when the first item is shown with its top not scrolled above the padding; an empty
        // list is ready.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int last = listView.getChildCount() - 1;
        // Ready when the last adapter item is shown with its bottom above the bottom padding; with
        // no children, the position check alone decides.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && (last < 0 || listView.getChildAt(last).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }
}
