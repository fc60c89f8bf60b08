/*
 * Stand-in for the media pool's AbstractResource, which is not served: a loaded media item.
 */
package module.MediaPool;

public abstract class AbstractResource<T> {

    /** The loaded media, or null when it could not be loaded. */
    public abstract T getResource();
}
