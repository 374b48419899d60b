/*
 * Holds one recommended app as read from the cached JSON, plus two UI flags: whether its package
 * is already on the device and whether the user has ticked it for download. Items are built and
 * filled through the setters while the list is parsed. The activity, the click listener and the
 * message handler then read and flip the flags. The download queue holds separate copies that
 * carry only the name, identifier and download URL.
 */
package com.dordador.recommend;

import android.graphics.Bitmap;

/**
 * app bean
 *
 */
public final class AppItem {
    private String name = null;
    private String identifier = null;
    private String description = null;
    private String summary = null;
    private String logo = null;
    private String downloadUrl = null;
    /**
     * Tick flag; the shown code sets it to true only for items not marked installed, so a ticked
     * item is always one that can be downloaded.
     */
    private boolean selected = false;
    private boolean installed = false;
    private Bitmap icon = null;

    public final Bitmap getIcon() {
        return icon;
    }

    public final void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final String getName() {
        return name;
    }

    public final void setIdentifier(String packname) {
        this.identifier = packname;
    }

    public final void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final void setLogo(String logo) {
        this.logo = logo;
    }

    public final String getLogo() {
        return logo;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final boolean isInstalled() {
        return installed;
    }
}
