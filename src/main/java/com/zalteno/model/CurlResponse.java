/*
 * Holds a parsed service reply as status, code and message strings plus a map of named data
 * values.
 */
package com.zalteno.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CurlResponse {
    private String status = "";
    private String code = "";
    private String message = "";
    /**
     * LinkedHashMap keeps keys in insertion order; setData replaces the whole map, and getData
     * returns the live map, so callers edit it in place.
     */
    private Map<String, Object> data = new LinkedHashMap<String, Object>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
