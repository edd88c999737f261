// Stand-in for the support library's RecyclerView: a vertical list binding a holder per adapter item, scrolled by touch or call, telling its scroll listeners.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecyclerView extends LinearLayout {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layoutManager;
    /**
     * It never animates; the library's default DefaultItemAnimator fades and moves changed items.
     */
    private final ItemAnimator itemAnimator = new SimpleItemAnimator();
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final State state = new State();
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastY;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Only a layout optimisation in the library; every change here re-binds anyway.
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        layout.recyclerView = this;
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        bindAll();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        adapter.views.add(this);
        bindAll();
    }

    // Keeps one holder of the item's view type per position (creating the missing ones, replacing those of another type,
    // dropping the extra ones) and binds each to its position.
    void bindAll() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        // Every item gets a view and a bind, not only the visible ones as in the library, so
        // onBindViewHolder runs for all positions on each change.
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            if (position == holders.size() || holders.get(position).itemViewType != type) {
                ViewHolder holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
                if (position < holders.size()) {
                    removeViewAt(position);
                    holders.remove(position);
                }
                holders.add(position, holder);
                addView(holder.itemView, position);
            }
            bind(position);
        }
        while (holders.size() > count) {
            removeViewAt(count);
            holders.remove(count);
        }
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    void bind(int position) {
        ViewHolder holder = holders.get(position);
        adapter.onBindViewHolder(holder, position);
        if (!decorations.isEmpty()) {
            // Offsets are written into the item's margins, overwriting any set there, and every
            // decoration gets this same Rect; the library keeps offsets apart from layout params
            // and resets the Rect for each decoration.
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                decoration.getItemOffsets(offsets, holder.itemView, this, state);
            }
            ((MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Items take their full height; the list shows the part that fits and scrolls over the rest.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    int maxScroll() {
        int count = getChildCount();
        return count == 0 ? 0 : Math.max(0, getChildAt(count - 1).getBottom() + getPaddingBottom() - getHeight());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return maxScroll() + getHeight();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener listener : scrollListeners) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    void setScrollState(int newState) {
        if (newState != scrollState) {
            scrollState = newState;
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrollStateChanged(this, newState);
            }
        }
    }

    // Scrolls so that the item at position lies at the top (snap -1), the bottom (1) or, with 0, just inside the list.
    void scrollToItem(int position, int snap) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        View child = getChildAt(position);
        int top = child.getTop();
        int bottom = child.getBottom() - getHeight();
        int y = getScrollY();
        if (snap < 0 || (snap == 0 && top < y)) {
            y = top;
        } else if (snap > 0 || bottom > y) {
            y = bottom;
        }
        scrollTo(0, y);
    }

    public void scrollToPosition(int position) {
        scrollToItem(position, 0);
    }

    public void smoothScrollToPosition(int position) {
        smoothScrollToItem(position, 0);
    }

    void smoothScrollToItem(int position, int snap) {
        setScrollState(SCROLL_STATE_SETTLING);
        // Jumps straight to the item, so listeners see SETTLING and then IDLE with no scroll steps
        // between; the library animates the scroll.
        scrollToItem(position, snap);
        setScrollState(SCROLL_STATE_IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            setScrollState(SCROLL_STATE_DRAGGING);
        }
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setScrollState(SCROLL_STATE_DRAGGING);
                scrollBy(0, (int) (lastY - event.getY()));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Scrolling stops on release; the library flings on at the finger's speed,
                // settling before it goes idle.
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                lastY = event.getY();
        }
        return true;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        // The lists showing this adapter: a changed item re-binds its row, other changes every row.
        final ArrayList<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : views) {
                view.bindAll();
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : views) {
                if (position < view.holders.size()) {
                    view.bind(position);
                }
            }
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            // Re-binds every row with no insert animation, where the library binds only the new
            // visible rows.
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    public static class State {
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class SmoothScroller {
        private int targetPosition = -1;

        public void setTargetPosition(int targetPosition) {
            this.targetPosition = targetPosition;
        }

        public int getTargetPosition() {
            return targetPosition;
        }
    }

    public abstract static class ItemAnimator {
    }
}
