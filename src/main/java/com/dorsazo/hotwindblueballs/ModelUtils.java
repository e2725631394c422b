/*
 * Reports whether the given string starts with one of several fixed model prefixes; a null string
 * throws NullPointerException.
 */
package com.dorsazo.hotwindblueballs;

public class ModelUtils {
    public ModelUtils() {
    }

    public static boolean isModel(String url) {
        return url.startsWith("V365S") || url.startsWith("V365S") || url.startsWith("V350S") || url.startsWith("V345S") || url.startsWith("V132");
    }
}
