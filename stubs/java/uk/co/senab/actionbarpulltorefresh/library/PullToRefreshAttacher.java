// Small replacement for ActionBar-PullToRefresh's v0.5 PullToRefreshAttacher, which no registry
// serves. Own code, only the members the app calls: a downward pull on a refreshable view that is
// scrolled to its top calls the view's listener once and marks the attacher refreshing until
// setRefreshComplete(). No header bar is drawn.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * A pull counts once it travels 48 dp below the touch-down point, for example 96 px at density 2,
 * and only if the view was at its top at touch-down. One refreshing flag covers every view
 * attached to this attacher, and touches are never consumed.
 */
public class PullToRefreshAttacher {

    /**
     * How far (in dp) a touch must travel down before a pull counts.
     */
    private static final float PULL_DISTANCE_DP = 48f;

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private final float mPullDistance;
    private boolean mRefreshing;

    public PullToRefreshAttacher(Activity activity) {
        mPullDistance = PULL_DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Watches the view's touches; they still reach the view, so it scrolls and clicks as before.
     */
    public void setRefreshableView(View view, final OnRefreshListener refreshListener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float mDownY;
            private boolean mPulling;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownY = event.getY();
                        mPulling = isAtTop(v);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mPulling && !mRefreshing && event.getY() - mDownY >= mPullDistance) {
                            mPulling = false;
                            mRefreshing = true;
                            refreshListener.onRefreshStarted(v);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mPulling = false;
                        break;
                }
                return false;
            }
        });
    }

    public void setRefreshComplete() {
        mRefreshing = false;
    }

    private static boolean isAtTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return view.getScrollY() == 0;
    }
}
