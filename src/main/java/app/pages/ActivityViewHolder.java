/*
 * Base holder that keeps the hosting activity. Subclasses implement bindItem and refreshItem, and
 * ActivityRecyclerAdapter calls refreshItem whenever a bind carries payloads.
 */
package app.pages;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base ViewHolder for items rendered on-screen.
 */
public abstract class ActivityViewHolder extends RecyclerView.ViewHolder {
    protected AppCompatActivity activity;

    public ActivityViewHolder(View itemView, AppCompatActivity activity) {
        super(itemView);
        this.activity = activity;
    }

    public abstract void bindItem(int position, Object data);

    public abstract void refreshItem(int position);
}
