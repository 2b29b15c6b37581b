/*
 * Bundles the parameters of one image load request: the URL and id, target width and height, fit
 * and scaling flags, a default image id, a sub-folder name and the listener to notify. The
 * constructor passes every argument through its matching setter, and it trims the folder name on
 * the way. The listener is held only through a WeakReference, so this object does not keep the
 * listener reachable.
 */
package com.cysaro.dronalite.vo;

import java.lang.ref.WeakReference;

import unnamed.ImageLoader;

public class InfoImages {

    private String url;
    private String id;
    /**
     * Callers reach the listener with get_listener().get(), which returns null once the listener
     * has been garbage collected, so the result must be checked for null before use.
     */
    private WeakReference<ImageLoader.ImageLoadListener> _listener;
    private int index;
    private int width;
    private int height;
    private int typeIndex;
    private boolean looseFit;
    /**
     * Starts true, but the constructor always overwrites it with its expandIfsmallImage argument.
     */
    private boolean expandIfsmallImage = true;
    private boolean fitToHeight;
    private int defaultid;
    private String innerFolder = "";

    /**
     * Height comes before width in the parameter list, so swapping the two int arguments at a call
     * site compiles but stores each value in the other field.
     */
    public InfoImages(ImageLoader.ImageLoadListener listener, String id, String Url, int index, int heigh, int widt, int typeIndex, boolean looseFit,
                      int defaultimage, boolean expandIfsmallImage, boolean fitToHeight, String innerfolder) {

        set_listener(new WeakReference<>(listener));
        setHeight(heigh);
        setId(id);
        setUrl(Url);
        setWidth(widt);
        setIndex(index);
        setTypeIndex(typeIndex);
        setLooseFit(looseFit);
        setDefaultid(defaultimage);
        setExpandIfsmallImage(expandIfsmallImage);
        setFitToHeight(fitToHeight);
        // The folder name is trimmed before storing, so " thumbs " becomes "thumbs"; a null
        // innerfolder throws NullPointerException here, and setInnerFolder itself does not trim.
        setInnerFolder(innerfolder.trim());
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int mWidth) {
        this.width = mWidth;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int mHeight) {
        this.height = mHeight;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public WeakReference<ImageLoader.ImageLoadListener> get_listener() {
        return _listener;
    }

    public void set_listener(WeakReference<ImageLoader.ImageLoadListener> _listener) {
        this._listener = _listener;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public boolean isLooseFit() {
        return looseFit;
    }

    public void setLooseFit(boolean looseFit) {
        this.looseFit = looseFit;
    }

    public boolean isExpandIfsmallImage() {
        return expandIfsmallImage;
    }

    public void setExpandIfsmallImage(boolean expandIfsmallImage) {
        this.expandIfsmallImage = expandIfsmallImage;
    }

    public int getDefaultid() {
        return defaultid;
    }

    public void setDefaultid(int id) {
        this.defaultid = id;
    }

    public boolean isFitToHeight() {
        return fitToHeight;
    }

    public void setFitToHeight(boolean fitToHeight) {
        this.fitToHeight = fitToHeight;
    }

    public String getInnerFolder() {
        return innerFolder;
    }

    public void setInnerFolder(String innerFolder) {
        this.innerFolder = innerFolder;
    }
}
