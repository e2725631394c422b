/*
 * Static helpers used around the HTTP calls. validUrl accepts only http or https URLs, and
 * convertGetParam relies on it before appending a query string. The converters turn response bytes
 * into UTF-8 text and turn maps or lists into org.json values. No method keeps state between
 * calls. For bad input, most of them return false, null, an empty array or the unchanged URL
 * instead of throwing.
 */
package com.pritanor.http;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能： url校验、get请求参数拼接及数据转换
 */
public class HttpUtil {

    //校验url的有效性
    public static boolean validUrl(String url){

        if (url != null && !"".equals(url.trim()) && (url.startsWith("http://") || url.startsWith("https://"))
                && url.length() > 8) // 除协议头外至少还要有内容，长度必须大于8
            return true;

        return false;
    }


    //将get请求参数添加到url后，返回
    public static String convertGetParam(String url, Map<String, Object> params){
        if (!validUrl(url))
            return null;

        //没有参数时直接返回原始url
        if(params == null || params.isEmpty())
            return  url;

        //url:http://url  params:{'id':1212}
        //url:http://url?id=1212

        boolean isFirst = true;
        boolean isLast = false;
        int firstIndex = url.indexOf("?");
        int lastIndex = url.lastIndexOf("=");
        if(firstIndex > 0 && lastIndex < url.length()){//原始url有请求参数
            isLast = false;
        }else{//原始url没有请求参数
            isLast = true;
        }
        //获取所有的key
        Set<String> keys = params.keySet();
        if(keys == null || keys.isEmpty())
            return url;

        //遍历key
        Iterator<String> iterator = keys.iterator();
        if(iterator == null || !iterator.hasNext())
            return url;

        //拼接请求参数
        StringBuilder paramSb = new StringBuilder();
        while(iterator.hasNext()){
            String key = iterator.next();
            // Blank keys are skipped. If every key is blank, nothing is appended and the URL comes
            // back unchanged.
            if(key == null || "".equals(key.trim()))
                continue;

            //第一组键值对：原始url没有参数时拼接 ？，否则拼接 &
            if(isFirst){
                if(isLast){
                    paramSb.append("?");
                }else{
                    paramSb.append("&");
                }
                isFirst = false;
            }else{
                paramSb.append("&");
            }
            String val = String.valueOf(params.get(key));
            paramSb.append(key).append("=").append(val);
        }

        if(paramSb.length() > 0){
            url += paramSb.toString();
        }

        return url;
    }

    //将byte[]的内容转换成String  byte   string
    public static String convertByteToString(byte[] bytes){

        String value = null;
        // Any exception is swallowed and the method returns null, including the one thrown for a
        // null array.
        try {
            value = new String(bytes,"UTF-8");
        }catch (Exception ex){
        }

        return value;
    }


    //convert map to jsonobj
    public static JSONObject convertMapToJsonObj(Map<String,Object> map){
        // A null or empty map gives null rather than an empty object. An entry whose put throws
        // JSONException is printed and left out, and the other entries are still copied.
        if(map == null || map.isEmpty())
            return null;

        JSONObject jsonObject = new JSONObject();
        //遍历map
        Iterator<Map.Entry<String, Object>> each = map.entrySet().iterator();
        while (each.hasNext()) {
            Map.Entry<String, Object> entry = each.next();
            String key = entry.getKey();
            Object val = entry.getValue();
            try {
                jsonObject.put(key, val);
            }catch (JSONException ex){
                ex.printStackTrace();
            }
        }

        return jsonObject;
    }


    //convert map to string
    public static String convertMapToString(Map<String,List<String>> map){
        if(map == null || map.isEmpty())
            return null;

        JSONObject jsonObject = new JSONObject();
        //遍历map
        Iterator<Map.Entry<String, List<String>>> each = map.entrySet().iterator();
        while (each.hasNext()) {
            Map.Entry<String, List<String>> entry = each.next();
            String key = entry.getKey();
            // Each list becomes JSON array text stored as a plain string, so {k:[a,b]} yields
            // {"k":"[\"a\",\"b\"]"}, not a nested array.
            JSONArray val = convertListToJsonArray(entry.getValue());
            String strVal = val.toString();
            try {
                jsonObject.put(key, strVal);
            }catch (JSONException ex){
                ex.printStackTrace();
            }
        }

        return jsonObject.toString();
    }


    //convert list to json array
    public static JSONArray convertListToJsonArray(List<String> list){
        // The result is never null, and it is empty for a null or empty list. This lets
        // convertMapToString call toString on it without a check.
        JSONArray jsonArray = new JSONArray();
        if(list == null || list.isEmpty())
            return jsonArray;

        for(String item : list){
            jsonArray.put(item);
        }

        return jsonArray;
    }
}
