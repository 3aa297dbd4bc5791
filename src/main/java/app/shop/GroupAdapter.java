/*
 * Lists image groups, each with a cover, a name and a count, and reports clicks to a callback.
 * Groups arrive through setGroups, which replaces the list and redraws everything; until then the
 * adapter reports no rows. A full bind picks one of three layouts by bucket id. Bucket 14 takes
 * its cover and count from the callback's state, bucket -1 shows a fixed cover with no count, and
 * every other bucket uses the group's own path and count.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.file.ImageLoader;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter {

    private AppCompatActivity activity;
    /**
     * The callback supplies state the adapter does not hold: the selected position and current
     * image used by bucket 14, plus click handling.
     */
    private GroupCallbackListener callback;
    private List groups;

    public interface GroupCallbackListener {
        int getSelectedPosition();

        ImageEntity getCurrentImage();

        void onGroupClick(int i, GroupEntity groupEntity);
    }

    public GroupAdapter(AppCompatActivity appCompatActivity, GroupCallbackListener callback) {
        this.activity = appCompatActivity;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        List list = this.groups;
        // A null list, before setGroups is first called, gives zero rows, so bind is never reached
        // with a null list.
        return list == null ? 0 : list.size();
    }

    public void bindGroup(GroupViewHolder groupViewHolder, int i) {
        // Items are cast to GroupEntity, the element type setGroups accepts.
        groupViewHolder.bind((GroupEntity) this.groups.get(i));
    }

    public void bindGroupWithPayload(GroupViewHolder groupViewHolder, int i, List<Object> list) {
        // Empty payloads go through the base adapter to the two-argument onBindViewHolder and a
        // full bind. Any other payload goes to updateSelection instead.
        if (list.isEmpty()) {
            super.onBindViewHolder((RecyclerView.ViewHolder) groupViewHolder, i, list);
        } else {
            groupViewHolder.updateSelection();
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GroupViewHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.item_group, viewGroup, false));
    }

    public void setGroups(List<GroupEntity> list) {
        this.groups = list;
        // Bucket 14 rows read the callback's selected position and current image only while
        // binding. A full rebind like this one is how they show new values.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindGroupWithPayload((GroupViewHolder) viewHolder, i, list);
    }

    static AppCompatActivity getActivity(GroupAdapter adapter) {
        return adapter.activity;
    }

    static GroupCallbackListener getCallback(GroupAdapter adapter) {
        return adapter.callback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindGroup((GroupViewHolder) viewHolder, position);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverView;
        private TextView nameView;
        private TextView countView;
        private View selectedMark;

        /**
         * This is the group from the most recent bind; onClick passes it to the callback with the
         * row's position.
         */
        private GroupEntity group;

        public GroupViewHolder(View view) {
            super(view);
            this.coverView = (ImageView) view.findViewById(ResourceIds2.cover);
            this.nameView = (TextView) view.findViewById(ResourceIds2.name);
            this.countView = (TextView) view.findViewById(ResourceIds2.count);
            this.selectedMark = view.findViewById(ResourceIds2.select);
            view.setOnClickListener(this);
        }

        public void bind(GroupEntity group) {
            this.group = group;
            TextView countText;
            String countValue;
            // Bucket 14 takes its cover from the callback. With selected position 0 it shows the
            // empty_album resource. Otherwise it loads the path of getCurrentImage, which must
            // then be non-null. The count text is the selected position itself, so 5 shows "5".
            if (group.getBucketId() == 14) {
                if (GroupAdapter.getCallback(GroupAdapter.this).getSelectedPosition() == 0) {
                    ImageLoader.loadResource(GroupAdapter.getActivity(GroupAdapter.this), ResourceIds.empty_album, this.coverView);
                } else {
                    ImageLoader.loadFile(GroupAdapter.getActivity(GroupAdapter.this), GroupAdapter.getCallback(GroupAdapter.this).getCurrentImage().getPath(), this.coverView);
                }
                this.nameView.setText(group.getBucketName());
                countText = this.countView;
                countValue = String.valueOf(GroupAdapter.getCallback(GroupAdapter.this).getSelectedPosition());
            } else if (group.getBucketId() != -1) {
                ImageLoader.loadFile(GroupAdapter.getActivity(GroupAdapter.this), group.getPath(), this.coverView);
                this.nameView.setText(group.getBucketName());
                this.countView.setText(String.valueOf(group.getCount()));
                updateSelection();
                return;
            } else {
                ImageLoader.loadResource(GroupAdapter.getActivity(GroupAdapter.this), ResourceIds.other_album, this.coverView);
                this.nameView.setText(group.getBucketName());
                countText = this.countView;
                countValue = "";
            }
            // This tail is shared by bucket 14 and bucket -1, which differ only in the text they
            // chose.
            countText.setText(countValue);
            updateSelection();
        }

        public void updateSelection() {
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so the position reflects the row's current
            // place in the adapter.
            GroupAdapter.getCallback(GroupAdapter.this).onGroupClick(getAdapterPosition(), this.group);
        }
    }
}
