// Stand-in for the maker's app-wall library: one promoted app of the gift wall. The stand-in
// wall holds no gifts, so no instance is ever offered to the app.
package com.prisario.appwall;

/**
 * A promoted app: its package, store or landing url and icon, and whether it is installed.
 */
public class GiftEntity {
    private final String packageName;
    private final String url;
    private final String iconUrl;
    private final boolean installed;
    private final boolean available;

    public GiftEntity(String packageName, String url, String iconUrl, boolean installed, boolean available) {
        this.packageName = packageName;
        this.url = url;
        this.iconUrl = iconUrl;
        this.installed = installed;
        this.available = available;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isAvailable() {
        return available;
    }
}
