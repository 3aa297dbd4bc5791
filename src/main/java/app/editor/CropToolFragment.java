/*
 * Lets the user crop, rotate and flip the editor's current bitmap in a CropImageView. The crop
 * ratio is free or fixed, chosen from a horizontal ratio list or a lock toggle, and a dialog can
 * set an exact size. The crop view reports size changes back, which update the dimension label and
 * the cropWidth/cropHeight fields that the dialog and the lock toggle read. Both save and next
 * call crop(). The result arrives in onCropChanged, where the applying flag chooses between
 * applying it to the activity and closing, or storing it and installing a PanelHost.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CropSizeDialog;
import app.file.FilterFactory;
import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.shop.RatioAdapter;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.view.crop.CropImageView;

import util.AppUtil;

import java.util.List;

public class CropToolFragment extends BaseEventFragment implements View.OnClickListener, View.OnTouchListener,
        CropImageView.OnCropChangeListener, CropImageView.OnCropSizeListener {
    private PhotoEditorActivity activity;
    private Bitmap sourceBitmap;
    /**
     * Null until a crop finishes while applying is false; returned by getCroppedBitmap.
     */
    private Bitmap croppedBitmap;
    private CropImageView cropView;

    /**
     * The current crop size in pixels. It starts at the full image size from setSourceBitmap, then
     * follows the size dialog and the crop view's size callback.
     */
    private int cropWidth;
    private int cropHeight;
    private int imageWidth;
    private int imageHeight;
    private TextView titleText;
    private ImageView lockRatioButton;

    private RecyclerView ratioList;
    private RatioAdapter ratioAdapter;
    private RatioEntity selectedRatio;

    /**
     * Set only by the save button and never cleared, so once save is tapped, every later crop
     * result is applied and closes the fragment.
     */
    private boolean applying;

    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (PhotoEditorActivity) activity;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_crop;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView.setOnTouchListener(this);

        rootView.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        rootView.findViewById(ResourceIds.btn_save).setOnClickListener(this);
        rootView.findViewById(ResourceIds.btn_crop_size).setOnClickListener(this);
        titleText = rootView.findViewById(ResourceIds.crop_size_text);
        lockRatioButton = rootView.findViewById(ResourceIds.crop_lock_ratio);
        lockRatioButton.setOnClickListener(this);
        cropView = rootView.findViewById(ResourceIds.crop_image_view);
        cropView.setCropChangeListener(this);
        cropView.setCropSizeListener(this);

        // A bitmap kept from an earlier view of this fragment is reused; otherwise the activity's
        // current bitmap is taken.
        if (sourceBitmap == null) {
            sourceBitmap = activity.getCurrentBitmap();
        }
        // Must run after cropView and titleText are found, since setSourceBitmap uses both.
        setSourceBitmap(sourceBitmap);

        rootView.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        rootView.findViewById(ResourceIds.btn_save).setOnClickListener(this);

        rootView.findViewById(ResourceIds.crop_rotate).setOnClickListener(this);
        rootView.findViewById(ResourceIds.crop_flip_horizontal).setOnClickListener(this);
        rootView.findViewById(ResourceIds.crop_flip_vertical).setOnClickListener(this);
        rootView.findViewById(ResourceIds.crop_next).setOnClickListener(this);

        List<RatioEntity> ratios = FilterFactory.getRatios(activity);
        // The first ratio is the initial selection, and isSelected compares against it to decide
        // which item is highlighted.
        selectedRatio = (RatioEntity) ratios.get(0);
        ratioList = rootView.findViewById(ResourceIds.ratio_list);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        ratioList.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        ratioAdapter = new RatioAdapter(activity, ratios, new RatioAdapter.RatioSelectListener() {
            public boolean isSelected(RatioEntity entity) {
                return selectedRatio.equals(entity);
            }

            public void onSelect(RatioEntity entity) {
                if (!selectedRatio.equals(entity)) {
                    selectedRatio = entity;
                    // A ratio with a positive width locks the crop to width:height, for example 16
                    // and 9; a width of 0 or less unlocks it.
                    updateRatio(selectedRatio.getWidth() > 0.0f,
                            selectedRatio.getWidth(),
                            selectedRatio.getHeight());
                }
            }
        });
        ratioList.setAdapter(ratioAdapter);
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public void setCropSize(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        cropView.setCropSize(width, height);
    }

    public void updateRatio(boolean lock, float... outRatio) {
        // Visibility 8 is GONE and 0 is VISIBLE. The manual lock toggle is hidden while a preset
        // ratio forces the lock and shown for a free ratio, and it always returns to unselected.
        lockRatioButton.setVisibility(lock ? 8 : 0);
        lockRatioButton.setSelected(false);
        cropView.setLockRatio(lock);
        if (lock) {
            cropView.setRatio(outRatio[0], outRatio[1]);
        }
    }

    // When saving, the result is applied; otherwise it is handed to the next panel.
    public void onCropChanged(CropImageView cropImageView, CropImageView.CropResult cropResult) {
        // When applying with a null result bitmap, nothing is applied, but the fragment still
        // closes.
        if (applying) {
            if (cropResult.getBitmap() != null) {
                activity.applyBitmap(cropResult.getBitmap());
            }
            goBack();
            return;
        }
        croppedBitmap = cropResult.getBitmap();
        activity.setPanelHost(new PanelHost(this));
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops the crop view from calling back into this fragment after
        // its views are gone.
        cropView.setCropChangeListener(null);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // Reset runs before the new image is set so no earlier crop state carries over. The crop
        // size and label then go back to the full image, for example "4000 x 3000".
        cropView.reset();
        cropView.setImageBitmap(sourceBitmap);
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        cropWidth = imageWidth;
        cropHeight = imageHeight;
        titleText.setText(imageWidth + " x " + imageHeight);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the root so it does not pass to views underneath.
        return true;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.btn_close) {
            goBack();
            return;
        }
        if (id != ResourceIds.btn_save) {
            if (id == ResourceIds.btn_crop_size) {
                if (AppUtil.isClickAllowed()) {
                    // The dialog receives the full image size, the current crop size and the crop
                    // view; the size it returns goes through setCropSize.
                    CropSizeDialog dialog = new CropSizeDialog(imageWidth, imageHeight, cropWidth, cropHeight, cropView);
                    dialog.setListener(new CropSizeDialog.OnSizeSelectedListener() {
                        public void onSizeSelected(int width, int height) {
                            setCropSize(width, height);
                        }
                    });
                    dialog.show(activity.getSupportFragmentManager(), CropSizeDialog.class.getSimpleName());
                }
            } else if (id == ResourceIds.crop_lock_ratio) {
                // Turning the lock on fixes the current crop proportions; for example, a 1200x800
                // crop stays at 3:2.
                boolean selected = !lockRatioButton.isSelected();
                lockRatioButton.setSelected(selected);
                cropView.setLockRatio(selected);
                if (selected) {
                    cropView.setRatio(cropWidth, cropHeight);
                }
            } else if (id == ResourceIds.crop_rotate) {
                // Each tap rotates by 90 degrees.
                cropView.rotate(90);
            } else if (id == ResourceIds.crop_flip_horizontal) {
                cropView.flipHorizontal();
            } else if (id == ResourceIds.crop_flip_vertical) {
                cropView.flipVertical();
            } else if (id == ResourceIds.crop_next) {
                cropView.crop();
            }
            return;
        }

        // Must be set before crop() so that onCropChanged applies the result instead of storing
        // it.
        applying = true;
        cropView.crop();
    }

    public void onCropSizeChanged(int width, int height) {
        // Called by the crop view as the crop changes, keeping the fields and the label in step
        // with it.
        cropWidth = width;
        cropHeight = height;
        titleText.setText(width + " x " + height);
    }
}
