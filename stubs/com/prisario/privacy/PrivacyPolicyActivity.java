// Stand-in for the maker's shared privacy-policy library: a plain screen built from a
// PrivacyPolicyConfig, with the title and the policy's address that the app hands it, and a
// button that closes it. Nothing is downloaded, and no policy text is made up.
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import policy.PrivacyPolicyConfig;

import java.util.Locale;

/**
 * Shows the privacy policy described by the config handed to open().
 */
public class PrivacyPolicyActivity extends Activity {
    private static PrivacyPolicyConfig pendingConfig;

    /**
     * The config is handed over in memory because its drawable cannot travel in an Intent.
     */
    public static void open(Context context, PrivacyPolicyConfig config) {
        pendingConfig = config;
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyPolicyConfig config = pendingConfig != null ? pendingConfig : new PrivacyPolicyConfig();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        if (config.getBackground() != null) {
            root.setBackground(config.getBackground());
        }

        TextView title = new TextView(this);
        title.setText(config.getTitle());
        title.setTextColor(config.getTitleColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        TextView text = new TextView(this);
        text.setText(config.getUrl(Locale.getDefault().getLanguage()));
        text.setTextColor(config.getTextColor());
        text.setPadding(0, padding, 0, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setBackgroundColor(config.getButtonColor());
        ok.setTextColor(config.getButtonTextColor());
        ok.setGravity(Gravity.CENTER);
        ok.setOnClickListener(v -> finish());
        root.addView(ok);

        setContentView(root);
    }
}
