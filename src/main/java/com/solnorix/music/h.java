package com.solnorix.music;

public class h {

    public String h(String id) {
        String params = null;
        try {
            StringBuffer data = new StringBuffer();
            data.append(new StringBuffer()
                                .append("{\"ids\":\"[").append(id).toString())
                                .append("]\",\"br\":320000}").toString();
            params = pam.get_params(data.toString());
        } catch (Exception e) {
        }
        return params;
    }
}
