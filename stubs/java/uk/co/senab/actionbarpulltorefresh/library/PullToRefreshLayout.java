// Stand-in for the ActionBar-PullToRefresh library, which no registry serves: a layout whose
// downward drag, begun with its content at the top, starts a refresh, with a progress bar on top.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    /** How far, in dp, a finger must pull down to start a refresh. */
    private static final int PULL_DISTANCE_DP = 64;

    private final ProgressBar mProgressBar;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View content = getChildAt(0);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A pull counts only when it begins with the content scrolled to its top.
            mDownY = content != null && !content.canScrollVertically(-1) ? event.getY() : -1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mDownY >= 0 && !mRefreshing
                && event.getY() - mDownY >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
            mDownY = -1;
            setRefreshing(true);
            if (mListener != null) {
                mListener.onRefreshStarted(content);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
