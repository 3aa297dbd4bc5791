/*
 * Lets the user place stickers over the activity's current bitmap and then merge them into it.
 * initViews sizes a StickerView to the bitmap's aspect ratio over a preview image. It wires four
 * tab layouts and three seek bars to the selected sticker and builds a StickerTabPanel that offers
 * stickers to pick. A pick arrives as a TextEvent, Glide decodes it into a Bitmap, and the bitmap
 * is added to the view as a StickerItem. Sticker callbacks move the shared currentLayout,
 * previousLayout and isDrawShow state through applyLayout and setPanelVisible. Save renders the
 * stickers at the bitmap's full size on an IO executor and hands the result to the activity on the
 * UI thread.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerListener;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.event.DecorateUpdateEvent;
import app.event.TextEvent;
import app.file.StorageUtil;
import app.file.TabStyler;
import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.TextIds;
import app.resources.ViewIds;
import app.thread.ExecutorPools;
import editor.panel.StickerTabPanel;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import listener.SeekBarListener;
import sticker.Sticker;
import eventbus.Subscribe;

/**
 * Touches on the root view are swallowed through onTouch, and every button and tab is sent by view
 * id to one onClick.
 */
public class StickerFragment extends BaseEventFragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Set in onAttach, so it is ready before initViews reads the bitmap. A host that is not a
     * PhotoEditorActivity fails the cast.
     */
    private PhotoEditorActivity activity;
    /**
     * Read once in initViews. Its width and height set both the on-screen aspect fit and the pixel
     * size of the saved result.
     */
    private Bitmap bitmap;
    private StickerTabPanel stickerHelper;

    private ImageView previewImage;
    private StickerView stickerView;
    private LinearLayout layoutFirst;
    private LinearLayout layoutSecond;
    private LinearLayout layoutThird;
    private LinearLayout layoutFourth;
    /**
     * A null currentLayout means no tab is selected. previousLayout keeps the last tab so that
     * onStickerEdited can restore it after a deselect.
     */
    private LinearLayout currentLayout;
    private LinearLayout previousLayout;
    private CursorSeekBar cursorSeekBar;
    private TextView cursorText;
    private CustomSeekBar opacitySeekBar;
    private TextView opacityText;
    private CustomSeekBar sizeSeekBar;
    private TextView sizeText;
    private View dividerFirst;
    private View dividerThird;
    private View dividerFourth;
    private View dividerFour;

    private String groupName;
    /**
     * Starts true so that the setPanelVisible(false) call at the end of initViews passes the
     * equality guard and really disables the tabs.
     */
    private boolean isDrawShow = true;

    /**
     * The group name is stored under "key_use_group". initViews scrolls the sticker panel to it
     * when it is not empty, and onActivityResult reads the same key from a returned intent.
     */
    public static StickerFragment newInstance(String group) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString("key_use_group", group);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Returns early when the state is unchanged, so repeated calls from the sticker callbacks do
     * not restyle all four tabs again.
     */
    private void setPanelVisible(boolean visible) {
        if (isDrawShow == visible) return;
        isDrawShow = visible;
        TabStyler.setLayoutEnabled(layoutFirst, visible);
        TabStyler.setLayoutEnabled(layoutSecond, visible);
        TabStyler.setLayoutEnabled(layoutThird, visible);
        TabStyler.setLayoutEnabled(layoutFourth, visible);
    }

    /**
     * Passing null clears the selection. Reselecting the current tab returns early, so
     * previousLayout is not overwritten. For example, first tab then null leaves previous = first
     * and current = null, and onStickerEdited later brings back the first tab.
     */
    private void applyLayout(LinearLayout layout) {
        if (layout == currentLayout) return;
        previousLayout = currentLayout;
        currentLayout = layout;
        if (previousLayout != null) {
            TabStyler.setSelected(activity, previousLayout, false);
        }
        if (currentLayout != null) {
            TabStyler.setSelected(activity, currentLayout, true);
        }
        // Selecting the fourth tab shows both dividerFourth and dividerFour and hides the other
        // two. The second tab shows no divider.
        dividerFirst.setVisibility(currentLayout == layoutFirst ? View.VISIBLE : View.GONE);
        dividerThird.setVisibility(currentLayout == layoutThird ? View.VISIBLE : View.GONE);
        dividerFourth.setVisibility(currentLayout == layoutFourth ? View.VISIBLE : View.GONE);
        dividerFour.setVisibility(currentLayout == layoutFourth ? View.VISIBLE : View.GONE);
        // Second mode stays on only while the second tab is current. Any other tab, or null, turns
        // it off.
        stickerView.setSecondModeEnabled(currentLayout == layoutSecond);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_sticker;
    }

    @Override
    public boolean isPanelEnabled() {
        return false;
    }

    @Override
    public void goBack() {
        if (isPanelEnabled()) return;
        super.goBack();
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        // If there is no current bitmap the fragment closes before any view field is assigned, and
        // the other fields stay null. For this reason the event and result handlers check
        // stickerHelper for null.
        if ((bitmap = activity.getCurrentBitmap()) == null) {
            goBack();
            return;
        }
        // Expects the arguments set by newInstance. Without them getArguments() returns null.
        groupName = getArguments().getString("key_use_group");

        view.findViewById(ViewIds.back_button).setOnClickListener(this);
        view.findViewById(ViewIds.save_button).setOnClickListener(this);

        dividerFour = view.findViewById(ViewIds.divider_four);

        view.findViewById(ViewIds.random_button).setOnClickListener(this);
        view.findViewById(ViewIds.flip_button).setOnClickListener(this);
        stickerView = view.findViewById(ViewIds.sticker_view);
        previewImage = view.findViewById(ViewIds.preview_image);
        FrameLayout viewGroup = view.findViewById(ViewIds.sticker_container);
        // Posted so that it runs after layout, when the container reports its real size instead of
        // zero.
        stickerView.post(new Runnable() {
            @Override
            public void run() {
                // fit the sticker view into the container while keeping the bitmap's aspect ratio
                float sw = (float) viewGroup.getWidth() / viewGroup.getHeight();
                float aw = (float) bitmap.getWidth() / bitmap.getHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                // Container 1080x1500 (sw 0.72) with bitmap 4000x3000 (aw 1.33) takes the else
                // branch: width 1080, height 1080/1.33 = 810. Container 1080x600 (sw 1.8) gives
                // height 600 and width 800.
                if (sw > aw) {
                    params.height = viewGroup.getHeight();
                    params.width = (int) (viewGroup.getHeight() * aw);
                } else {
                    params.width = viewGroup.getWidth();
                    params.height = (int) (viewGroup.getWidth() / aw);
                }
                stickerView.setLayoutParams(params);
                previewImage.setImageBitmap(bitmap);
            }
        });
        stickerView.setStickerListener(new StickerListener() {
            @Override
            public void onStickerSelected(Sticker sticker) {
                // Selecting a sticker always opens on the first tab with size mode off. Opacity is
                // shown as a percent: alpha 128 gives 128/255*100 = 50.2, then 50.
                stickerView.setSizeModeEnabled(false);
                applyLayout(layoutFirst);
                setPanelVisible(true);
                cursorSeekBar.setProgress(0, true);
                opacitySeekBar.setProgress((int) (sticker.getAlpha() / 255f * 100));
            }

            @Override
            public void onStickerDeselected(Sticker sticker) {
                // When exactly one sticker remains at deselection the fragment closes. Otherwise
                // the tabs are cleared and disabled.
                if (stickerView.getStickerCount() == 1) {
                    goBack();
                    return;
                }
                applyLayout(null);
                setPanelVisible(false);
            }

            @Override
            public void onStickerEdited(Sticker sticker) {
                // Restores the earlier tab only when none is selected, so an edit does not
                // override a tab the user already picked.
                if (currentLayout == null) applyLayout(previousLayout);
                setPanelVisible(true);
                ((StickerItem) sticker).onSelected();
                cursorSeekBar.setProgress(0, true);
                opacitySeekBar.setProgress((int) (sticker.getAlpha() / 255f * 100));
            }

            @Override
            public void onStickerTouchCanceled(MotionEvent motionEvent) {
                applyLayout(null);
                setPanelVisible(false);
            }


        });

        dividerFirst = view.findViewById(ViewIds.divider_first);
        cursorSeekBar = view.findViewById(ViewIds.cursor_seek_bar);
        cursorSeekBar.setOnSeekBarChangeListener(new CursorSeekBar.CursorSeekBarListener() {
            @Override
            public void onProgressChanged(CursorSeekBar cursorSeekBar, float progress, boolean fromUser) {
                // The label shows the progress truncated to an int. The sticker is changed only
                // when fromUser is true, so the setProgress(0, true) in the callbacks resets the
                // label but not the sticker's value.
                cursorText.setText(String.valueOf((int) progress));
                if (fromUser && stickerView.getCurrentSticker() != null) {
                    stickerView.getCurrentSticker().setCursorValue(progress);
                    stickerView.invalidate();
                }

            }

            @Override
            public void onStartTrackingTouch(CursorSeekBar cursorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(CursorSeekBar cursorSeekBar) {

            }
        });
        cursorText = view.findViewById(ViewIds.cursor_text);
        dividerThird = view.findViewById(ViewIds.divider_third);
        opacitySeekBar = view.findViewById(ViewIds.opacity_seek_bar);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacityText.setText(String.valueOf(progress));
                if (fromUser && stickerView.getCurrentSticker() != null) {
                    // Maps a percent back to alpha: 100 gives 255, and 50 gives 127.5, then 127.
                    stickerView.getCurrentSticker().setAlpha((int) ((progress * 255) / 100f));
                    stickerView.invalidate();
                }
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });
        opacityText = view.findViewById(ViewIds.opacity_text);
        dividerFourth = view.findViewById(ViewIds.divider_fourth);

        sizeSeekBar = view.findViewById(ViewIds.size_seek_bar);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeText.setText(String.valueOf(progress));
                // Applied on every change, whether or not it came from the user and whether or not
                // a sticker is selected.
                stickerView.setStickerSize(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });
        sizeText = view.findViewById(ViewIds.size_text);

        layoutFirst = view.findViewById(ViewIds.layout_first);
        layoutFirst.setOnClickListener(this);
        TabStyler.setupTab(layoutFirst, ResourceIds.ic_tab_first, TextIds.tab_first, null);
        layoutSecond = view.findViewById(ViewIds.layout_second);
        layoutSecond.setOnClickListener(this);
        TabStyler.setupTab(layoutSecond, ResourceIds.ic_tab_second, TextIds.tab_second, null);
        layoutThird = view.findViewById(ViewIds.layout_third);
        layoutThird.setOnClickListener(this);
        TabStyler.setupTab(layoutThird, ResourceIds.ic_tab_third, TextIds.tab_third, null);
        layoutFourth = view.findViewById(ViewIds.layout_fourth);
        layoutFourth.setOnClickListener(this);
        TabStyler.setupTab(layoutFourth, ResourceIds.ic_tab_fourth, TextIds.tab_fourth, null);

        view.findViewById(ViewIds.more_button).setOnClickListener(this);
        // The tabs start disabled until a sticker is selected or edited.
        setPanelVisible(false);
        // Built after all views exist because it receives stickerView. animatePanel(true) opens
        // the picker at once, and more_button opens it again later.
        stickerHelper = new StickerTabPanel(activity, this, stickerView);
        stickerHelper.animatePanel(true);
        if (!TextUtils.isEmpty(groupName)) {
            stickerHelper.scrollToGroup(groupName);
        }
    }

    @Override
    protected boolean isEventEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 33 with RESULT_OK the panel reloads and scrolls to the group returned under
        // "key_use_group". Request 38 reloads whatever the result code is.
        if (requestCode == 33
                && Activity.RESULT_OK == resultCode) {
            if (stickerHelper != null) {

                stickerHelper.reload();
                String name = data.getStringExtra("key_use_group");
                if (name != null) {
                    stickerHelper.scrollToGroup(name);
                }
            }
        } else if (requestCode == 38) {
            if (stickerHelper != null) {

                stickerHelper.reload();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    // consume all touches so they do not reach the views below this fragment
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back_button) {
            goBack();
        } else if (id == ViewIds.save_button) {
            // Deselects the current sticker before the render starts on the IO executor.
            stickerView.setCurrentSticker(null);
            activity.showLoading(true);
            ExecutorPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Scales view coordinates up to bitmap pixels. A 4000-wide bitmap shown in a
                    // 1080-wide view gives ratio 3.70, and the output is drawn at 4000x3000.
                    final float ratio = (float) bitmap.getWidth() / stickerView.getWidth();
                    final Bitmap result = stickerView.createBitmap(ratio, bitmap.getWidth(), bitmap.getHeight());
                    // The loading state, the bitmap hand-off and the navigation all touch UI, so
                    // they are posted back to the main thread. goBack runs only after applyBitmap.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.applyBitmap(result);
                            goBack();
                        }
                    });
                }
            });
        } else if (id == ViewIds.random_button) {
            StickerItem sticker = stickerView.getCurrentSticker();

            // With no sticker selected, the random and flip buttons do nothing.
            if (sticker == null) return;
            sticker.randomize();
            stickerView.invalidate();
        } else if (id == ViewIds.flip_button) {
            StickerItem sticker = stickerView.getCurrentSticker();

            if (sticker == null) return;
            sticker.flip();
            stickerView.invalidate();
        } else if (id == ViewIds.layout_first) {
            applyLayout(layoutFirst);
            // Of the four tabs, only the fourth turns size mode on. The other three turn it off.
            stickerView.setSizeModeEnabled(false);
        } else if (id == ViewIds.layout_second) {
            applyLayout(layoutSecond);
            stickerView.setSizeModeEnabled(false);
        } else if (id == ViewIds.layout_third) {
            applyLayout(layoutThird);
            stickerView.setSizeModeEnabled(false);
        } else if (id == ViewIds.layout_fourth) {
            applyLayout(layoutFourth);
            stickerView.setSizeModeEnabled(true);
        } else if (id == ViewIds.more_button) {
            stickerHelper.animatePanel(true);
        }
    }

    @Subscribe
    public void onDecorateUpdate(DecorateUpdateEvent event) {
        // Null when initViews returned early because there was no bitmap.
        if (stickerHelper != null) {
            stickerHelper.reload();
        }
    }

    @Subscribe
    public void onSelectedDecorate(TextEvent event) {
        // too many stickers already placed
        if (stickerView.getStickerCount() >= 25) {
            StorageUtil.showStorageWarning(activity);
            return;
        }
        // The event text is the Glide load model. Memory and disk caching are both skipped, so
        // each pick is decoded again. onLoadCleared does nothing, and the bitmap is kept by the
        // StickerItem that onResourceReady creates.
        Glide.with(activity).asBitmap().load(event.getText()).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Runs on the main thread when decoding finishes, after the count check above.
                // Quick repeated picks near the limit can each pass that check before any of them
                // is added.
                stickerView.addSticker(new StickerItem(activity, resource, event.getText(), 1));
            }
        });
    }
}
