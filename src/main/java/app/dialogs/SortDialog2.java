/*
 * Shows two radio groups, sort type and direction, preset from AppSettings for the mode. TYPE_IDS
 * and TYPES are parallel arrays: indexOf maps a stored type to its button, and checkedType maps
 * the checked button back. OK runs confirm, which writes both values, dismisses, and posts the
 * event only on a real change.
 */
package app.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import app.base.BaseDialog;
import app.gallery.util.AppSettings;
import app.resources.R;
import event.EventBus;
import event.SortTypeChangeEvent;

/**
 * Album order: the sort type (see {@link AppSettings#getAlbumSortType()}) and its direction.
 * Mode 0 edits the order of the list of all albums, any other mode the order of the photo and
 * video album lists. Confirm stores a changed choice and posts {@link SortTypeChangeEvent}.
 */
public class SortDialog2 extends BaseDialog {

    /**
     * This array must keep the same length and order as TYPES, because index i of one pairs with
     * index i of the other.
     */
    private static final int[] TYPE_IDS = {
            R.id.dialogs_sort_default, R.id.dialogs_sort_name, R.id.dialogs_sort_count, R.id.dialogs_sort_date,
            R.id.dialogs_sort_modified, R.id.dialogs_sort_path, R.id.dialogs_sort_random, R.id.dialogs_sort_custom
    };
    /** Sort type of each option, in the order of TYPE_IDS. */
    private static final int[] TYPES = {0, 1, 2, 3, 7, 5, 6, 4};

    private final int mode;
    private RadioGroup typeGroup;
    private RadioGroup orderGroup;

    public SortDialog2(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialogs_sort_albums, null);
        typeGroup = view.findViewById(R.id.dialogs_sort_types);
        orderGroup = view.findViewById(R.id.dialogs_sort_orders);
        AppSettings settings = AppSettings.getInstance();
        // The mode picks which pair of settings is read here and written in confirm.
        int type = mode == 0 ? settings.getAlbumSortType() : settings.getMediaAlbumSortType();
        boolean desc = mode == 0 ? settings.isAlbumSortDesc() : settings.isMediaAlbumSortDesc();
        // A stored type missing from TYPES still yields a valid index through indexOf, so check
        // always receives a real id.
        typeGroup.check(TYPE_IDS[indexOf(type)]);
        orderGroup.check(desc ? R.id.dialogs_sort_descending : R.id.dialogs_sort_ascending);
        // Random and custom orders have no direction.
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> updateOrderEnabled());
        // This runs once directly because the listener fires only on later changes; without it, a
        // random or custom preset would leave the direction buttons enabled.
        updateOrderEnabled();
        view.findViewById(R.id.dialogs_sort_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialogs_sort_ok).setOnClickListener(v -> confirm());
        return view;
    }

    private static int indexOf(int type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        // Unknown stored types sort by name.
        return 1;
    }

    private int checkedType() {
        int checked = typeGroup.getCheckedRadioButtonId();
        // The loop is a linear scan of the parallel arrays. With no button checked (id -1) nothing
        // matches, and type 0 is returned.
        for (int i = 0; i < TYPE_IDS.length; i++) {
            if (TYPE_IDS[i] == checked) {
                return TYPES[i];
            }
        }
        return 0;
    }

    private void updateOrderEnabled() {
        int type = checkedType();
        // 6 and 4 are the TYPES entries paired with the random and custom ids. For them the
        // direction buttons are disabled and the group is dimmed to 40% opacity.
        boolean enabled = type != 6 && type != 4;
        for (int i = 0; i < orderGroup.getChildCount(); i++) {
            orderGroup.getChildAt(i).setEnabled(enabled);
        }
        orderGroup.setAlpha(enabled ? 1f : 0.4f);
    }

    private void confirm() {
        int type = checkedType();
        // A disabled direction group still reports its checked button, so the direction shown is
        // the one stored.
        boolean desc = orderGroup.getCheckedRadioButtonId() == R.id.dialogs_sort_descending;
        AppSettings settings = AppSettings.getInstance();
        boolean changed;
        if (mode == 0) {
            // changed is computed before the setters run, since afterwards the settings would
            // already equal the new values.
            changed = type != settings.getAlbumSortType() || desc != settings.isAlbumSortDesc();
            settings.setAllAlbumSortType(type);
            settings.setAlbumSortDesc(desc);
        } else {
            changed = type != settings.getMediaAlbumSortType() || desc != settings.isMediaAlbumSortDesc();
            settings.setMediaAlbumSortType(type);
            settings.setMediaAlbumSortDesc(desc);
        }
        dismiss();
        // An OK that changes neither type nor direction posts nothing.
        if (changed) {
            EventBus.getInstance().post(SortTypeChangeEvent.create());
        }
    }
}
