/*
 * Presents a page that is really a FrameLayout holding whichever GroupEditBase page is set as its
 * delegate, and forwards menu, header, footer, position, emptiness, edit and click queries to that
 * delegate. setDelegate detaches the previous delegate and attaches the new one into the frame,
 * which adds its view and starts its reload. The menu, header, footer and item-click forwarders
 * use the delegate without a null check, so setDelegate must run before them. The position,
 * emptiness and edit queries fall back to 0, false and false when no delegate is set.
 */
package app.album.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import menu.MenuItem2;

public class GroupContainerView extends GroupEditBase {
    private GroupEditBase delegate;
    private final ViewGroup container;

    public GroupContainerView(BaseGalleryActivity galleryActivity) {
        super(galleryActivity);
        container = new FrameLayout(galleryActivity);
        // Setting contentView here means ImageLoadTask.onAttach reuses this frame instead of
        // calling createView.
        contentView = container;
    }

    public GroupContainerView(BaseGalleryActivity galleryActivity, int groupType) {
        super(galleryActivity, groupType);
        container = new FrameLayout(galleryActivity);
        contentView = container;
    }

    @Override
    public void onDetach() {
        // The delegate is detached first, so its view leaves the frame and its tint registration
        // ends before the frame itself is removed.
        if (delegate != null) {
            delegate.onDetach();
        }
        super.onDetach();
    }

    @Override
    public List<MenuItem2> getItems() {
        return delegate.getItems();
    }

    @Override
    public List<MenuItem2> getSubItems() {
        return delegate.getSubItems();
    }

    @Override
    public List<MenuItem2> getExtraItems(){
        return delegate.getExtraItems();
    }

    @Override
    public int getPositionOf(ImageEntity imageEntity) {
        if (delegate != null) {
            return delegate.getPositionOf(imageEntity);
        }
        // With no delegate this returns 0, not the -1 that the base class returns.
        return 0;
    }

    @Override
    public boolean isEmpty2() {
        if (delegate != null) {
            return delegate.isEmpty2();
        }
        return false;
    }

    @Override
    public View getHeaderView() {
        return delegate.getHeaderView();
    }

    @Override
    public View getFooterView() {
        return delegate.getFooterView();
    }

    @Override
    public boolean isEditable() {
        return delegate != null && delegate.isEditable();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(MenuItem2 menuItem, View view) {
        delegate.onItemClick(menuItem, view);
    }

    public GroupEditBase getDelegate() {
        return delegate;
    }

    @Override
    public void onGroupChanged() {
        if (delegate != null) {
            delegate.onGroupChanged();
        }
    }

    public void setDelegate(GroupEditBase GroupEditBase) {
        // Detaching the old page removes its view from the frame, so only the new page's view
        // stays inside it.
        if (delegate != null) {
            delegate.onDetach();
        }

        delegate = GroupEditBase;
        // onAttach adds the delegate's view to the frame if it has no parent, then schedules the
        // delegate's background load.
        delegate.onAttach(container);
    }
}
