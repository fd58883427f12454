/*
 * Records OpenGL output to an MP4 file by rendering into the input surface of a hardware H.264
 * encoder and copying the encoded output into a MediaMuxer. prepare sets up the encoder, an EGL
 * surface bound to it that shares the caller's EGL context, and a new numbered file under
 * Pictures/MONOTONO. For each frame, drainPending makes the encoder surface current and collects
 * finished output, and sendFrame stamps, submits and unbinds the frame. release ends the stream,
 * drains what remains, tears everything down and asks the media scanner to index the new file.
 */
package video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class VideoRecorder {
    /**
     * Static so that release can broadcast the scan request; each new instance overwrites it.
     */
    static Context appContext;
    private static final File storageRoot = Environment.getExternalStorageDirectory();
    private MediaMuxer muxer;
    private MediaCodec encoder;
    /**
     * Directory that holds the recordings.
     */
    File outputDir;
    /**
     * The recording's file, which release passes to the media scanner.
     */
    File outputFile;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Track index returned by addTrack once the encoder reports its format; -1 until then.
     */
    private int videoTrack;
    /**
     * Becomes true when the first output format arrives; samples may only be written after that.
     */
    private boolean muxerStarted;
    private EglCore eglCore;
    private int width = -1;
    private int height = -1;
    private int bitRate = -1;

    public VideoRecorder(Context con) {
        appContext = con;
    }

    /**
     * Moves every encoded buffer the encoder has ready into the muxer. Without endOfStream, it
     * returns once no output arrives within the timeout, so a per-frame call never blocks for
     * long. With endOfStream, it first signals end of input and then keeps polling until a buffer
     * carries the end-of-stream flag.
     */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            this.encoder.signalEndOfInputStream();
        }

        while (true) {
            // The output buffer array is fetched here and fetched again whenever the inner loop
            // breaks on INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] encoderOutputBuffers = this.encoder.getOutputBuffers();
            while (true) {
                // The timeout is in microseconds, so 10000 means 10 ms.
                int encoderStatus = this.encoder.dequeueOutputBuffer(this.bufferInfo, 10000);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (endOfStream) {
                        continue;
                    }
                    return;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (this.muxerStarted) {
                        throw new RuntimeException("format changed twice");
                    }
                    MediaFormat newFormat = this.encoder.getOutputFormat();
                    this.videoTrack = this.muxer.addTrack(newFormat);
                    this.muxer.start();
                    this.muxerStarted = true;
                    continue;
                } else if (encoderStatus < 0) {
                    continue;
                } else {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                    }

                    // Codec config buffers are not written as samples; zeroing the size skips the
                    // write below but still releases the buffer.
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        this.bufferInfo.size = 0;
                    }

                    if (this.bufferInfo.size != 0) {

                        if (!this.muxerStarted) {
                            throw new RuntimeException("muxer hasn't started");
                        }

                        // Limits the buffer to the valid bytes given by offset and size before
                        // handing it to the muxer.
                        encodedData.position(this.bufferInfo.offset);
                        encodedData.limit(this.bufferInfo.offset + this.bufferInfo.size);
                        this.muxer.writeSampleData(this.videoTrack, encodedData, this.bufferInfo);
                    }

                    // Returns the buffer to the encoder for reuse, whether or not anything was
                    // written from it.
                    this.encoder.releaseOutputBuffer(encoderStatus, false);
                    if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Makes the encoder's EGL surface and context current on the calling thread, then collects
     * pending output without ending the stream.
     */
    public final void drainPending() {
        EglCore core = this.eglCore;
        EGL14.eglMakeCurrent(core.display, core.eglSurface, core.eglSurface, core.eglContext);
        EglCore.checkEglError("eglMakeCurrent");
        this.drainEncoder(false);
    }

    /**
     * Stamps the frame with a time derived from its number at 20 frames per second: frame 3 gets 3
     * * 1,000,000,000 / 20 = 150,000,000 ns, or 0.15 s. The multiplication runs in long
     * arithmetic, so large frame numbers do not overflow int.
     */
    public final void sendFrame(int currentBufferID) {
        EglCore core = this.eglCore;
        long presentationTimeNs = currentBufferID * 1000000000L / 20;
        EGLExt.eglPresentationTimeANDROID(core.display, core.eglSurface, presentationTimeNs);
        EglCore.checkEglError("eglPresentationTimeANDROID");
        // glFinish makes sure all drawing is complete before the swap submits the surface's
        // contents to the encoder.
        GLES20.glFinish();
        EGL14.eglSwapBuffers(core.display, core.eglSurface);
        EglCore.checkEglError("eglSwapBuffers");
        GLES20.glFinish();
        // Unbinds every surface and context from this thread, so drainPending has to bind the
        // encoder surface again before the next frame.
        EGL14.eglMakeCurrent(this.eglCore.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EglCore.checkEglError("eglMakeCurrent");
    }

    /**
     * Configures the encoder, wraps its input surface in a new EGL setup that shares eglContext,
     * starts the encoder and opens a muxer on a fresh file. The encoder must be configured before
     * createInputSurface, and the surface must exist before start, which fixes the order of those
     * three calls.
     */
    public final void prepare(EGLContext eglContext) {
        // Fixes the output at 1024 by 1024 pixels, 2,000,000 bits per second and 20 frames per
        // second; a key frame is requested every 10 seconds, which is every 200 frames.
        this.width = 1024;
        this.height = 1024;
        this.bitRate = 2000000;
        this.bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", this.width, this.height);

        format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        format.setInteger("bitrate", this.bitRate);
        format.setInteger("frame-rate", 20);
        format.setInteger("i-frame-interval", 10);

        try {
            this.encoder = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e) {
            throw new RuntimeException("MediaCodec creation failed", e);
        }

        this.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.eglCore = new EglCore(this.encoder.createInputSurface(), eglContext);
        this.encoder.start();

        /* Output Filepath ---------------------------------------------------------------*/
        File videoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Output goes to a MONOTONO folder inside the public Pictures directory, which is created
        // with any missing parents when absent.
        String pathNew = videoDirectory.getPath();
        pathNew = new File(pathNew, "MONOTONO").getPath();

        this.outputDir = new File(pathNew);

        if (!this.outputDir.exists()) {
            this.outputDir.mkdirs();
        }
        // Counts up from 1 to the first four-digit number without an existing file. For example,
        // with MonoVideo_0001.mp4 and MonoVideo_0002.mp4 present, the loop stops at
        // MonoVideo_0003.mp4.
        int videoCount = 1;
        File variableOutputFile = new File(this.outputDir.getPath() + File.separator + "MonoVideo_" + String.format("%04d", videoCount) + ".mp4");

        while (variableOutputFile.exists()) {
            videoCount++;
            variableOutputFile = new File(this.outputDir.getPath() + File.separator + "MonoVideo_" + String.format("%04d", videoCount) + ".mp4");
        }

        this.outputFile = variableOutputFile;

        try {
            // The muxer is created but not started here; drainEncoder starts it when the encoder
            // reports its output format.
            this.muxer = new MediaMuxer(variableOutputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }

        // Reset so that the next format change is accepted as the first one.
        this.videoTrack = -1;
        this.muxerStarted = false;
    }

    /**
     * Must run after prepare while the encoder is still live, because it first signals end of
     * stream and drains the remaining output. Teardown then covers the encoder, then the EGL
     * objects and input surface, then the muxer, and stopping the muxer finalizes the MP4 file.
     */
    public final void release() {
        this.drainEncoder(true);
        if (this.encoder != null) {
            this.encoder.stop();
            this.encoder.release();
            this.encoder = null;
        }

        if (this.eglCore != null) {
            EglCore core = this.eglCore;
            // The EGL calls are skipped when there is no display, but the input surface is still
            // released and all fields are cleared, so the core cannot be reused.
            if (core.display != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglMakeCurrent(core.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(core.display, core.eglSurface);
                EGL14.eglDestroyContext(core.display, core.eglContext);
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(core.display);
            }
            core.inputSurface.release();
            core.display = EGL14.EGL_NO_DISPLAY;
            core.eglContext = EGL14.EGL_NO_CONTEXT;
            core.eglSurface = EGL14.EGL_NO_SURFACE;
            core.inputSurface = null;
            this.eglCore = null;
        }

        if (this.muxer != null) {
            this.muxer.stop();
            this.muxer.release();
            this.muxer = null;
        }

        // Asks the media scanner to index the new file so the media store picks it up.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(this.outputFile);
        mediaScanIntent.setData(contentUri);
        appContext.sendBroadcast(mediaScanIntent);
    }

}
