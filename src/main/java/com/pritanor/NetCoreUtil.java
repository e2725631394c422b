/*
 * Converts between JSON text or org.json objects and plain HashMap/ArrayList trees, and back. The
 * one-level methods copy only top-level entries and leave nested JSONObject and JSONArray values
 * as they are. The ALL methods recurse through getJSONObject2MapALL and
 * getJSONArray2ListObjectALL, and the reverse pair rebuilds JSONObject and JSONArray values. Typed
 * getters navigate a parsed tree and return null instead of throwing on absent or mistyped values.
 * The rest hashes with MD5 into lowercase hex, reads and writes strings through streams and files,
 * and closes streams without reporting errors.
 */
package com.pritanor;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetCoreUtil {

    /**
     * Gates only the warning logs in the typed getters. The return values do not depend on it.
     */
    static public boolean DEBUG = false;
    private static final String TAG = "NetCoreUtil";

    /**
     * 对Json字符串封装(第一层的)
     */
    public static Map<String, Object> getJsonString2Map(String strJson) {
        // Returns null on null input or invalid JSON. Nested objects and arrays stay as org.json
        // values, and JSON null arrives as JSONObject.NULL.
        Map<String, Object> mapKey = null;
        if (strJson == null) {
            return mapKey;
        }
        try {
            mapKey = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject(strJson);

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String nameKey = keys.next();
                Object valueKey = jsonObject.get(nameKey);
                mapKey.put(nameKey, valueKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JsonString2Map is Error! strJson = " + strJson);
            mapKey = null;
        }

        return mapKey;
    }

    /**
     * 获得ListMap 第一层对象为[{}]
     *
     * @return List<Map<String, Object>> 的对象
     */
    public static List<Map<String, Object>> getJsonString2ListMap(String strJson) {
        // Each non-object array element becomes an empty map, so list positions match array
        // indices. For example, [{"a":1},5] gives [{a=1},{}]. Invalid JSON returns null.
        List<Map<String, Object>> mapKey = null;
        if (strJson == null) {
            return mapKey;
        }
        try {
            mapKey = new ArrayList<Map<String, Object>>();
            JSONArray jsonArray = new JSONArray(strJson);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                Object obj = jsonArray.get(i);
                if (obj instanceof JSONObject) {
                    Map<String, Object> map = getJSONObject2Map((JSONObject) obj);
                    mapKey.add(map);
                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    mapKey.add(map);
                }
            }
        } catch (JSONException e) {
            mapKey = null;
            e.printStackTrace();
            Log.e(TAG, "JsonString2ListMap is Error! strJson = " + strJson);
        }
        return mapKey;
    }

    /**
     * JSONObject 第一层转为Map
     */
    public static Map<String, Object> getJSONObject2Map(JSONObject jsonObject) {
        // Copies one level only. It shares its loop with getJsonString2Map but takes an already
        // parsed object.
        Map<String, Object> mapKey = null;
        if (jsonObject == null) {
            return mapKey;
        }
        try {
            mapKey = new HashMap<String, Object>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String nameKey = keys.next();
                Object valueKey = jsonObject.get(nameKey);
                mapKey.put(nameKey, valueKey);
            }
        } catch (JSONException e) {
            mapKey = null;
            e.printStackTrace();
        }

        return mapKey;
    }

    /**
     * 获得JsonArray对象
     */
    public static List<Map<String, Object>> getJSONArray2ListMap(JSONArray jsonArray) {
        // Same element rule as getJsonString2ListMap, for an already parsed array. Any exception
        // returns null.
        if (jsonArray == null) {
            return null;
        }
        try {
            int len = jsonArray.length();
            List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < len; i++) {
                Object obj = jsonArray.get(i);
                if (obj instanceof JSONObject) {
                    Map<String, Object> map = getJSONObject2Map((JSONObject) obj);
                    listMap.add(map);
                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    listMap.add(map);
                }
            }
            return listMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 返回全部的create map 第一层对象为{}
     */
    public static Map<String, Object> getJsonString2MapALL(String strJson) {
        // Converts the whole tree. For example, {"a":{"b":[1,{"c":2}]}} becomes {a={b=[1,{c=2}]}}
        // built from HashMap and ArrayList.
        if (strJson == null) {
            return null;
        }
        try {
            Map<String, Object> mapKey = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject(strJson);

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String nameKey = keys.next();
                Object valueKey = jsonObject.get(nameKey);
                if (valueKey instanceof JSONObject) {
                    // A nested conversion that fails returns null, and that null is stored under
                    // the key while the outer map still succeeds.
                    Map<String, Object> mapValue = getJSONObject2MapALL((JSONObject) valueKey);
                    mapKey.put(nameKey, mapValue);
                } else if (valueKey instanceof JSONArray) {
                    List<Object> listValue = getJSONArray2ListObjectALL((JSONArray) valueKey);
                    mapKey.put(nameKey, listValue);
                } else {
                    mapKey.put(nameKey, valueKey);
                }
            }
            return mapKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 返回全部的create list<map> 第一层对象为[{}]
     *
     * @return List<Map<String, Object>> 的对象
     */
    public static List<Map<String, Object>> getJsonString2ListMapALL(String strJson) {
        // Converts objects fully but, unlike getJsonString2ListObjectALL, turns scalar and array
        // elements into empty maps.
        List<Map<String, Object>> mapKey = null;
        if (strJson == null) {
            return mapKey;
        }
        try {
            mapKey = new ArrayList<Map<String, Object>>();
            JSONArray jsonArray = new JSONArray(strJson);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                Object obj = jsonArray.get(i);
                if (obj instanceof JSONObject) {
                    Map<String, Object> map = getJSONObject2MapALL((JSONObject) obj);
                    mapKey.add(map);
                } else {
                    Map<String, Object> map = new HashMap<String, Object>();
                    mapKey.add(map);
                }
            }
        } catch (JSONException e) {
            mapKey = null;
            e.printStackTrace();
            Log.e(TAG, "JsonString2ListMapALL is Error! strJson = " + strJson);
        }
        return mapKey;
    }

    /**
     * 返回全部的create list<Object> 第一层对象为[]
     *
     * @return List<Object> 的对象
     */
    public static List<Object> getJsonString2ListObjectALL(String strJson) {
        // Keeps every element: objects become maps, arrays become lists, and scalars are added
        // unchanged.
        List<Object> mapKey = null;
        if (strJson == null) {
            return mapKey;
        }
        try {
            mapKey = new ArrayList<Object>();
            JSONArray jsonArray = new JSONArray(strJson);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                Object obj = jsonArray.get(i);
                if (obj instanceof JSONObject) {
                    Map<String, Object> map = getJSONObject2MapALL((JSONObject) obj);
                    mapKey.add(map);
                } else if (obj instanceof JSONArray) {
                    List<Object> list = getJSONArray2ListObjectALL((JSONArray) obj);
                    mapKey.add(list);
                } else {
                    mapKey.add(obj);
                }
            }
        } catch (JSONException e) {
            mapKey = null;
            e.printStackTrace();
            Log.e(TAG, "JsonString2ListObject is Error! strJson = " + strJson);
        }
        return mapKey;
    }

    /**
     * 获得全部的create object 第一层对象为{}
     */
    public static Map<String, Object> getJSONObject2MapALL(JSONObject jsonObject) {
        // Recursive core, mutually recursive with getJSONArray2ListObjectALL, so call depth grows
        // with the JSON nesting depth.
        if (jsonObject == null) {
            return null;
        }
        try {
            Map<String, Object> mapKey = new HashMap<String, Object>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String nameKey = keys.next();
                Object valueKey = jsonObject.get(nameKey);
                if (valueKey instanceof JSONObject) {
                    Map<String, Object> mapValue = getJSONObject2MapALL((JSONObject) valueKey);
                    mapKey.put(nameKey, mapValue);
                } else if (valueKey instanceof JSONArray) {
                    List<Object> listValue = getJSONArray2ListObjectALL((JSONArray) valueKey);
                    mapKey.put(nameKey, listValue);
                } else {
                    mapKey.put(nameKey, valueKey);
                }
            }
            return mapKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得全部的JsonArray
     */
    public static List<Object> getJSONArray2ListObjectALL(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        try {
            int len = jsonArray.length();
            List<Object> listMap = new ArrayList<Object>();
            for (int i = 0; i < len; i++) {
                // The per-element JSONException is rethrown unchecked, then caught by the outer
                // handler. Any bad element makes the whole call return null.
                try {
                    Object obj = jsonArray.get(i);
                    if (obj instanceof JSONObject) {
                        Map<String, Object> map = getJSONObject2MapALL((JSONObject) obj);
                        listMap.add(map);
                    } else if (obj instanceof JSONArray) {
                        List<Object> list = getJSONArray2ListObjectALL((JSONArray) obj);
                        listMap.add(list);
                    } else {
                        listMap.add(obj);
                    }
                } catch (JSONException e) {
                    throw new NetCoreException.NetCoreParseException(e);
                }

            }
            return listMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 封装成 JSONObject 对象
     *
     * @return JSONObject
     */
    public static JSONObject getMap2JSONObjectALL(Map<String, Object> data) {
        // Lists become JSONArray and maps become JSONObject, recursively. Other values are put as
        // they are, and since JSONObject.put with a null value removes the key, null entries are
        // omitted. Any failure returns null.
        if (data == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof List) {
                    jsonObject.put(entry.getKey(), getList2JSONArrayALL((List<?>) value));
                } else if (value instanceof Map) {
                    jsonObject.put(entry.getKey(), getMap2JSONObjectALL((Map<String, Object>) value));
                } else {
                    jsonObject.put(entry.getKey(), value);
                }

            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Mirror of getMap2JSONObjectALL for lists: nested maps and lists are converted, and other
     * elements are appended unchanged.
     */
    public static JSONArray getList2JSONArrayALL(List<?> list) {
        if (list == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (Object object : list) {
                if (object instanceof Map) {
                    jsonArray.put(getMap2JSONObjectALL((Map<String, Object>) object));
                } else if (object instanceof List) {
                    jsonArray.put(getList2JSONArrayALL((List<Object>) object));
                } else {
                    jsonArray.put(object);
                }
            }
            return jsonArray;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null map, an empty key, a missing key or a non-Map value. The cast itself
     * is unchecked.
     */
    public static Map<String, Object> getMapFromMapKey(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            if (DEBUG) {
                Log.w(TAG, "map or key should not be null");
            }
            return null;
        }
        if (!map.containsKey(key)) {
            if (DEBUG) {
                Log.w(TAG, "map does't contain key:" + key);
            }
            return null;
        }
        Object obj = map.get(key);
        if (obj instanceof Map) {
            return (Map<String, Object>) obj;
        } else {
            if (DEBUG) {
                Log.w(TAG, String.format("can't cast from %s to Map<String, Object>", obj.getClass()));
            }
            return null;
        }
    }

    /**
     * Same checks as getMapFromMapKey, but accepts only List values.
     */
    public static List<Object> getListFromMapKey(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            if (DEBUG) {
                Log.w(TAG, "map or key should not be null");
            }
            return null;
        }
        if (!map.containsKey(key)) {
            if (DEBUG) {
                Log.w(TAG, "map does't contain key:" + key);
            }
            return null;
        }
        Object obj = map.get(key);
        if (obj instanceof List) {
            return (List<Object>) obj;
        } else {
            if (DEBUG) {
                Log.w(TAG, String.format("can't cast from %s to List<Object>", obj.getClass()));
            }
            return null;
        }
    }

    public static List<Map<String, Object>> getListMapFromMapKey(Map<String, Object> map, String key) {
        if (map == null || TextUtils.isEmpty(key)) {
            if (DEBUG) {
                Log.w(TAG, "map or key should not be null");
            }
            return null;
        }
        if (!map.containsKey(key)) {
            if (DEBUG) {
                Log.w(TAG, "map does't contain key:" + key);
            }
            return null;
        }
        Object obj = map.get(key);
        // Because of erasure, the cast checks only that the value is a List, and a non-List is
        // caught here as null. A list with non-map elements passes and fails only when its
        // elements are used.
        try {
            return (List<Map<String, Object>>) obj;
        } catch (Exception e) {
            if (DEBUG) {
                Log.w(TAG, String.format("can't cast from %s to List<Map<String, Object>>", obj.getClass()));
            }
            return null;
        }
    }

    public static Map<String, Object> getMapFromListPostion(List<Object> list, int pos) {
        // An out-of-range position returns null instead of throwing. For example, with size 3,
        // positions 3 and -1 both give null.
        if (list == null || pos < 0 || pos >= list.size()) {
            if (DEBUG) {
                Log.w(TAG, "List<Object> should not be null");
            }
            return null;
        }
        Object obj = list.get(pos);
        if (obj instanceof Map) {
            return (Map<String, Object>) obj;
        } else {
            if (DEBUG) {
                Log.w(TAG, String.format("can't cast from %s to Map<String, Object>", obj.getClass()));
            }
            return null;
        }
    }

    public static Map<String, Object> getMapFromObject(Object obj) {
        if (obj == null) {
            if (DEBUG) {
                Log.w(TAG, "Object should not be null");
            }
            return null;
        }
        if (obj instanceof Map) {
            return (Map<String, Object>) obj;
        } else {
            if (DEBUG) {
                Log.w(TAG, String.format("can't cast from %s to Map<String, Object>", obj.getClass()));
            }
            return null;
        }
    }


    /**
     * Same bounds rule as getMapFromListPostion, but accepts only List elements.
     */
    public static List<Object> getListFromListPosition(List<Object> list, int pos) {
        if (list == null || pos < 0 || pos >= list.size()) {
            if (DEBUG) {
                Log.w(TAG, "list or position error");
            }
            return null;
        }
        Object obj = list.get(pos);
        if (obj instanceof List) {
            return (List<Object>) obj;
        } else {
            if (DEBUG) {
                Log.w(TAG, String.format("can't cast from %s to List<Object>", obj.getClass()));
            }
            return null;
        }
    }

    /**
     * Accepts a value of any type through toString. For example, Integer 5 gives "5", and
     * JSONObject.NULL gives the text "null".
     */
    public static String getStringFromMapKey(Map<String, Object> map, String key) {
        if (map == null || !map.containsKey(key)) {
            return null;
        }
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * 获取md5
     *
     * @param is 数据流
     */
    public static String getMD5(InputStream is) throws Exception {
        // Reads in 1024-byte chunks until read returns 0 or -1. The stream is closed even when
        // reading throws.
        byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int numRead = 0;
        try {
            while ((numRead = is.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }
        } finally {
            closeQuitly(is);
        }
        return toHex(digest.digest());
    }

    public static String getMD5(String str) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // Hashes the bytes of the string in the platform default charset.
        md.update(str.getBytes());
        return toHex(md.digest());
    }

    private static char[] digits = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Writes the high nibble and then the low nibble of each byte, in lowercase. The masks remove
     * sign extension: byte 0xAB (-85) gives 10 then 11, "ab". A 16-byte MD5 digest gives 32
     * characters.
     */
    private static String toHex(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            r.append(digits[(data[i] & 0xF0) >>> 4]);
            r.append(digits[(data[i] & 0xF)]);
        }
        return r.toString();
    }


    /**
     * 文件内容转为字符串
     * @param filepath 文件路径
     */
    public static String readFileToString(String filepath) throws IOException {
        // The stream opened here is closed by readStreamToString.
        return readStreamToString(new FileInputStream(filepath));
    }

    /**
     * 字符流转为字符串
     * @param in 字符输入流
     */
    public static String readStreamToString(InputStream in) throws IOException {
        // Collects all bytes and then decodes them once in the default charset. The stream is
        // closed in every case.
        byte[] buffer = new byte[8192];
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int count = 0;
            while ((count = in.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            return new String(bos.toByteArray());
        } finally {
            closeQuitly(in);
        }
    }

    /**
     * 把字符串写到输出文件流
     * @param content 内容
     * @param filepath 文件名
     */
    public static void writeStringToFile(String content, String filepath) throws IOException {
        // Creates missing parent directories, then replaces any existing file and writes the
        // string's default-charset bytes. The stream is closed even when writing fails.
        File file = new File(filepath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        file.delete();
        file.createNewFile();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes());
        } finally {
            closeQuitly(out);
        }
    }

    /**
     * A null argument is a no-op, and any exception thrown by close is discarded.
     */
    public static void closeQuitly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignore) {

        }
    }

}
