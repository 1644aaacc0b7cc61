/*
 * Wraps one id in a JSON request with br 320000 and returns pam.get_params output, or null on
 * exception.
 */
package com.solnorix.music;

public class h {

    public String h(String id) {
        String params = null;
        try {
            params = pam.get_params("{\"ids\":\"[" + id + "]\",\"br\":320000}");
        } catch (Exception e) {
        }
        return params;
    }
}
