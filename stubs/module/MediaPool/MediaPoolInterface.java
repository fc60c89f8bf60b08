/*
 * Stand-in for the media pool's MediaPoolInterface, which is not served: the callback that hears
 * of media loaded later, and the size an image is wanted at.
 */
package module.MediaPool;

public interface MediaPoolInterface {

    interface MediaPoolCallbackInterface {
        void onMediaProgress(int progress);

        void onMedia(AbstractResource<?> resource);
    }

    class ImageResource {
        public final int width;
        public final int height;

        public ImageResource(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
