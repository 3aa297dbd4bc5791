/*
 * Base RecyclerView adapter that inflates each item from a layout chosen by view type and splits
 * binding into full binds and payload refreshes.
 */
package app.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base RecyclerView adapter bound to a hosting activity.
 */
public abstract class ActivityRecyclerAdapter extends RecyclerView.Adapter {

    protected AppCompatActivity activity;

    public ActivityRecyclerAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void bindHolder(ActivityViewHolder holder, int position, List payloads) {
        // An empty payload list means a full bind, which the base RecyclerView.Adapter forwards to
        // the two-argument onBindViewHolder left to subclasses. Any payload calls refreshItem
        // instead, for a partial update.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshItem(position);
        }
    }

    public abstract ActivityViewHolder createHolder(View view, int viewType);

    public abstract int getLayoutId(int viewType);

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself. parent is passed
        // so the layout's params resolve.
        View itemView = LayoutInflater.from(activity).inflate(getLayoutId(viewType), parent, false);
        return createHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder((ActivityViewHolder) holder, position, payloads);
    }
}
