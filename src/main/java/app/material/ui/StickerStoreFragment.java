/*
 * Lists the sticker groups of the resource config and moves to a group once it is bought. The
 * first load and every ResourceUpdateEvent go through refresh. loadInBackground reads the
 * ResourceBean, and onDataLoaded gives its getStickers() to the adapter. The adapter also receives
 * this fragment, and onActivityResult handles RC_PURCHASE: it resets the adapter and asks
 * ShopActivity to show the group named in the result's key_use_group extra.
 */
package app.material.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.ResourceBean;

import eventbus.Subscribe;
import app.config.sync.OnlineConfigs;
import app.event.ResourceUpdateEvent;
import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.ShopResourceAdapter;
import util.DensityUtil;
import decoration.SpaceItemDecoration;

/**
 * Shop tab of sticker groups from the resource config.
 */
public class StickerStoreFragment extends BaseEventFragment {

    /**
     * Request code for a purchase result. Only RESULT_OK with this code switches to the bought
     * group.
     */
    private static final int RC_PURCHASE = 37;

    private ShopResourceAdapter adapter;

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_shop_list;
    }

    @Override
    protected Object loadInBackground(Object o) {
        return OnlineConfigs.loadResourceBean();
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(ResourceIds2.recycler_view);
        // The 1 passed here matches the group index used in showGroup(1, …).
        this.adapter = new ShopResourceAdapter((ShopActivity) activity, this, 1);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // 8 dp in pixels, passed as every spacing argument of the decoration.
        int space = DensityUtil.dpToPx(activity, 8.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, false, true, space, space));
        recyclerView.setAdapter(adapter);

        // Called with a null event to load the list once; the handler ignores its argument.
        onResourceUpdate(null);
        // The sync starts after the first load, so the list shows the config already held while a
        // newer one is fetched.
        OnlineConfigs.loadResourceConfig();
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        // A null result from the background load leaves the current list in place.
        if (result == null) {
            return;
        }
        ResourceBean resourceBean = (ResourceBean) result;
        // Only the sticker list of the bean reaches the adapter.
        this.adapter.setData(resourceBean.getStickers());
    }

    @Override
    protected boolean isEventEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super first lets the base fragment see every result, including those with other
        // request codes.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled purchase, or any other request code, changes nothing.
        if (requestCode == RC_PURCHASE && resultCode == Activity.RESULT_OK) {
            adapter.reset();
            // When the result is OK, data is assumed to be present; a null Intent would throw
            // here.
            String packageId = data.getStringExtra("key_use_group");
            ((ShopActivity) activity).showGroup(1, packageId);
        }
    }

    @Subscribe
    public void onResourceUpdate(ResourceUpdateEvent event) {
        refresh();
    }
}
