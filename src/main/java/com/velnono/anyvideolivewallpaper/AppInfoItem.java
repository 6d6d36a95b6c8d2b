/*
 * Mutable holder for one promoted app: its package name, display name, promo image URL and icon
 * URL. AppUtils.getAppInfoItems fills it from JSON and always passes an empty icon URL, and
 * AppInfoAdapter reads only the name and the promo URL.
 */
package com.velnono.anyvideolivewallpaper;

public class AppInfoItem {

    private String packageName;
    private String applicationName;
    private String promoURL;
    private String iconURL;

    /**
     * Stores the four values as given, with no null checks.
     */
    public AppInfoItem(String packageName, String applicationName, String promoURL, String iconURL) {
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.promoURL = promoURL;
        this.iconURL = iconURL;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getPromoURL() {
        return promoURL;
    }

    public void setPromoURL(String promoURL) {
        this.promoURL = promoURL;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
}
