/*
 * Builds a 1024-entry float table from a seven-point control curve and keeps a GL texture handle
 * for it. setContrast clamps the contrast to 0..1, moves the points at x=0.25 and x=0.75 to
 * -contrast and +contrast, and runs a cubic through four neighbouring points for each entry. It
 * then sets dirty.
 */
package app.contrast;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ContrastCurve {
    
    public float contrast;
    public float lastContrast;
    float[] curveX;
    float[] curveY;
    public float lut[];
    public byte lutBytes[];
    public ByteBuffer lutBuffer;
    public int[] textureIds;
    
    public ContrastCurve() {
        dirty = true;
        textureIds = new int[1];
        curveX = new float[7];
        curveY = new float[7];
        lut = new float[1024];
        lutBytes = new byte[1024];
        lutBuffer = ByteBuffer.allocateDirect(1024);
        lutBuffer.order(ByteOrder.nativeOrder());
        ((Buffer) lutBuffer).position(0);
        contrast = 0f;
        lastContrast = -99999f;
        
        // The points at x=0 and x=1 appear twice, so every searched segment has a point on each
        // side for the four-point cubic.
        curveX[0] = 0f;
        curveY[0] = 0f;
        curveX[1] = 0f;
        curveY[1] = 0f;
        curveX[2] = 0.25f;
        curveY[2] = 0f;
        curveX[3] = 0.5f;
        curveY[3] = 0f;
        curveX[4] = 0.75f;
        curveY[4] = 0f;
        curveX[5] = 1f;
        curveY[5] = 0f;
        curveX[6] = 1f;
        curveY[6] = 0f;
        for (int i = 0; i < 1024; i++) {
            lut[i] = 0f;
        }
        dirty = true;
    }

    public final void bindTexture() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
    }
    
    public final void setContrast(float contrast) {
        this.contrast = contrast;
        // For example, 1.5 becomes 1, so the points at 0.25 and 0.75 become -1 and 1.
        if (this.contrast > 1.0f) {
            this.contrast = 1.0f;
        } else if (this.contrast < 0.0f) {
            this.contrast = 0.0f;
        }
        curveY[2] = -this.contrast;
        curveY[4] = this.contrast;
        for (int i = 0; i < 1024; i++) {
            // 0.0009765625 is 1/1024, so x runs from 0 to 1023/1024.
            float x = (float)i * 0.0009765625f;
            int k = 0;
            int afterNext = 0;
            int prev;
            // The search starts at segment 1, because index 0 is only ever the left neighbour.
            int j = 1;
            // find the curve segment [curveX[j], curveX[j + 1]] containing x
            do {
                if (j > 4) {
                    j = 0;
                    prev = 0;
                    break;
                }
                if (x >= curveX[j] && x <= curveX[j + 1]) {
                    prev = j - 1;
                    k = j + 1;
                    afterNext = j + 2;
                    break;
                }
                j++;
            } while (true);
            // For i=512, x=0.5 first matches j=2 (0.25..0.5) because both ends are inclusive, so
            // t=1.0 and the entry equals curveY[3].
            float t = (x - curveX[j]) / (curveX[k] - curveX[j]);
            if (t > 1.0f)
            {
                t = 1.0f;
            }
            // cubic interpolation through the four neighbouring control points
            double p0 = curveY[prev];
            double p1 = curveY[j];
            double p2 = curveY[k];
            double p3 = curveY[afterNext];
            double tt = t;
            double tt2 = tt * tt;
            // With these coefficients the curve gives p1 at t=0 and p2 at t=1.
            double a0 = p3 - p2 - (p0 - p1);
            lut[i] = (float)(a0 * tt * tt2 + (p0 - p1 - a0) * tt2 + (p2 - p0) * tt + p1);
        }
        dirty = true;
    }

    public boolean dirty;
}
