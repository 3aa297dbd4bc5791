// Stand-in for the maker's shared privacy-policy library: how the policy screen looks and where
// the policy lives (its addresses are shown to the user, never fetched).
package policy;

import android.graphics.drawable.Drawable;

/**
 * Look and content of PrivacyPolicyActivity, set with chained setters.
 */
public class PrivacyPolicyConfig {
    private String url;
    private String urlCn;
    private String title;
    private Drawable background;
    private int titleColor = 0xFF000000;
    private int textColor = 0xFF333333;
    private int buttonColor = 0xFF2196F3;
    private int buttonTextColor = 0xFFFFFFFF;

    public PrivacyPolicyConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    /** Address of the Chinese version. */
    public PrivacyPolicyConfig setUrlCn(String urlCn) {
        this.urlCn = urlCn;
        return this;
    }

    public PrivacyPolicyConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyPolicyConfig setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public PrivacyPolicyConfig setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public PrivacyPolicyConfig setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public PrivacyPolicyConfig setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        return this;
    }

    public PrivacyPolicyConfig setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }

    /**
     * The address for the given language: the Chinese one for "zh" when set.
     */
    public String getUrl(String language) {
        if ("zh".equals(language) && urlCn != null) {
            return urlCn;
        }
        return url;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }
}
