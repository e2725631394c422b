package com.pritanor.http;

import java.util.List;
import java.util.Map;

/**
 * 功能：http返回对象
 */

public class MResponse {

    /**
     * Stays 0 when an upload fails before the status is stored.
     */
    public int status;                  //http request response status code    eg:200
    public String strResponse;           //http request response             eg:{"id":"1212","data":{"state":"ok","code":0}}
    public Map<String,List<String>> responseHeader; //http request response header
}
