package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import listener.DragSelectListener;

/**
 * Wraps a grid and lets the user select a range of items by sliding a finger sideways over them.
 * The pressed position is told to the listener when the finger goes down, before a long press can
 * check it. A slide starts when the finger first moves more sideways than up or down; from then on
 * the layout takes the touches, reports each newly reached position to its listener and scrolls
 * the list when the finger nears the top or bottom edge.
 */
public class SlidingSelectLayout extends FrameLayout {

    /** Slide callbacks of the grid adapters. */
    public interface SlideSelectListener extends DragSelectListener {

        /** Called after {@link #onSlideEnd()} with the position the slide started on. */
        default void onSlideRelease(int startPosition) {
            onSlideIdle(startPosition);
        }

        /** Called once the slide is over and the list is idle again. Optional hook. */
        default void onSlideIdle(int startPosition) {
        }

        /** Height of one row of the given view type, used as the auto-scroll step. */
        default int getSlideSpan(RecyclerView recyclerView, int viewType) {
            View first = recyclerView.getChildAt(0);
            return first == null ? 0 : first.getHeight();
        }
    }

    /** The same callbacks under the names of the select adapters. */
    public interface SlidingSelectListener {
        void onSlideStarted(int position);

        void onSlideChanged(int fromPosition, int toPosition);

        void onSlideFinished();

        void onSlideCancelled(int position);
    }

    private SlideSelectListener listener;
    private boolean slideEnabled = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean sliding;
    private int startPosition = RecyclerView.NO_POSITION;
    private int lastPosition = RecyclerView.NO_POSITION;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            RecyclerView list = findRecyclerView(SlidingSelectLayout.this);
            if (!sliding || list == null) {
                return;
            }
            int edge = getHeight() / 8;
            int step = 0;
            if (lastY < edge) {
                step = -scrollStep(list);
            } else if (lastY > getHeight() - edge) {
                step = scrollStep(list);
            }
            if (step != 0) {
                list.scrollBy(0, step);
                selectUnder(list, lastX, lastY);
                postOnAnimation(this);
            }
        }
    };

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideSelectListener(SlideSelectListener listener) {
        this.listener = listener;
    }

    /** Same as {@link #setSlideSelectListener}. */
    public void setOnSlideSelectListener(SlideSelectListener listener) {
        setSlideSelectListener(listener);
    }

    /** Same as {@link #setSlideSelectListener}. */
    public void setSlideListener(SlideSelectListener listener) {
        setSlideSelectListener(listener);
    }

    /** Reports slides to a listener that uses the select adapters' callback names. */
    public void setSelectListener(final SlidingSelectListener selectListener) {
        setSlideSelectListener(selectListener == null ? null : new SlideSelectListener() {
            @Override
            public void onSlideStart(int position) {
                selectListener.onSlideStarted(position);
            }

            @Override
            public void onSlideSelect(int fromPosition, int toPosition) {
                selectListener.onSlideChanged(fromPosition, toPosition);
            }

            @Override
            public void onSlideEnd() {
                selectListener.onSlideFinished();
            }

            @Override
            public void onSlideIdle(int position) {
                selectListener.onSlideCancelled(position);
            }
        });
    }

    public void setSlideEnabled(boolean enabled) {
        this.slideEnabled = enabled;
        if (!enabled) {
            finishSlide();
        }
    }

    public boolean isSlideEnabled() {
        return slideEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The press is kept, and told, also while sliding is off: a long press may turn it on.
        if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            lastX = downX;
            lastY = downY;
            sliding = false;
            RecyclerView pressed = findRecyclerView(this);
            int pressedPosition = pressed == null ? RecyclerView.NO_POSITION : positionUnder(pressed, downX, downY);
            if (pressedPosition != RecyclerView.NO_POSITION) {
                listener.onSlideStart(pressedPosition);
            }
        }
        if (!slideEnabled || listener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                if (!sliding && dx > touchSlop && dx > dy) {
                    RecyclerView list = findRecyclerView(this);
                    int position = list == null ? RecyclerView.NO_POSITION : positionUnder(list, downX, downY);
                    if (position != RecyclerView.NO_POSITION) {
                        startSlide(position);
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return sliding || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding) {
            return super.onTouchEvent(ev);
        }
        RecyclerView list = findRecyclerView(this);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                if (list != null) {
                    selectUnder(list, lastX, lastY);
                }
                removeCallbacks(autoScroll);
                postOnAnimation(autoScroll);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishSlide();
                break;
            default:
                break;
        }
        return true;
    }

    private void startSlide(int position) {
        sliding = true;
        startPosition = position;
        lastPosition = position;
    }

    private void finishSlide() {
        removeCallbacks(autoScroll);
        if (sliding && listener != null) {
            listener.onSlideEnd();
            listener.onSlideRelease(startPosition);
        }
        sliding = false;
        startPosition = RecyclerView.NO_POSITION;
        lastPosition = RecyclerView.NO_POSITION;
    }

    private void selectUnder(RecyclerView list, float x, float y) {
        int position = positionUnder(list, x, y);
        if (position != RecyclerView.NO_POSITION && position != lastPosition && listener != null) {
            listener.onSlideSelect(lastPosition, position);
            lastPosition = position;
        }
    }

    private int scrollStep(RecyclerView list) {
        int viewType = lastPosition == RecyclerView.NO_POSITION || list.getAdapter() == null
                ? 0 : list.getAdapter().getItemViewType(lastPosition);
        int span = listener == null ? 0 : listener.getSlideSpan(list, viewType);
        return Math.max(span / 4, touchSlop);
    }

    /** Adapter position of the child under a point of this layout, or NO_POSITION. */
    private int positionUnder(RecyclerView list, float x, float y) {
        View child = list.findChildViewUnder(x - list.getLeft(), y - list.getTop());
        return child == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(child);
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
