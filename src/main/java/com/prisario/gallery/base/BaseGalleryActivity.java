/*
 * Sets up the layout's toolbar when one exists and shouldShowToolbar allows it, initialises
 * SizeFormatter, and rebuilds the options menu after every theme change.
 */
package com.prisario.gallery.base;

import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.view.CustomToolbarLayout;

import app.gallery.util.SizeFormatter;

import app.resources.ResourceIds2;

import theme.Theme;

public abstract class BaseGalleryActivity extends BaseActivity {
    protected CustomToolbarLayout toolbar;

    @Override
    protected void initView(View view, Bundle bundle) {
        toolbar = rootView.findViewById(ResourceIds2.TOOLBAR);
        if (toolbar != null && shouldShowToolbar()) {
            // An empty title is passed here.
            toolbar.setup(this, "");
        }
        SizeFormatter.init();
    }

    @Override // com.prisario.gallery.base.BaseActivity
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Invalidating the menu rebuilds it so it matches the new theme.
        invalidateOptionsMenu();
    }
}
