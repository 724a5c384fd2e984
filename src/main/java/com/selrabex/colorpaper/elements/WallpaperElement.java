/*
 * Serializable element that holds only a wallpaper path. Its parseJson reads nothing, so the path
 * comes solely from the constructor.
 */
package com.selrabex.colorpaper.elements;

import org.json.JSONObject;

public class WallpaperElement extends BaseElement {

    public String path ;

    public WallpaperElement(String path) {
        this.path = path;
    }

    @Override
    public void parseJson(JSONObject json) throws Exception {

    }
}
