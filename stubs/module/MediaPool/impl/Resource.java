/*
 * Stand-in for the media pool's Resource, which is not served: a loaded image.
 */
package module.MediaPool.impl;

import android.graphics.Bitmap;

import module.MediaPool.AbstractResource;

public class Resource extends AbstractResource<Bitmap> {

    private final Bitmap bitmap;

    public Resource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getResource() {
        return bitmap;
    }
}
