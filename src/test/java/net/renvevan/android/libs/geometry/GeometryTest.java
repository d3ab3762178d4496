/*
 * Checks the geometry helpers. Inverting a rotate-plus-translate posture, multiplied by the
 * forward matrix, gives identity. Size2 scaling covers or fits a box while keeping the aspect
 * ratio. Camera loads a projection that keeps the requested view angle, captured through a GL10
 * proxy.
 */
package net.renvevan.android.libs.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
	@Test public void invertedPostureUndoesRotationAndTranslation() {
		float[][] m = Matrix.NewRotateY((float)(Math.PI / 2));
		// Row 3 of the array holds the translation, which Load emits in the column-major tail.
		m[3][0] = 1; m[3][1] = 2; m[3][2] = 3;
		float[] inv = Matrix.LoadInvertPosture(m), fwd = Matrix.Load(m);
		// inv * fwd, both column-major
		float[] id = new float[16];
		// Column-major product: entry (r, c) sums inv(r, k) × fwd(k, c).
		for (int c = 0; c != 4; c++)
			for (int r = 0; r != 4; r++)
				for (int k = 0; k != 4; k++) id[c * 4 + r] += inv[k * 4 + r] * fwd[c * 4 + k];
		assertArrayEquals(Matrix.Load(Matrix.New()), id, 1e-5f);
	}

	@Test public void outerSizeCoversAndInnerSizeFits() {
		// Covering 200×200 from 400×300 scales by 200/300, so 400 becomes 266.67 and rounds to
		// 267.
		assertEquals(new Size2(267, 200), new Size2(400, 300).outer_scaled_size(new Size2(200, 200)));
		assertEquals(new Size2(200, 267), new Size2(300, 400).outer_scaled_size(new Size2(200, 200)));
		// Fitting scales by 200/400 instead, giving 200×150.
		assertEquals(new Size2(200, 150), new Size2(400, 300).inner_scaled_size(new Size2(200, 200)));
	}

	@Test public void projectionKeepsTheRequestedViewAngle() {
		float[][] loaded = new float[1][];
		// The proxy records the array passed to glLoadMatrixf and returns null for every other GL
		// call.
		GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{ GL10.class }, (p, method, args) -> {
			if (method.getName().equals("glLoadMatrixf")) loaded[0] = (float[])args[0];
			return null;
		});
		new Camera(2, 2, (float)(Math.PI / 2), 100).SetProjection(gl);
		// A 90 degree view: x = z at the edge maps to 1 after the divide by z.
		assertEquals(1f, loaded[0][0] / loaded[0][11], 1e-5f);
	}
}
