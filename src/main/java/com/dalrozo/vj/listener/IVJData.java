package com.dalrozo.vj.listener;

import org.json.JSONObject;

/**
 * Result of loadData and shared: succee with the answer, or fault with a code and a message.
 */
public interface IVJData {
    void succee(JSONObject json);

    void fault(String code, String msg);
}
