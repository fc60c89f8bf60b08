/*
 * Replaces SurfaceView under Robolectric so that drawing on a surface can run and be checked. Each
 * view gets its own HostHolder, which getHolder returns. Every lockCanvas starts a fresh bitmap
 * for the canvas to draw on, and frame() hands tests the latest one. Tests call create() to fire
 * the surfaceCreated callbacks, best after layout so the frame has the view's size.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's surface, which Robolectric does not give: the frame is the view's size and the
 * canvas draws on a bitmap of that size, kept as the last frame. create() runs the holder's
 * surfaceCreated callbacks.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;
    private final HostHolder holder = new HostHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private static HostHolder holder(SurfaceView view) {
        return ((ShadowHostSurfaceView) Shadow.extract(view)).holder;
    }

    public static Bitmap frame(SurfaceView view) {
        return holder(view).frame;
    }

    public static void create(SurfaceView view) {
        HostHolder holder = holder(view);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    class HostHolder extends FakeSurfaceHolder {
        /**
         * Volatile so that a frame drawn on another thread is seen by the test thread reading
         * frame().
         */
        volatile Bitmap frame;

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Before layout the width or height is 0, which createBitmap rejects, so each side is
            // at least 1. The dirty rectangle is ignored, and every lock replaces the whole frame.
            frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            return new Canvas(frame);
        }
    }
}
