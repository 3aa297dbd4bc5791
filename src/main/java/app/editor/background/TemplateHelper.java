/*
 * Keeps two layer bitmaps decoded from the template's files. Each render merges them over the
 * activity's current bitmap at a given strength and sets the result on the FitView. attachHost
 * must come before applyTemplate for the panel to appear; without a host the layers are still
 * loaded but nothing is shown. Done sets kept and then sends a back press through the activity.
 * onBackPressed reads kept to choose between leaving the current render and re-rendering at 100.
 */
package app.editor.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import java.io.File;

import app.data.track.Track;
import app.file.BitmapMerger;
import app.resources.R;
import handler.BackHandler;
import listener.SeekBarListener;

/**
 * Tunes the strength of the applied effect template: a slider re-lays the template's layers over
 * the photo at 0..100 percent. Done keeps the strength; back returns to full strength.
 */
public class TemplateHelper implements BackHandler, View.OnClickListener, SeekBarListener {
    private final PhotoEditorActivity activity;
    private final FitView fitView;
    private final View contentView;
    private final CustomSeekBar strengthBar;
    private final TextView strengthText;
    private TemplateHost host;
    private Bitmap lightLayer;
    private Bitmap overlayLayer;
    private boolean kept;

    public TemplateHelper(PhotoEditorActivity activity, FitView fitView) {
        this.activity = activity;
        this.fitView = fitView;
        contentView = activity.getLayoutInflater().inflate(R.layout.effect_template_panel, null);
        strengthBar = contentView.findViewById(R.id.template_strength_bar);
        strengthText = contentView.findViewById(R.id.template_strength_value);
        strengthBar.setOnSeekBarChangeListener(this);
        contentView.findViewById(R.id.template_strength_done).setOnClickListener(this);
    }

    public void attachHost(TemplateHost host) {
        this.host = host;
    }

    /** Loads the template's layers and shows the strength panel at 100 percent. */
    public void applyTemplate(Track template) {
        // Both layers sit in the directory given by getCover. getUrl names the light layer's file
        // and getPath names the overlay's file.
        lightLayer = BitmapFactory.decodeFile(template.getCover() + File.separator + template.getUrl());
        overlayLayer = BitmapFactory.decodeFile(template.getCover() + File.separator + template.getPath());
        // Resetting to 100 does not render, because only onStopTrackingTouch and onBackPressed
        // call render.
        strengthBar.setProgress(100);
        strengthText.setText(String.valueOf(100));
        if (host != null) {
            host.showPanel(this, contentView);
        }
    }

    private void render(int strength) {
        // Always merges onto activity.getCurrentBitmap(), never onto the FitView's last result, so
        // strengths do not stack. Dragging to 40 and then to 70 ends at 70 over the original
        // bitmap.
        fitView.setBitmap(BitmapMerger.merge(activity.getCurrentBitmap(), lightLayer, overlayLayer, strength), true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        strengthText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** Re-rendering the whole photo is done once per drag, when the finger lifts. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        render(seekBar.getProgress());
    }

    /** Leaving without Done puts the template back at full strength. */
    @Override
    public void onBackPressed() {
        if (!kept) {
            render(100);
        }
        // Reset after each close, so the next opening starts as not kept even though applyTemplate
        // leaves this flag alone.
        kept = false;
    }

    @Override
    public void onClick(View v) {
        // Set before the back press so onBackPressed sees it and skips the reset to 100.
        kept = true;
        activity.onBackPressed();
    }
}
