/*
 * Stacks a loading header, the scrolling child and a loading footer in a vertical LinearLayout. A
 * vertical drag at an edge of the child becomes a pull that reveals the header or footer.
 * onInterceptTouchEvent fixes the pull direction once per gesture past the touch slop.
 * onTouchEvent moves the revealed layout, and on release either starts a refresh and calls the
 * listener or snaps back. refreshing blocks new pulls until onRefreshComplete resets both layouts.
 */
package valsazo.android.gtma.lib.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import valsazo.android.gtma.lib.oacb.ILibRes;

/**
 * 下拉刷新容器：头部、可刷新视图、尾部纵向排列，头尾平时以负边距藏在边界外。
 * 可刷新视图到顶时下拉露出头部，拉过头部高度松开即刷新；Mode.BOTH时到底上拉同样触发加载。
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public enum Mode {
        BOTH, PULL_FROM_START
    }

    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final V refreshableView;
    private final int touchSlop;
    private OnRefreshListener<V> onRefreshListener;
    /**
     * Pull-up is detected only with BOTH.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    /**
     * Y at ACTION_DOWN; the pull is measured from here, so the slop distance counts toward it.
     */
    private float initialY;
    private int pullDirection; // 1 下拉，-1 上拉，0 未拉动

    protected PullToRefreshBase(Context context, ILibRes libRes) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Each LoadingLayout adds itself to this view, so this construction order is the child
        // order: header, refreshable view, footer.
        header = new LoadingLayout(libRes, true);
        refreshableView = createRefreshableView(context);
        // Zero height with weight 1 gives the child the space left between header and footer.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = new LoadingLayout(libRes, false);
    }

    protected abstract V createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public V getRefreshableView() {
        return refreshableView;
    }

    /**
     * Only the header is exposed, so setLastUpdatedLabel reaches the header alone.
     */
    public LoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public void setOnRefreshListener(OnRefreshListener<V> listener) {
        onRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Must be called after a refresh; until then refreshing stays true and no pull can start.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.reset();
        footer.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            initialY = ev.getY();
            pullDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection == 0 && !refreshing) {
            float dy = ev.getY() - initialY;
            if (dy > touchSlop && isReadyForPullStart())
                pullDirection = 1;
            else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd())
                pullDirection = -1;
        }
        // Once a direction is set, returning true takes the rest of the gesture from the child
        // into onTouchEvent.
        return pullDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // 子视图未接手的触摸（如空列表）在这里判断是否开始拉动
        if (pullDirection == 0)
            return onInterceptTouchEvent(ev) || action == MotionEvent.ACTION_DOWN;
        LoadingLayout layout = pullDirection > 0 ? header : footer;
        if (action == MotionEvent.ACTION_MOVE) {
            // 拉动距离减半作阻尼，最多拉到本控件一半高
            layout.setPull(Math.min(getHeight() / 2, Math.max(0, (int) ((ev.getY() - initialY) * pullDirection / 2))));
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Releasing at or past the layout's full height starts a refresh; anything less hides
            // it again.
            if (layout.pull >= layout.height) {
                refreshing = true;
                layout.setRefreshing();
                if (onRefreshListener != null) {
                    if (pullDirection > 0)
                        onRefreshListener.onPullDownToRefresh(this);
                    else
                        onRefreshListener.onPullUpToRefresh(this);
                }
            } else {
                layout.reset();
            }
            pullDirection = 0;
        }
        return true;
    }

    /**
     * 头部或尾部，由ILibRes的下拉刷新头部布局生成
     */
    public class LoadingLayout {
        private final boolean start;
        private final View view;
        private final ImageView image;
        private final ProgressBar progressBar;
        private final TextView textView;
        private final TextView textViewSub;
        /**
         * Natural height, measured once here; a pull equal to it shows the layout fully.
         */
        private final int height;
        private int pull;

        LoadingLayout(ILibRes libRes, boolean start) {
            this.start = start;
            view = LayoutInflater.from(getContext()).inflate(libRes.getLayoutPullToRefresHeaderLayoutResId(),
                    PullToRefreshBase.this, false);
            image = (ImageView) view.findViewById(libRes.getImagePullToRefreshResId());
            image.setImageResource(libRes.getIconPullToRefreshResId());
            progressBar = (ProgressBar) view.findViewById(libRes.getProgressBarPullToRefreshResId());
            textView = (TextView) view.findViewById(libRes.getTextViewPullToRefreshResId());
            textViewSub = (TextView) view.findViewById(libRes.getTextViewSubPullToRefreshResId());
            // Unspecified specs measure the inflated view before any layout pass.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
            addView(view);
            reset();
        }

        /**
         * 设置最后刷新时间文字
         */
        public void setLastUpdatedLabel(CharSequence label) {
            textView.setText(label);
        }

        void setPull(int pull) {
            this.pull = pull;
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (start)
                lp.topMargin = pull - height;
            else
                lp.bottomMargin = pull - height;
            view.setLayoutParams(lp);
            boolean release = pull >= height;
            // 图标按下拉方向放置，拉够时翻转
            image.setRotation(release == start ? 180 : 0);
            textViewSub.setText(release ? (start ? "松开刷新" : "松开加载更多") : (start ? "下拉刷新" : "上拉加载更多"));
        }

        void setRefreshing() {
            // Keeps the layout fully shown while the progress bar replaces the icon.
            setPull(height);
            image.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            textViewSub.setText(start ? "正在刷新…" : "正在加载…");
        }

        void reset() {
            // Also restores the prompt text through setPull.
            setPull(0);
            image.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
    }
}
