package com.solnorix.music;

import java.util.ArrayList;

public class musicurl {

    public String resurl(String site, String id, String quality) {
        return null;
    }

    public ArrayList<String> mvurls(String site, String id) {
        return null;
    }
}
