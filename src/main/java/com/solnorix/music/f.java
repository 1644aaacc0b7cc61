/*
 * Puts songId into a JSON ids array with br 999000 and returns pam.get_params of that, or null on
 * any exception.
 */
package com.solnorix.music;

public class f {
	  
    public String f(String songId){
        String params = null;
        try {
            String songData = "{\"ids\":\"[" + songId + "]\",\"br\":999000}";
            params = pam.get_params(songData);
        } catch (Exception e) {
        }
        return params;
    }
}
