/*
 * Shows the templates of the server's template config by placing a TemplateListFragment2, built
 * from a copy of the list, in shop_template_container. onTemplateUpdate numbers each load by
 * incrementing loadNumber and passing it to runInBackground. onDataLoaded drops a result that is
 * empty, that is not from the latest load, or that arrives after the view is gone.
 */
package app.material.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.TemplateBean;

import eventbus.Subscribe;
import app.config.sync.OnlineConfigs;
import app.event.EventMarker;
import app.event.TemplateEvent;
import app.pages.BaseEventFragment;
import app.resources.R;
import common.AppLog;

import java.util.ArrayList;

/**
 * Shop tab of the templates in the server's template config, shown by TemplateListFragment2;
 * a downloaded template tapped there is handed back through the shop.
 */
public class TemplateStoreFragment extends BaseEventFragment {
    private static final String TAG = "TemplateStoreFragment";
    /** Number of the latest load; an older load that ends later is dropped. */
    private int loadNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_templates;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        onTemplateUpdate(null);
        OnlineConfigs.loadTemplateConfig();
    }

    @Override
    protected Object loadInBackground(Object arg) {
        try {
            TemplateBean bean = OnlineConfigs.loadTemplateBean();
            // A missing bean or template list gives null, which onDataLoaded ignores, so the list
            // shown before stays.
            return bean == null || bean.getTemplates() == null ? null : new ArrayList<>(bean.getTemplates());
        } catch (RuntimeException e) {
            // A runtime failure while reading the config is logged and then handled like no data.
            AppLog.e(TAG, e);
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object arg, Object loadedObject) {
        // Example: two updates start loads 1 and 2; if load 1 ends last, 1 != loadNumber 2, so its
        // result is skipped.
        if (loadedObject == null || (Integer) arg != loadNumber || isViewDestroyed() || !isAdded()) {
            return;
        }
        // replace drops any earlier list fragment; commitAllowingStateLoss still commits after
        // state has been saved, at the risk of the change being lost on restore.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.shop_template_container,
                        TemplateListFragment2.newInstance((ArrayList<TemplateBean.Template>) loadedObject))
                .commitAllowingStateLoss();
    }

    @Override
    protected boolean isEventEnabled() {
        return true;
    }

    @Subscribe
    public void onTemplateUpdate(EventMarker event) {
        // The pre-increment makes the passed number equal the new latest; the null call in
        // initViews starts load 1.
        runInBackground(++loadNumber);
    }

    @Subscribe
    public void onTemplateChosen(TemplateEvent event) {
        ((ShopActivity) activity).useTemplate(event.getTemplate());
    }
}
