/*
 * Extends the load-and-attach page with optional header, footer and title-bar views, the current
 * group and a group type, plus dialogs to create or rename a group. While attached it stays
 * registered with the TintManager singleton, and on attach it applies the current tint at once so
 * the right icon matches the theme. Subclasses override isEditable, getSelectedImages and
 * onGroupChanged, which return false, an empty list and nothing by default. The create dialog ends
 * by opening the picture picker for a new group, and a successful rename calls onGroupChanged.
 */
package app.album.group;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.dialogs.CreateGroupDialog;
import app.dialogs.InputCallback;
import app.dialogs.TextInputDialog;
import app.gallery.album.AlbumHelper;
import app.gallery.util.Config;
import app.gallery.util.ImageActions;
import app.gallery.util.MediaUtils;
import app.resources.ResourceIds3;

import app.base.BaseDialog;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import common.KeyboardUtil;
import common.TintColors;
import common.ToastUtil;

import tint.TintInfo;
import tint.TintListener;
import tint.TintManager;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeTintInfo;

public abstract class GroupEditBase extends ImageLoadTask implements View.OnClickListener, TintListener {
    protected View footerView;
    protected View headerView;
    protected ImageView leftIconView;
    protected TextView titleView;
    protected ImageView rightIconView;

    protected GroupEntity group;
    /**
     * The group type defaults to Config.defaultGroupType and is passed on to
     * AddSelectPictureActivity when a group is created.
     */
    protected int groupType;

    public GroupEditBase(BaseActivity baseActivity) {
        this(baseActivity, Config.defaultGroupType);
    }

    public GroupEditBase(BaseActivity baseActivity, int groupType) {
        super(baseActivity);
        this.groupType = groupType;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public boolean isEditable() {
        return false;
    }

    public List<ImageEntity> getSelectedImages() {
        return new ArrayList<>();
    }

    @Override
    public void onAttach(ViewGroup viewGroup) {
        super.onAttach(viewGroup);
        TintManager.getInstance().register(this);
        // super.onAttach has already scheduled a reload, and the tint is applied right away
        // instead of waiting for the next theme change.
        applyTint(TintManager.getInstance().getTintInfo());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TintManager.getInstance().unregister(this);
    }

    @Override
    public void applyTint(TintInfo tintInfo) {
        // The cast assumes TintManager always supplies a ThemeTintInfo; any other TintInfo throws
        // ClassCastException.
        ThemeTintInfo themeTintInfo = (ThemeTintInfo) tintInfo;
        // Subclasses without a right icon leave rightIconView null, so tinting is skipped.
        if (rightIconView != null) {
            ImageViewCompat.setImageTintList(rightIconView, TintColors.createTintList(themeTintInfo.getPrimaryColor(), themeTintInfo.getAccentColor()));
        }
    }

    public void showCreateGroupDialog() {
        BaseDialog createGroupDialog = new CreateGroupDialog(activity, new InputCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                // The default album path is prefilled and fully selected, so typing replaces it
                // entirely.
                editText.setText(MediaUtils.getDefaultAlbumPath(activity));
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(editText, activity);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String input) {
                // A folder or an album already at that path or with that name is refused; the
                // dialog stays open.
                if (AlbumHelper.isNameTaken(input)) {
                    ToastUtil.show(activity, ResourceIds3.ALBUM_NAME_EXISTS);
                    return;
                }
                // The group is built from the confirmed path alone: the bucket name is the path's
                // file name, and the bucket id is the hash of the lower-cased path.
                GroupEntity group = new GroupEntity();
                group.setAlbumPath(input);
                // Lower-casing first makes paths that differ only in case, such as "/A/b" and
                // "/a/b", give the same bucket id.
                group.setBucketId(input.toLowerCase().hashCode());
                group.setBucketName(MediaUtils.getFileName(input));

                // The local variable shadows the field, so the outer instance is named explicitly
                // to store the new group.
                GroupEditBase.this.group = group;
                AddSelectPictureActivity.startForGroup(activity, group, groupType);
                // The dialog closes only after the picker has been started.
                dialog.dismiss();
            }
        });
        // Any exception thrown while showing the dialog is printed and otherwise ignored.
        try {
            createGroupDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRenameGroupDialog(final GroupEntity groupEntity) {

        BaseDialog renameGroupDialog = new TextInputDialog(activity, 1, new InputCallback() {
            @Override
            public void onEditTextReady(EditText editText) {
                editText.setText(groupEntity.getBucketName());
                editText.setSelectAllOnFocus(true);
                KeyboardUtil.showKeyboard(editText, activity);
            }

            @Override
            public void onPathConfirmed(Dialog dialog, String input) {
                // Empty or whitespace-only names are refused with a toast, and the dialog stays
                // open.
                if (TextUtils.isEmpty(input.trim())) {
                    ToastUtil.show(activity, ResourceIds3.please_input_group_name);
                    return;
                }

                // onGroupChanged runs only when addToGroupAsync returns true, but the dialog is
                // dismissed in either case.
                if (ImageActions.addToGroupAsync(groupEntity, input))
                    onGroupChanged();
                dialog.dismiss();
            }
        });

        try {
            renameGroupDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onGroupChanged() {
    }
}
