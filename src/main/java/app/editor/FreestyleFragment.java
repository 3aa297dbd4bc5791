/*
 * Runs an adjust mode over a FreestyleActivity. While shown, it hides the activity's control
 * layout and bars and sets freestyleView to ADJUST, and onDestroyView restores both. Touches on
 * the touch area go to a GestureController whose scroll, scale and rotate callbacks move, scale or
 * rotate the selected item and redraw the view. Back and save both call the activity's
 * onBackPressed. isPanelEnabled confirms the adjustment if save set applyOnExit and cancels it
 * otherwise.
 */
package app.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.activity.FreestyleActivity;

import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.gesture.GestureController;
import app.gesture.ScaleListener;
import app.gesture.ScrollListener;
import app.gesture.RotateListener;
import gesture.ScaleEvent;
import app.freestyle.EditMode;

public class FreestyleFragment extends BaseEventFragment implements View.OnClickListener {
    /**
     * Only the save button sets this, so leaving through the back button cancels the adjustment.
     */
    private boolean applyOnExit;
    private FreestyleActivity freestyleActivity;
    private GestureController gestureHelper;

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragmentFreestyleAdjust;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // 8 is View.GONE; onDestroyView sets the same views back to VISIBLE (0).
        this.freestyleActivity.controlLayout.setVisibility(8);
        this.freestyleActivity.findViewById(ResourceIds2.titleBar).setVisibility(8);
        this.freestyleActivity.findViewById(ResourceIds2.menuBar).setVisibility(8);
        this.freestyleActivity.findViewById(ResourceIds2.bottomBar).setVisibility(8);
        this.freestyleActivity.freestyleView.setEditMode(EditMode.ADJUST);
        // Consumes touches on the root so they don't reach the activity's views beneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        view.findViewById(ResourceIds2.backButton).setOnClickListener(this);
        view.findViewById(ResourceIds2.saveButton).setOnClickListener(this);
        this.gestureHelper = new GestureController(this.freestyleActivity);
        this.gestureHelper.setOnScrollListener(new ScrollListener() {
            @Override
            public void onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
                // Each gesture is ignored when no item is selected, and the item moves by the
                // negated scroll distances.
                if (FreestyleFragment.this.freestyleActivity.freestyleView.getSelectedItem() != null) {
                    FreestyleFragment.this.freestyleActivity.freestyleView.getSelectedItem().translate(-distanceX, -distanceY);
                    FreestyleFragment.this.freestyleActivity.freestyleView.invalidate();
                }
            }
        });
        this.gestureHelper.setOnScaleListener(new ScaleListener() {
            @Override
            public void onScale(ScaleEvent scaleEvent) {
                if (FreestyleFragment.this.freestyleActivity.freestyleView.getSelectedItem() != null) {
                    float scaleFactor = scaleEvent.getScaleFactor();
                    FreestyleFragment.this.freestyleActivity.freestyleView.getSelectedItem().scale(scaleFactor);
                    FreestyleFragment.this.freestyleActivity.freestyleView.invalidate();
                }
            }

            @Override
            public void onScaleBegin(ScaleEvent scaleEvent) {
            }

            @Override
            public void onScaleEnd(ScaleEvent scaleEvent) {
            }
        });
        this.gestureHelper.setOnRotateListener(new RotateListener() {
            @Override
            public void onRotate(float degrees) {
                if (FreestyleFragment.this.freestyleActivity.freestyleView.getSelectedItem() != null) {
                    FreestyleFragment.this.freestyleActivity.freestyleView.getSelectedItem().rotate(degrees);
                    FreestyleFragment.this.freestyleActivity.freestyleView.invalidate();
                }
            }
        });
        // Only this area feeds the gesture controller, and its return value decides whether the
        // touch is consumed.
        view.findViewById(ResourceIds2.touchArea).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return FreestyleFragment.this.gestureHelper.onTouchEvent(motionEvent);
            }
        });
    }

    /**
     * Settles the selected item's adjustment and returns false in every case.
     */
    @Override
    public boolean isPanelEnabled() {
        if (this.freestyleActivity.freestyleView.getSelectedItem() != null) {
            if (this.applyOnExit) {
                this.freestyleActivity.freestyleView.getSelectedItem().confirmAdjust();
            } else {
                this.freestyleActivity.freestyleView.getSelectedItem().cancelAdjust();
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FreestyleActivity, since initViews and onDestroyView
        // reach into its views directly.
        this.freestyleActivity = (FreestyleActivity) context;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds2.saveButton) {
            this.applyOnExit = true;
        }
        // Both buttons exit the same way; only the flag set above differs.
        this.freestyleActivity.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        this.freestyleActivity.controlLayout.setVisibility(0);
        this.freestyleActivity.findViewById(ResourceIds2.titleBar).setVisibility(0);
        this.freestyleActivity.findViewById(ResourceIds2.menuBar).setVisibility(0);
        this.freestyleActivity.findViewById(ResourceIds2.bottomBar).setVisibility(0);
        // Restoring NONE after the bars reappear returns the activity to the state it had before
        // initViews.
        this.freestyleActivity.freestyleView.setEditMode(EditMode.NONE);
        super.onDestroyView();
    }
}
