package freestyle.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ArrayRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.ColorListAdapter;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;

import handler.BackHandler;

import decoration.SpaceItemDecoration;

import util.DensityUtil;

// Popup with a horizontal list of preset background colors.
//
// The background params are saved when the popup is shown; leaving it in any
// way other than the confirm button restores them.
public class ColorPickerPopup implements View.OnClickListener, BackHandler {

    private FreestyleActivity activity;
    private ColorListAdapter colorAdapter;
    private RecyclerView colorList;
    private int[] colors;
    private FreestyleParentView parentView;
    private FreestyleTabsPanel editor;
    private CenterLayoutManager layoutManager;
    private BgParams savedParams;
    // Set when shown, cleared by the confirm button — back-press with this set re-applies savedParams
    private boolean modified;
    // Index of the currently-highlighted swatch (-1 = no highlight)
    private int selectedIndex = -1;
    private View rootView;

    public ColorPickerPopup(FreestyleActivity activity, FreestyleParentView parentView, FreestyleTabsPanel editor) {
        this.activity = activity;
        this.parentView = parentView;
        this.editor = editor;
        this.rootView = activity.getLayoutInflater().inflate(LayoutRes.M2, null);
        // Consume touches on the root so they don't fall through to canvas
        // when the popup is open.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.rootView.findViewById(ResourceIds2.J1).setOnClickListener(this);
        this.rootView.findViewById(ResourceIds2.Ya).setOnClickListener(this);
        this.colorList = (RecyclerView) this.rootView.findViewById(ResourceIds2.q2);
        // Preset colors come from an int array resource; selectedIndex is an index into this
        // array.
        this.colors = activity.getResources().getIntArray(ArrayRes.a);
        int a2 = DensityUtil.dpToPx(activity, 16.0f);
        this.colorList.setHasFixedSize(true);
        this.colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, a2, a2));
        this.layoutManager = new CenterLayoutManager(activity, 0, false);
        this.colorList.setLayoutManager(this.layoutManager);
        this.colorAdapter = new ColorListAdapter(activity, this.colors, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public void onColorPicked(int index, int color) {
                // Preset picks are applied at once as non-custom colors; the saved params are
                // restored if the popup is left without confirming.
                ColorPickerPopup.this.parentView.setBgColor(color, false);
                ColorPickerPopup.this.selectedIndex = index;
                ColorPickerPopup.this.colorAdapter.refreshCheckState();
            }

            @Override
            public int getSelectedColor() {
                if (ColorPickerPopup.this.parentView.getBgValue() instanceof Integer) {
                    int intValue = ((Integer) ColorPickerPopup.this.parentView.getBgValue()).intValue();
                    // A custom color reports -1 so no preset swatch is checked; a preset that is
                    // exactly -1 (white) is also reported as -1.
                    return !ColorPickerPopup.this.parentView.isCustomColor() ? intValue : -1;
                }
                return -1;
            }
        });
        this.colorList.setAdapter(this.colorAdapter);
    }

    // BackHandler — restore the saved bg unless the choice was confirmed
    @Override
    public void onBackPressed() {
        // Runs whenever the popup is closed by back; modified is false only after confirm, so
        // cancel and the system back both restore.
        if (this.modified) {
            this.parentView.setBgParams(this.savedParams);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.J1) {
            // Cancel — closing with the flag still set restores the saved background
            this.activity.onBackPressed();
        } else if (id == ResourceIds2.Ya) {
            // Confirm — keep the new color and close
            this.modified = false;
            // The editor only switches to its default view when a swatch was actually picked or
            // matched on show.
            if (this.selectedIndex >= 0) {
                this.editor.showDefault();
            }
            this.activity.onBackPressed();
        }
    }

    // Show with auto-scroll to the currently-selected swatch.
    // Post to the recycler so the layout pass completes before we ask for the
    // scroll position (otherwise the recycler hasn't measured yet).
    public void show(PanelHost callback) {
        callback.show(this, this.rootView);
        // Snapshot must be taken on every show, before any swatch click, since restore uses it.
        this.savedParams = this.parentView.getBgParams();
        this.modified = true;
        if (this.parentView.getBgValue() instanceof Integer) {
            int intValue = ((Integer) this.parentView.getBgValue()).intValue();
            if (!this.parentView.isCustomColor()) {
                // No break, so if a color appears twice the last matching index wins.
                for (int i = 0; i < this.colors.length; i++) {
                    if (intValue == this.colors[i]) {
                        this.selectedIndex = i;
                    }
                }
            }
        }
        this.colorAdapter.refreshCheckState();
        this.colorList.post(new Runnable() {
            @Override
            public void run() {
                if (ColorPickerPopup.this.selectedIndex != -1) {
                    // A fresh RecyclerView.State is passed since the layout manager only needs the
                    // target index here.
                    ColorPickerPopup.this.layoutManager.smoothScrollToPosition(ColorPickerPopup.this.colorList, new RecyclerView.State(), ColorPickerPopup.this.selectedIndex);
                }
            }
        });
    }
}
