/*
 * Holds only a log tag string equal to the class name.
 */
package com.ralvator.config;

public class AlbumNotifyHelper {
    public static final String TAG = "AlbumNotifyHelper";
}
