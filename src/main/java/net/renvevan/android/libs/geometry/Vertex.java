/*
 * Small helpers for 3-component float vectors and for the direct float buffers that OpenGL ES
 * reads vertex data from. The arithmetic helpers change their first argument in place and return
 * it, so calls can be chained; among the vector helpers only New allocates.
 */
package net.renvevan.android.libs.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Vertex {
	public static float[] New(float i_x, float i_y, float i_z) {
		float[] p = new float[3];
		p[0] = i_x;
		p[1] = i_y;
		p[2] = i_z;
		return p;
	}
	public static float[] Add3(float[] o_v, float[] i_v) {
		o_v[0] += i_v[0];
		o_v[1] += i_v[1];
		o_v[2] += i_v[2];
		return o_v;
	}
	/**
	 * The one-argument form negates the vector rather than subtracting anything.
	 */
	public static float[] Sub3(float[] o_v) {
		o_v[0] = -o_v[0];
		o_v[1] = -o_v[1];
		o_v[2] = -o_v[2];
		return o_v;
	}
	public static float[] Sub3(float[] o_v, float[] i_v) {
		o_v[0] -= i_v[0];
		o_v[1] -= i_v[1];
		o_v[2] -= i_v[2];
		return o_v;
	}
	public static float[] Mul3(float[] o_v, float i_v) {
		o_v[0] *= i_v;
		o_v[1] *= i_v;
		o_v[2] *= i_v;
		return o_v;
	}
	public static float[] Mul3(float[] o_v, float[] i_v) {
		o_v[0] *= i_v[0];
		o_v[1] *= i_v[1];
		o_v[2] *= i_v[2];
		return o_v;
	}
	/**
	 * Scales the vector to unit length and returns its length before scaling: (3, 4, 0) becomes
	 * (0.6, 0.8, 0) and returns 5. A zero vector is left unchanged and 0 is returned.
	 */
	public static float Nrm3(float[] o_v) {
		float l = (float)Math.sqrt(o_v[0] * o_v[0] + o_v[1] * o_v[1] + o_v[2] * o_v[2]);
		if ( l != 0.0f ) {
			float il = 1.0f / l;
			o_v[0] *= il;
			o_v[1] *= il;
			o_v[2] *= il;
		}

		return l;
	}

	public static FloatBuffer CreateBuffer(int i_count) {
		ByteBuffer b = ByteBuffer.allocateDirect(i_count * 4); // Float.SIZE / 8 bytes per float
		// Native byte order lets OpenGL ES read the floats exactly as they were put.
		b.order(ByteOrder.nativeOrder());
		return b.asFloatBuffer();
	}
	public static FloatBuffer CreateBuffer(float[] i_data){
		FloatBuffer r = CreateBuffer(i_data.length);
	    r.put(i_data);
	    // The put leaves the position at the end, so the buffer is rewound to let readers start at
	    // the first float.
	    r.position(0);

	    return r;
	}
}
