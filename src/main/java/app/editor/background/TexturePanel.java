/*
 * Builds two views: the texture list shown as a tab, and a strength panel shown through the
 * TemplateHost. The list has one cell per texture resource id plus a leading "none" cell. The
 * FitView's current texture is the only selection state, so every cell reads it when bound.
 * Tapping a different texture switches to it; tapping the texture already applied opens the
 * strength panel, where dragging writes the strength to the FitView live. savedStrength and kept
 * let onBackPressed undo those live changes unless Done was pressed.
 */
package app.editor.background;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import app.editor.EditorMainFragment;
import app.file.FilterFactory;
import app.resources.R;
import decoration.SpaceItemDecoration;
import handler.BackHandler;
import listener.SeekBarListener;
import util.DensityUtil;

/**
 * The texture tab of the fit editor: entry 0 removes the texture, the others tile a texture over
 * the canvas at the current strength. Tapping the chosen texture again opens its strength slider
 * in the template host; Done keeps the strength, back puts the old one back.
 */
public class TexturePanel implements BackHandler, View.OnClickListener, SeekBarListener {
    private final PhotoEditorActivity activity;
    private final EditorMainFragment fragment;
    private final FitView fitView;
    private final TemplateHost host;
    private final View rootView;
    private final View strengthView;
    private final CustomSeekBar strengthBar;
    private final TextView strengthText;
    /**
     * Resource ids of the textures: list position p shows textures[p - 1]. The FitView holds the
     * chosen id, and -1 means no texture.
     */
    private final int[] textures = FilterFactory.getColorResIds();
    private final TextureAdapter adapter = new TextureAdapter();
    /**
     * The strength when the slider opened; onBackPressed restores it unless Done was pressed.
     */
    private int savedStrength;
    private boolean kept;

    public TexturePanel(PhotoEditorActivity activity, EditorMainFragment fragment, FitView fitView, TemplateHost host) {
        this.activity = activity;
        this.fragment = fragment;
        this.fitView = fitView;
        this.host = host;
        rootView = activity.getLayoutInflater().inflate(R.layout.fit_texture_panel, null);
        // Consumes every touch so taps on the panel do not reach the views beneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RecyclerView list = rootView.findViewById(R.id.fit_texture_list);
        int space = DensityUtil.dp2px(activity, 6f);
        // Gaps are 6 dp, and the last two values are doubled to 12 dp.
        list.addItemDecoration(new SpaceItemDecoration(space, true, false, space * 2, space * 2));
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);

        // Inflated once and reused each time the slider opens; the host detaches it from any old
        // parent before adding it.
        strengthView = activity.getLayoutInflater().inflate(R.layout.fit_texture_strength_panel, null);
        strengthBar = strengthView.findViewById(R.id.fit_texture_strength_bar);
        strengthText = strengthView.findViewById(R.id.fit_texture_strength_value);
        strengthBar.setOnSeekBarChangeListener(this);
        strengthView.findViewById(R.id.fit_texture_strength_done).setOnClickListener(this);
    }

    public void addToLayout(FrameLayout layout) {
        layout.addView(rootView);
        // Called on both add and bring-to-front, because either one can make this tab the visible
        // one.
        hideEffectSeekBar();
    }

    public void bringToFront(FrameLayout layout) {
        layout.bringChildToFront(rootView);
        hideEffectSeekBar();
    }

    /** The effect tab's colour strength bar lies over the canvas; it has no use on this tab. */
    private void hideEffectSeekBar() {
        // Looked up by id in the fragment's root on every call; if no such view exists, nothing
        // happens.
        View seekBarLayout = fragment.getRootView().findViewById(R.id.seek_bar_layout);
        if (seekBarLayout != null) {
            seekBarLayout.setVisibility(View.GONE);
        }
    }

    private void select(int position) {
        // Position 0 sets -1, so bind marks the "none" cell. Otherwise position p maps to
        // textures[p - 1]. With textures {a, b}, tapping position 2 applies b; tapping position 2
        // again while b is applied opens the strength panel instead.
        if (position == 0) {
            fitView.setTexture(-1);
        } else if (fitView.getTexture() == textures[position - 1]) {
            showStrength();
        } else {
            fitView.setTexture(textures[position - 1]);
        }
        // Rebinds every cell so the outline moves to the new choice. This also runs when only the
        // strength panel opened.
        adapter.notifyDataSetChanged();
    }

    private void showStrength() {
        // Captured from the FitView before the bar is moved, so the value restored is the
        // texture's real strength.
        savedStrength = fitView.getTextureStrength();
        // Cleared on opening, so a Done from an earlier session cannot block this session's undo.
        kept = false;
        // Bar and text start at the saved strength, so the slider opens where the texture already
        // is.
        strengthBar.setProgress(savedStrength);
        strengthText.setText(String.valueOf(savedStrength));
        host.showPanel(this, strengthView);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        strengthText.setText(String.valueOf(progress));
        // Only user drags write live; a change made in code, such as the one in showStrength, only
        // updates the text.
        if (fromUser) {
            fitView.setTextureStrength(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Writes the bar's final position when the finger lifts, so the strength ends exactly
        // where the drag stopped.
        fitView.setTextureStrength(seekBar.getProgress());
    }

    /** Leaving the slider without Done puts the strength back to what it was. */
    @Override
    public void onBackPressed() {
        if (!kept) {
            // For example, the strength is 60 when the slider opens and is dragged to 20; pressing
            // back returns the FitView to 60.
            fitView.setTextureStrength(savedStrength);
        }
        kept = false;
    }

    @Override
    public void onClick(View v) {
        // Set before the back press, so when onBackPressed runs it keeps the dragged strength.
        kept = true;
        activity.onBackPressed();
    }

    private class TextureAdapter extends RecyclerView.Adapter<TextureHolder> {
        @NonNull
        @Override
        public TextureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Cells are 56 dp squares. CENTER_INSIDE never scales the "none" icon up, while
            // textures fill the cell as the image view's background.
            int size = DensityUtil.dp2px(activity, 56f);
            FrameLayout frame = new FrameLayout(activity);
            frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            frame.addView(image, new FrameLayout.LayoutParams(size, size));
            return new TextureHolder(frame, image);
        }

        @Override
        public void onBindViewHolder(@NonNull TextureHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // One extra cell for position 0, the "none" entry.
            return textures.length + 1;
        }
    }

    private class TextureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final GradientDrawable outline = new GradientDrawable();

        TextureHolder(FrameLayout frame, ImageView image) {
            super(frame);
            this.image = image;
            outline.setStroke(DensityUtil.dp2px(activity, 2f), 0xFFFFFFFF);
            frame.setOnClickListener(this);
        }

        void bind(int position) {
            boolean selected;
            if (position == 0) {
                // Background and image are both reset on every bind, because a recycled holder can
                // move between the "none" cell and texture cells. Otherwise it would keep the
                // other kind's drawable.
                image.setBackground(null);
                image.setImageResource(R.drawable.fit_texture_none);
                selected = fitView.getTexture() == -1;
            } else {
                // The texture is the view's background, so it stretches over the whole cell.
                image.setBackgroundResource(textures[position - 1]);
                image.setImageDrawable(null);
                selected = fitView.getTexture() == textures[position - 1];
            }
            ((FrameLayout) itemView).setForeground(selected ? outline : null);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the list is being rebuilt, for example
            // just after notifyDataSetChanged; such taps are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                select(position);
            }
        }
    }
}
