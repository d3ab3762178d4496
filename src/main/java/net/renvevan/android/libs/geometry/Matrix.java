/*
 * Builds 4x4 matrices as arrays of four inner arrays and flattens them into the 16 floats that
 * OpenGL matrix loading takes. Because Load copies i_m[0] first and OpenGL reads the floats column
 * by column, each inner array becomes one OpenGL column.
 */
package net.renvevan.android.libs.geometry;

public final class Matrix {
	public static float[][] New() {
		return new float[][] {
				new float[] { 1, 0, 0, 0 },
				new float[] { 0, 1, 0, 0 },
				new float[] { 0, 0, 1, 0 },
				new float[] { 0, 0, 0, 1 },
			};
	}
	/**
	 * Rotation about the y axis. With i_rad = π/2 the first inner array becomes (0, 0, 1, 0),
	 * turning the x axis toward z.
	 */
	public static float[][] NewRotateY(float i_rad) {
		return new float[][] {
				new float[] { (float)Math.cos(i_rad), 0, (float)Math.sin(i_rad), 0 },
				new float[] { 0, 1, 0, 0 },
				new float[] { (float)Math.sin(-i_rad), 0, (float)Math.cos(i_rad), 0 },
				new float[] { 0, 0, 0, 1 },
			};
	}
	public static float[] Load(float[][] i_m) {
		return new float[] {
				i_m[0][0], i_m[0][1], i_m[0][2], i_m[0][3],
				i_m[1][0], i_m[1][1], i_m[1][2], i_m[1][3],
				i_m[2][0], i_m[2][1], i_m[2][2], i_m[2][3],
				i_m[3][0], i_m[3][1], i_m[3][2], i_m[3][3],
			};
	}
	/**
	 * Inverts a rigid pose. It transposes the 3x3 rotation and sets the translation to minus the
	 * dot product of each axis array with inner array 3. The result is exact only when the
	 * rotation part is orthonormal.
	 */
	public static float[] LoadInvertPosture(float[][] i_m) {
		return new float[] {
				i_m[0][0], i_m[1][0], i_m[2][0], i_m[0][3],
				i_m[0][1], i_m[1][1], i_m[2][1], i_m[1][3],
				i_m[0][2], i_m[1][2], i_m[2][2], i_m[2][3],
				-(i_m[0][0] * i_m[3][0] + i_m[0][1] * i_m[3][1] + i_m[0][2] * i_m[3][2]), -(i_m[1][0] * i_m[3][0] + i_m[1][1] * i_m[3][1] + i_m[1][2] * i_m[3][2]), -(i_m[2][0] * i_m[3][0] + i_m[2][1] * i_m[3][1] + i_m[2][2] * i_m[3][2]), i_m[3][3],
			};
	}
}
