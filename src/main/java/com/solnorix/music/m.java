package com.solnorix.music;

// completes the header names that x builds
public class m {
    static String g = "ookie";
    static String f = "ser-Agent";
}
