/*
 * Links the ratio list to the crop view: picking a ratio stores it as the selection and locks or
 * frees the rectangle's proportion, and Done asks the view to crop, whose change callback hands
 * the bitmap back through finishWith. The view is found only after the base onCreate has let the
 * screen go on.
 */
package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.FilterFactory;
import app.resources.R;
import app.shop.RatioAdapter;

import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.view.crop.CropImageView;

import java.util.List;

/**
 * Crop screen. Opened by ImageNavigator with the picture's path in "CROP_PATH"; a missing or unreadable
 * picture closes the screen at once. The crop view shows the picture with its rectangle, the ratio
 * list locks the rectangle to a proportion ("Free" unlocks it), and Done returns the cut piece.
 */
public class CropActivity extends PhotoToolActivity implements CropImageView.OnCropChangeListener {
    public static final String EXTRA_PATH = "CROP_PATH";
    private CropImageView cropView;
    private RatioEntity selectedRatio;

    @Override
    protected String getExtraName() {
        return EXTRA_PATH;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the screen; the views are then never looked
        // up, and nothing below runs.
        if (isFinishing()) {
            return;
        }
        cropView = findViewById(R.id.crop_image_view);
        cropView.setCropChangeListener(this);
        List<RatioEntity> ratios = FilterFactory.getRatios(this);
        // The first ratio from the factory starts as the selection, so the list must not be empty
        // or get(0) throws.
        selectedRatio = ratios.get(0);
        RecyclerView ratioList = findViewById(R.id.ratio_list);
        ratioList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ratioList.setAdapter(new RatioAdapter(this, ratios, new RatioAdapter.RatioSelectListener() {
            public boolean isSelected(RatioEntity entity) {
                // The adapter asks this to mark the chosen item, matching by RatioEntity.equals.
                return selectedRatio.equals(entity);
            }

            public void onSelect(RatioEntity entity) {
                // The selection is stored before the view changes, so the adapter's next
                // isSelected call marks the new entry.
                selectedRatio = entity;
                // A ratio width of 0 is the free crop.
                cropView.setLockRatio(entity.getWidth() > 0);
                cropView.setRatio(entity.getWidth(), entity.getHeight());
            }
        }));
    }

    @Override
    protected void onPictureLoaded(Bitmap picture) {
        cropView.setImageBitmap(picture);
    }

    @Override
    protected void onDone() {
        // The button stays off from here, so a second tap cannot start a second crop while the
        // first one runs.
        doneButton.setEnabled(false);
        cropView.crop();
    }

    @Override
    public void onCropChanged(CropImageView view, CropImageView.CropResult result) {
        // The cut bitmap from crop() arrives here and is passed to finishWith.
        finishWith(result.getBitmap());
    }
}
