/*
 * Collects string key/value pairs through chained addParam calls for RequestTask to send as form
 * fields or query parameters; a repeated key keeps only its last value.
 */
package com.privodex.quintadolagoapp.Handlers;

import java.util.HashMap;

public class ParamObject {

    private HashMap<String, String> params = null;

    public ParamObject() {
        params = new HashMap<>();
    }

    public ParamObject addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
