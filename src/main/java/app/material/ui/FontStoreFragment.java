/*
 * Lists the fonts of the server's font library in a vertical shop list. initViews builds the list,
 * asks for a first load through onFontUpdate and then starts a font config sync. loadInBackground
 * returns the library that OnlineConfigs holds at that moment, and onDataLoaded gives its fonts to
 * the adapter. Each later FontUpdateEvent runs refresh again, so the list follows every sync.
 */
package app.material.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;

import eventbus.Subscribe;
import app.config.sync.FontLibrary;
import app.config.sync.OnlineConfigs;
import app.pages.BaseEventFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds2;
import app.shop.FontShopAdapter;
import decoration.SpaceItemDecoration;
import event.FontUpdateEvent;
import util.DensityUtil;

/**
 * Shop tab of the fonts in the server's font library.
 */
public class FontStoreFragment extends BaseEventFragment {
    private FontShopAdapter adapter;

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_shop_list;
    }

    @Override
    protected Object loadInBackground(Object o) {
        return OnlineConfigs.getFontLibrary();
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(ResourceIds2.recycler_view);
        // The cast requires the host to be a ShopActivity; any other activity throws
        // ClassCastException when the views are built.
        adapter = new FontShopAdapter((ShopActivity) activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // 8 dp converted to pixels for this screen's density; the same value is passed to all
        // three spacing arguments below.
        int space = DensityUtil.dpToPx(activity, 8.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, false, true, space, space));
        recyclerView.setAdapter(adapter);
        // The handler never reads the null event, so this call only loads whatever library is
        // already held, before the sync below starts.
        onFontUpdate(null);
        OnlineConfigs.loadFontConfig();
    }

    @Override
    protected void onDataLoaded(Object data, Object result) {
        // Nothing loaded yet leaves the list as it is; the update event loads it again.
        if (result != null) {
            adapter.setData(((FontLibrary) result).getFonts());
        }
    }

    @Override
    protected boolean isEventEnabled() {
        return true;
    }

    @Subscribe
    public void onFontUpdate(FontUpdateEvent event) {
        refresh();
    }
}
