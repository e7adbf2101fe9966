/*
 * Adds a pull-down header to a ListView. A drag that starts at the top of the list, or reaches it,
 * reveals the header by half the finger travel, and letting go once the header is fully shown
 * calls the listener. The header's top padding, set only through updateHeader, both hides it (the
 * negative full height) and reveals it. State goes from DONE to PULL_TO_REFRESH or
 * RELEASE_TO_REFRESH, then REFRESHING, and only onRefreshComplete() brings it back from
 * REFRESHING. While refreshing, touches go straight to the ListView.
 */
package com.eltelix.twolearnonedo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltelix.twolearnonedo.R;

/**
 * 可下拉刷新的 ListView（会议聊天记录）：在列表顶部往下拉，超过头部高度后松手触发 onRefresh()，
 * 加载完后调用 onRefreshComplete() 收起头部。
 */
public class SimplePullToRefreshListView extends ListView {

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** 手指移动距离与头部露出高度之比 */
    private static final int RATIO = 2;

    private View headerView;
    private ProgressBar headerProgress;
    private TextView headerText;
    /**
     * Measured once in the constructor; a top padding of minus this value hides the header
     * exactly.
     */
    private int headerHeight;
    private int state = DONE;
    /**
     * True while the current gesture is tracked as a pull from the top; startY is the Y where that
     * tracking began.
     */
    private boolean recording = false;
    private float startY;
    private OnRefreshListener onRefreshListener;

    public SimplePullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = LayoutInflater.from(context).inflate(R.layout.ui_pull_to_refresh_header, this, false);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        // Measured with UNSPECIFIED before it has a parent, so its natural height is known before
        // the first layout.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // Added as a non-selectable header, so it is list position 0, and
        // getFirstVisiblePosition() == 0 means the header row is on screen.
        addHeaderView(headerView, null, false);
        updateHeader(DONE, -headerHeight);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * 刷新结束，收起头部。
     */
    public void onRefreshComplete() {
        updateHeader(DONE, -headerHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no listener, or while a refresh runs, gestures are plain scrolling.
        if (onRefreshListener == null || state == REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recording = getFirstVisiblePosition() == 0;
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!recording && getFirstVisiblePosition() == 0) {
                    // 从列表中间滑到顶部后再开始记录
                    recording = true;
                    startY = ev.getY();
                }
                if (recording) {
                    // Example: the finger moves 300px down and the header is 120px. The offset is
                    // 150, which is at least 120, so the state is RELEASE_TO_REFRESH with top
                    // padding 30, and the header shows with 30px of extra gap above it.
                    int offset = (int) ((ev.getY() - startY) / RATIO);
                    if (offset > 0) {
                        updateHeader(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, offset - headerHeight);
                        // Returning true without calling super stops the list from scrolling while
                        // the header is being pulled, and setSelection(0) keeps the list pinned at
                        // the top.
                        setSelection(0);
                        return true;
                    } else if (state != DONE) {
                        updateHeader(DONE, -headerHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                // The header is set to full height before the callback, so an onRefreshComplete()
                // called inside it still leaves the header hidden at the end.
                if (state == RELEASE_TO_REFRESH) {
                    updateHeader(REFRESHING, 0);
                    // 监听器里可能直接调用 onRefreshComplete()
                    onRefreshListener.onRefresh();
                } else if (state == PULL_TO_REFRESH) {
                    // Let go before the header was fully shown: collapse it without refreshing.
                    updateHeader(DONE, -headerHeight);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void updateHeader(int newState, int topPadding) {
        state = newState;
        // Only the top padding changes; the header's other paddings are kept as they are.
        headerView.setPadding(headerView.getPaddingLeft(), topPadding, headerView.getPaddingRight(), headerView.getPaddingBottom());
        headerProgress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        switch (newState) {
            case RELEASE_TO_REFRESH:
                headerText.setText(R.string.adapters_pull_release);
                break;
            case REFRESHING:
                headerText.setText(R.string.adapters_pull_refreshing);
                break;
            default:
                headerText.setText(R.string.adapters_pull_to_refresh);
                break;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
