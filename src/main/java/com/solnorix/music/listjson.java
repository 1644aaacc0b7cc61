package com.solnorix.music;

import java.util.List;
import java.util.Map;

public class listjson {

    public List<Map<String, Object>> reslist(String source, String text) {
        return null;
    }
}
