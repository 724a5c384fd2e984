/*
 * Stores string settings in a private SharedPreferences file through one shared instance. Writes
 * take two steps: addParam buffers key/value pairs in memory, and save writes the whole buffer at
 * once. getValue reads only saved values, never pending params.
 */
package com.selrabex.colorpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBaseManager {
    private SharedPreferences appPreference;
    private HashMap<String, String> paramHash=new HashMap<String, String>();
    private static final String APP_SHARE_NAME = "Super_Wallpapaer";
    private SharedPreferences.Editor editor;
    private DBaseManager(Context context) {
        appPreference=context.getSharedPreferences(APP_SHARE_NAME, Context.MODE_PRIVATE);
    }
    private static DBaseManager instance;
    /**
     * The context passed on the first call is the one kept; contexts passed later are ignored.
     */
    public static DBaseManager getInstance(Context context){
        if (instance==null) {
            instance=new DBaseManager(context);
        }
        return instance;
    }
    public void addParam(String key,String value){
        // Repeating a key before save overwrites the buffered value.
        paramHash.put(key, value);
    }
    public void save() {
        SharedPreferences.Editor editor = appPreference.edit();
        Iterator<Map.Entry<String, String>> iterator = paramHash.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            editor.putString(key, value);
            System.out.println("put="+key+","+value);
        }
        // commit writes synchronously on the calling thread. The buffer is cleared only on
        // success, so after a failed commit the next save writes the same params again.
        if (editor.commit()) {
            System.out.println(" editor.commit()  true ");
            paramHash.clear();
        }else {
            System.out.println(" editor.commit()  false ");
        }
    }
    public String getValue(String key, String defaultValue) {
        return appPreference.getString(key, defaultValue);
    }
    public String getValue(String key) {
        // Missing keys read as an empty string.
        return appPreference.getString(key, "");
    }
}
