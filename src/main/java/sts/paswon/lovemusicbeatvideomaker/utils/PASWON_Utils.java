package sts.paswon.lovemusicbeatvideomaker.utils;

/**
 * Statics shared by screens and services; each holds whatever was set last.
 */
public class PASWON_Utils {

    // file path of the photo picked on the main screen
    public static String path;

    // app folder that holds the song folder (ends with "/")
    public static String full_folder_path;

    // song merged into the saved video
    public static String songpath;

    // last video written by the save services
    public static String video_url;

    public static String opath;

    // video length chosen in the save dialog: 10, 20 or 30
    public static int video_length;

    /**
     * These only request collection; the runtime decides whether it happens.
     */
    public static void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
}
