package com.solnorix.music;

public class pam {

    public static String get_params(String json) {
        return null;
    }
}
