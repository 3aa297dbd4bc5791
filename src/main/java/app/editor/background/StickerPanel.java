/*
 * Lists the ratios from FilterFactory in a horizontal RatioAdapter. Its listener asks the editor
 * which ratio is current and applies new ratios through the editor. Any entry except entry 0 is
 * applied only when it differs from the editor's ratio, and then the list refreshes so the mark
 * moves. Entry 0 opens a RatioDialog instead; the chosen width and height are written into that
 * same entity before it is applied.
 */
package app.editor.background;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.RatioEntity;

import app.dialog.RatioDialog;
import app.editor.EditorMainFragment;
import app.file.FilterFactory;
import app.resources.R;
import app.shop.RatioAdapter;
import util.AppUtil;

/**
 * The first tab of the fit editor: the canvas aspect ratio. Entry 0 is a custom ratio set in a
 * dialog; the others apply at once.
 */
public class StickerPanel {
    private final PhotoEditorActivity activity;
    private final EditorMainFragment editor;
    private final View rootView;
    private RatioAdapter ratioAdapter;

    public StickerPanel(PhotoEditorActivity activity, EditorMainFragment editor) {
        this.activity = activity;
        this.editor = editor;
        rootView = activity.getLayoutInflater().inflate(R.layout.collage_ratio_panel, null);
        RecyclerView list = rootView.findViewById(R.id.ratio_recycler);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        ratioAdapter = new RatioAdapter(activity, FilterFactory.getRatios(activity), new RatioAdapter.RatioSelectListener() {
            @Override
            public boolean isSelected(RatioEntity entity) {
                // Selection is decided by equality with the editor's ratio, not by list position,
                // so the mark follows whatever the editor holds.
                return entity.equals(StickerPanel.this.editor.getRatio());
            }

            @Override
            public void onSelect(RatioEntity entity) {
                // The custom entry always opens the dialog, even when it is already selected, so
                // its size can be changed again.
                if (entity.getPosition() == 0) {
                    showRatioDialog(entity);
                } else if (!entity.equals(StickerPanel.this.editor.getRatio())) {
                    StickerPanel.this.editor.applyRatio(entity);
                    ratioAdapter.refresh();
                }
            }
        });
        list.setAdapter(ratioAdapter);
    }

    private void showRatioDialog(final RatioEntity entity) {
        // When AppUtil refuses the click, no dialog is shown.
        if (!AppUtil.isClickAllowed()) {
            return;
        }
        RatioDialog dialog = RatioDialog.newInstance(entity);
        dialog.setListener(new RatioDialog.OnRatioSelectedListener() {
            @Override
            public void onRatioSelected(float width, float height) {
                // The list's own entity is changed in place, so the custom cell keeps these sizes
                // for later applies and for the isSelected check.
                entity.setWidth(width);
                entity.setHeight(height);
                editor.applyRatio(entity);
                ratioAdapter.refresh();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), RatioDialog.class.getSimpleName());
    }

    public void addToLayout(FrameLayout layout) {
        layout.addView(rootView);
    }

    public void bringToFront(FrameLayout layout) {
        layout.bringChildToFront(rootView);
    }
}
