/*
 * A plain value holder for one listed app. It is filled only through the constructor, and its
 * getters expose name as the title, logo as the thumbnail URL, packageName and image.
 */
package com.selsaren.lilpump.photoeditor.free.Idea;

/**
 * One entry of a more-apps list, built from the JSON keys "name", "logo", "package" and "image".
 */
public class IdeaItem {
    private String name;
    private String logo;
    private String packageName;
    private String image;

    /**
     * Nothing is checked here, so any argument may be null.
     */
    public IdeaItem(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
    }

    public String getTitle() {
        return name;
    }

    public String getThumbnailUrl() {
        return logo;
    }

    /**
     * Loaded instead of the thumbnail when the thumbnail URL is "".
     */
    public String getDefaultThumbnail() {
        return image;
    }

    public String getPackageName() {
        return packageName;
    }
}
