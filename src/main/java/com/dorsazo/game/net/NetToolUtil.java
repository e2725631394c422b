/*
 * Reads values out of server JSON arrays, printing and swallowing JSONException instead of
 * throwing.
 */
package com.dorsazo.game.net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetToolUtil {
    /**
     * 从 jsonArray 数组的第一个对象中获取 idKey 对应的 ID
     *
     * @param idKey    ID键
     * @return 对应的 ID，失败时返回 -1
     */
    public static int getId(JSONArray jsonArray, String idKey) {
        // A null array returns -1 at once. An empty or null key is only logged, and the lookup
        // still runs.
        if(null==jsonArray)
        {
            System.out.println("getId : jsonArray \u53c2\u6570\u4e3a\u7a7a\u3002");
            return -1;
        }
        if (null == idKey || idKey.isEmpty()) {
            System.out.println("getId : idKey \u53c2\u6570\u4e3a\u7a7a\u3002");
        }
        try {
             // An empty array, a missing key or a value not convertible to int throws
             // JSONException, which is caught, so the method returns -1. A stored value of -1
             // looks the same as a failure.
             JSONObject jsonObject  = (JSONObject) jsonArray.get(0);
             if (null!=jsonObject)
             {
                 System.out.println("idKey : "+jsonObject.getInt(idKey));
                 return jsonObject.getInt(idKey);
             }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }



    /**
     * 将 （JsonArray 数组）中各对象的 name 转换成 String 列表，跳过 "Default"，末尾追加 "自定义"
     */
    public static ArrayList<String> getStringArray(JSONArray jsonArray) {
        // A null array returns an empty list without the appended label. An empty array returns a
        // list holding only that label.
        if (null == jsonArray) {
            return new ArrayList<String>();
        }
        int length = jsonArray.length();
        ArrayList<String> arr = new ArrayList<String>();

        for (int i = 0; i < length; i++) {
            try {
                // An item without a "name" is skipped by the catch, and the loop continues.
                JSONObject item = (JSONObject) jsonArray.get(i);
                if (null != item) {
                    String name = item.getString("name");
                    if (!name.equals("Default"))
                        arr.add(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        arr.add("\u81ea\u5b9a\u4e49");
        return arr;
    }

}
