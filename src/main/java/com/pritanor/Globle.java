/*
 * Holds shared static values: a log tag, a package name and a Context.
 */
package com.pritanor;

import android.content.Context;

public class Globle {
    public static final String TAG = "netcore";
    public static String PkgName = "";
    public static Context context;
}
