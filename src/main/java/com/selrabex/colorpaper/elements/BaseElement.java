/*
 * Abstract serializable base for data elements that fill their fields from a JSON object through
 * parseJson.
 */
package com.selrabex.colorpaper.elements;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseElement implements Serializable {

    public abstract void parseJson(JSONObject json) throws Exception;
}
