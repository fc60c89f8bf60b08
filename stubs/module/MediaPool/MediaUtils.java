/*
 * Stand-in for the media pool's MediaUtils, which is not served: builds media addresses.
 */
package module.MediaPool;

public class MediaUtils {

    /** Base address of the media server, a setting that the host points at its server. */
    public static String mediaServerUrl = "http://localhost/media/";

    /** The media server's address for a media name, or null for a null or empty name. */
    public static String getMediaServerUrl(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        return mediaServerUrl + name;
    }
}
