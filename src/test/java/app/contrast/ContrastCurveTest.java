package app.contrast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContrastCurveTest {

	@Test
	public void curvePushesDarkDownAndLightUpByTheContrast() {
		ContrastCurve curve = new ContrastCurve();
		curve.dirty = false;
		curve.setContrast(0.4f);
		assertTrue(curve.dirty);
		assertEquals(0f, curve.lut[0], 1e-6f);
		assertEquals(-0.4f, curve.lut[256], 1e-6f);
		assertEquals(0f, curve.lut[512], 1e-6f);
		assertEquals(0.4f, curve.lut[768], 1e-6f);
		// smooth in between: halfway up the first segment lies below zero, above -0.4
		assertTrue(curve.lut[128] < 0f && curve.lut[128] > -0.4f);
	}

	@Test
	public void contrastIsClampedToZeroToOne() {
		ContrastCurve curve = new ContrastCurve();
		curve.setContrast(3f);
		assertEquals(1f, curve.contrast, 0f);
		assertEquals(1f, curve.lut[768], 1e-6f);

		curve.setContrast(-2f);
		assertEquals(0f, curve.contrast, 0f);
		for (float offset : curve.lut)
			assertEquals(0f, offset, 0f);
	}
}
