/*
 * Builds its layout in code: a bold title above a ListView. The first row of the list asks for a
 * new album, and every other row shows an album's name and count. A tap closes the dialog and maps
 * the row back to the album list with an offset of one. The rows and the copied groups list must
 * therefore stay in the same order.
 */
package dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseDialog;
import app.resources.R;

/**
 * Picks the private album that selected items move to: the first row asks for a new album, the
 * others are the existing albums.
 */
public class GroupPickDialog extends BaseDialog {

    public interface Listener {
        /** The user wants a new private album. */
        void onPrivacyRequested();

        /** The user picked an existing album. */
        void onGroupSelected(GroupEntity groupEntity);
    }

    private final List<GroupEntity> groups;
    private final Listener listener;

    public GroupPickDialog(Context context, List groups, Listener listener) {
        super(context);
        // The list is copied, so later changes to the caller's list cannot shift rows against
        // albums. A null list becomes an empty one, which leaves only the new-album row.
        this.groups = groups == null ? new ArrayList<>() : new ArrayList<GroupEntity>(groups);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp in pixels; the root's bottom padding and the title's bottom gap use half of it,
        // for example 40 and 20 pixels at density 2.
        int padding = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, padding, 0, padding / 2);

        TextView title = new TextView(context);
        title.setText(R.string.baseui_pick_private_album);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(padding, 0, padding, padding / 2);
        root.addView(title);

        List<String> rows = new ArrayList<>();
        rows.add(context.getString(R.string.baseui_new_private_album));
        for (GroupEntity group : groups) {
            // Each album row is formatted from the album's bucket name and its item count.
            rows.add(context.getString(R.string.baseui_album_count, group.getBucketName(), group.getCount()));
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this::onRowClick);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void onRowClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // With no listener, a tap still closes the dialog but reports nothing.
        if (listener == null) {
            return;
        }
        if (position == 0) {
            listener.onPrivacyRequested();
        } else {
            // Position minus one skips the new-album row, so row 1 maps to groups.get(0).
            listener.onGroupSelected(groups.get(position - 1));
        }
    }
}
