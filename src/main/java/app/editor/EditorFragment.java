/*
 * onAttach keeps the host activity, initViews shows the unmodified picture and starts the template
 * load, and onDataLoaded puts TemplateListFragment under the preview. Picking a template calls
 * setTemplate, which rebuilds the poster through composePoster and shows it; Apply passes that
 * poster to the activity and leaves. onDestroyView removes the list fragment, since it belongs to
 * the activity's fragment manager and wouldn't go away with this view.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.TemplateBean;

import java.io.File;
import java.util.ArrayList;

import app.config.sync.OnlineConfigs;
import app.material.ui.TemplateListFragment;
import app.pages.BaseEventFragment;
import app.resources.R;
import common.AppLog;

/**
 * Poster tool of the photo editor: the picture is cut to a template's proportions and the
 * template's artwork is drawn over it. The template list sits under the preview; Apply hands the
 * poster back to the editor. The host adds this fragment in R.id.fragment_container, where
 * {@link TemplateListFragment} looks it up.
 */
public class EditorFragment extends BaseEventFragment implements View.OnClickListener {
    private static final String TAG = "EditorFragment";
    /** Name of the artwork file inside a template's unzip folder. */
    private static final String TEMPLATE_FILE = "template";

    private PhotoEditorActivity editorActivity;
    private ImageView preview;
    private Bitmap sourceBitmap;
    private Bitmap poster;
    private TemplateBean.Template currentTemplate;
    private Fragment listFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity, because any other activity fails this cast.
        editorActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_poster_editor;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // The picture is read once per view creation; the field keeps this bitmap reference.
        sourceBitmap = editorActivity.getCurrentBitmap();
        preview = view.findViewById(R.id.poster_preview);
        view.findViewById(R.id.poster_close).setOnClickListener(this);
        view.findViewById(R.id.poster_apply).setOnClickListener(this);
        // With no template chosen yet, this shows the picture itself.
        updatePoster();
        // The template list comes from the online template config, read off the main thread.
        refresh();
    }

    @Override
    protected Object loadInBackground(Object arg) {
        try {
            TemplateBean bean = OnlineConfigs.loadTemplateBean();
            // A missing bean or template list becomes an empty list, and the templates are copied
            // into an ArrayList, the type newInstance takes.
            return bean == null || bean.getTemplates() == null
                    ? new ArrayList<TemplateBean.Template>()
                    : new ArrayList<>(bean.getTemplates());
        } catch (RuntimeException e) {
            // Runtime errors are logged and yield an empty list, so onDataLoaded always receives
            // an ArrayList.
            AppLog.e(TAG, e);
            return new ArrayList<TemplateBean.Template>();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object arg, Object loadedObject) {
        // The load may finish after the view is gone, and then nothing is added.
        if (isViewDestroyed() || !isAdded()) {
            return;
        }
        // The list goes into the activity's fragment manager, so it finds this fragment there.
        listFragment = TemplateListFragment.newInstance((ArrayList<TemplateBean.Template>) loadedObject);
        // commitAllowingStateLoss lets the transaction run even after state was saved, at the cost
        // of it not being restored.
        editorActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.poster_template_list, listFragment)
                .commitAllowingStateLoss();
    }

    /** The template in use, or null while the plain picture is shown. */
    public TemplateBean.Template getCurrentTemplate() {
        return currentTemplate;
    }

    /** Uses the template for the poster; null goes back to the plain picture. */
    public void setTemplate(TemplateBean.Template template) {
        currentTemplate = template;
        updatePoster();
    }

    private void updatePoster() {
        // The poster is rebuilt on every template change; preview is null until initViews has run.
        poster = composePoster(sourceBitmap, currentTemplate);
        if (preview != null) {
            preview.setImageBitmap(poster);
        }
    }

    /**
     * The picture centre-cropped to the template's width:height, as wide as the picture, with the
     * template artwork stretched over it. Without a template (or its sizes) the picture itself.
     */
    static Bitmap composePoster(Bitmap source, TemplateBean.Template template) {
        if (source == null || template == null || template.getWidth() <= 0 || template.getHeight() <= 0) {
            return source;
        }
        int width = source.getWidth();
        // The height follows the template's ratio at the picture's width: a 1200 px wide picture
        // with a 16:9 template gives round(1200 × 9 / 16) = 675, and max keeps it at least 1.
        int height = Math.max(1, Math.round(width * (float) template.getHeight() / template.getWidth()));
        Rect crop;
        if (height <= source.getHeight()) {
            // The crop is centred vertically: for a 1600 px tall picture, top = (1600 − 675) / 2 =
            // 462.
            int top = (source.getHeight() - height) / 2;
            crop = new Rect(0, top, width, top + height);
        } else {
            // The picture is too short: cut its sides instead and keep the full height.
            int cropWidth = Math.round(source.getHeight() * (float) template.getWidth() / template.getHeight());
            // For example, a 1200x1600 picture with a 1:2 template needs height 2400, so cropWidth
            // = 800 and left = 200, and that strip is scaled up to 1200x2400.
            int left = (width - cropWidth) / 2;
            crop = new Rect(left, 0, left + cropWidth, source.getHeight());
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect target = new Rect(0, 0, width, height);
        // The crop is stretched over the whole output, and the filter flag smooths the scaling.
        canvas.drawBitmap(source, crop, target, paint);
        if (template.getUnzipPath() != null) {
            File artwork = new File(template.getUnzipPath(), TEMPLATE_FILE);
            Bitmap overlay = artwork.isFile() ? BitmapFactory.decodeFile(artwork.getAbsolutePath()) : null;
            if (overlay != null) {
                // A null source rect uses the whole artwork, stretched to the poster size whatever
                // its own proportions. A missing or undecodable file leaves just the cropped
                // picture.
                canvas.drawBitmap(overlay, null, target, paint);
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.poster_apply) {
            // Without a template, poster is the picture itself, so Apply then passes the original
            // back.
            editorActivity.applyBitmap(poster);
            editorActivity.onBackPressed();
        } else if (id == R.id.poster_close) {
            editorActivity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // The list lives in the activity's fragment manager, so it goes together with this view.
        FragmentManager manager = editorActivity.getSupportFragmentManager();
        // Removal is skipped when the manager has saved state or the list isn't added, but the
        // field is cleared either way.
        if (listFragment != null && listFragment.isAdded() && !manager.isStateSaved()) {
            manager.beginTransaction().remove(listFragment).commitAllowingStateLoss();
        }
        listFragment = null;
        super.onDestroyView();
    }
}
