// Stand-in for Material Scroll Bar (com.turingtechnologies.materialscrollbar), which no registry
// serves: a thin grey bar beside the RecyclerView (no dragging); with an AlphabetIndicator it shows
// the first visible row's character while the list scrolls and hides it when the list is idle.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class DragScrollBar extends View {
    private final RecyclerView recyclerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlphabetIndicator indicator;
    private final Runnable hideIndicator = new Runnable() {
        @Override
        public void run() {
            indicator.setVisibility(GONE);
        }
    };

    /** lightOnTouch is accepted for the real signature; this bar has no touch handling. */
    public DragScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch) {
        super(context);
        this.recyclerView = recyclerView;
        setBackgroundColor(0x33000000);
        ViewParent parent = recyclerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).addView(this, place((ViewGroup) parent, dp(8), ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.END, 0));
        }
    }

    /** addSpace is accepted for the real signature and ignored. */
    public DragScrollBar addIndicator(AlphabetIndicator indicator, boolean addSpace) {
        this.indicator = indicator;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).addView(indicator, place((ViewGroup) parent, dp(72), dp(72),
                    Gravity.END | Gravity.CENTER_VERTICAL, dp(24)));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    hideIndicator.run();
                } else {
                    showIndicator();
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dx == 0 && dy == 0) {
                    return; // a layout pass, not a scroll
                }
                showIndicator();
                if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    // a programmatic scroll has no idle state change to hide the indicator
                    handler.postDelayed(hideIndicator, 1000);
                }
            }
        });
        return this;
    }

    private void showIndicator() {
        handler.removeCallbacks(hideIndicator);
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        Character c = ((INameableAdapter) recyclerView.getAdapter()).getCharacterForElement(first);
        indicator.setText(c != null ? String.valueOf(c) : "");
        indicator.setVisibility(VISIBLE);
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** Layout params that put a child at the parent's end where the parent supports it. */
    private static ViewGroup.LayoutParams place(ViewGroup parent, int width, int height, int gravity, int marginEnd) {
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(width, height, gravity);
        } else if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams p = new CoordinatorLayout.LayoutParams(width, height);
            p.gravity = gravity;
            params = p;
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
            p.addRule(RelativeLayout.ALIGN_PARENT_END);
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                p.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            params = p;
        } else {
            return new ViewGroup.LayoutParams(width, height);
        }
        params.setMarginEnd(marginEnd);
        return params;
    }
}
