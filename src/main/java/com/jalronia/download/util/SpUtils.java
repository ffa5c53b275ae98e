/*
 * Static front end for one SharedPreferences file in private mode. get and put choose the typed
 * accessor from the simple class name of the value, or of the default value. Any other type is
 * stored as a Gson JSON string. init must run before get or put, because p is only set in the
 * constructor.
 */
package com.jalronia.download.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SpUtils {
    /**
     * Shared by all static methods; only the constructor assigns it.
     */
    private static SharedPreferences p;
    private static SpUtils instance;

    private SpUtils(Context context, String name) {
        p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void init(Context context, String name) {
        // The first call fixes the file name; later calls with a different name have no effect.
        if (instance == null) instance = new SpUtils(context, name);
    }

    /**
     * 获取SharedPreferences
     *
     * @param key          键值
     * @param defaultValue 默认值(同时通过此值判断要获取的数据类型)
     * @return defaultValue
     */
    public static Object get(String key, Object defaultValue) {
        // defaultValue must not be null, and its class picks the type: get(k, 0) reads an int and
        // get(k, 0L) reads a long. If the stored value has a different type, the getter throws
        // ClassCastException, which the catch below turns into null.
        String defaultType = defaultValue.getClass().getSimpleName();
        try {
            switch (defaultType) {
                case "Boolean": //判断布尔型
                    defaultValue = p.getBoolean(key, (Boolean) defaultValue);
                    break;
                case "Long": //判断长精度数值型
                    defaultValue = p.getLong(key, (Long) defaultValue);
                    break;
                case "Float": //判断单精度数值型
                    defaultValue = p.getFloat(key, (Float) defaultValue);
                    break;
                case "String": //判断字符型
                    defaultValue = p.getString(key, (String) defaultValue);
                    break;
                case "Integer": //判断整型
                    defaultValue = p.getInt(key, (Integer) defaultValue);
                    break;
                // Reads the JSON string and parses it into the default's class. A missing or empty
                // entry keeps the default object.
                default: //若非基本数据类型，则通过json转换读取
                    Gson gson = new Gson();
                    String objString = p.getString(key, "");//获取json
                    if (!objString.equals("")) {
                        if (objString.length() > 0) //判断当json长度大于零时才能解析，否则Gson库会报错
                            defaultValue = gson.fromJson(objString, defaultValue.getClass());
                    }

            }
        } catch (Exception e) {
            // On failure the result is null, not the default, so callers that cast the result must
            // expect null.
            defaultValue = null;
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 存储SharedPreferences
     *
     * @param key   键值
     * @param value 数值
     * @return 是否存储成功
     */
    public static boolean put(String key, Object value) {
        SharedPreferences.Editor editor = p.edit();
        boolean result = false;
        // value must not be null. The type matching mirrors get, so a value reads back only with a
        // default of the same class.
        String defaultType = value.getClass().getSimpleName();
        try {
            switch (defaultType) {
                case "Boolean":
                    editor.putBoolean(key, (Boolean) value);
                    break;
                case "Long":
                    editor.putLong(key, (Long) value);
                    break;
                case "Float":
                    editor.putFloat(key, (Float) value);
                    break;
                case "String":
                    editor.putString(key, (String) value);
                    break;
                case "Integer":
                    editor.putInt(key, (Integer) value);
                    break;
                default: //若非基本数据类型，则通过json转换存储
                    Gson gson = new Gson();
                    editor.putString(key, gson.toJson(value));
            }
            // true only means the value was staged in the editor.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes to disk in the background, so a later read in the same process sees the
        // value even before the write finishes.
        editor.apply();
        return result;
    }
}
