/*
 * Stand-in for the core library's A8DataDic, which is not served: only the video base address.
 */
package me.actv8.core.util;

public class A8DataDic {

    /** Base address of the video server, a setting that the host points at its server. */
    public static String videoUrl = "http://localhost/video/";
}
