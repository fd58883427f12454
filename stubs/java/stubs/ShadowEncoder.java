/*
 * Stand-in for the hardware H.264 encoder, a device these machines lack: a Robolectric shadow of
 * MediaCodec built on Robolectric's own ShadowMediaCodec. Robolectric's codec has no input surface
 * and never ends a stream that a surface feeds; this one hands out an input Surface and, once the
 * end of the stream is signalled, queues an empty input buffer flagged end-of-stream, which comes
 * out as the end-of-stream output buffer. It encodes nothing. Registered in robolectric.properties.
 */
package stubs;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowEncoder extends ShadowMediaCodec {

    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    protected void signalEndOfInputStream() {
        native_queueInputBuffer(native_dequeueInputBuffer(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
