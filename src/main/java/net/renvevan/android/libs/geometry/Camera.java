/*
 * Builds an OpenGL ES perspective projection from a viewport size, a view angle across the width
 * and a far clip distance. m_depth, the distance at which the width spans that angle, serves as
 * the near plane. SetProjection loads the matrix; SetCamera then only switches to the modelview
 * matrix for the caller's transforms.
 */
package net.renvevan.android.libs.geometry;

import javax.microedition.khronos.opengles.GL10;

public class Camera {

	float		m_farclip;

	float		m_width;
	float		m_height;
	float		m_depth;

	public Camera(float i_width, float i_height, float i_view_angle, float i_far_clip_distance) {
		SetSize(i_width, i_height, i_view_angle);
		m_farclip = i_far_clip_distance;
	}

	public Camera SetSize(float i_width, float i_height, float i_view_angle) {
		m_width = i_width;
		m_height = i_height;
		// The view angle is in radians. Width 2 at angle π/2 gives tan(π/4) = 1, so depth 2 / 1 /
		// 2 = 1.
		m_depth = (float)(m_width / Math.tan(i_view_angle / 2.0f) / 2.0f);
		return this;
	}

	public Camera SetProjection(GL10 o_gl) {
		float dz = m_farclip - m_depth;
		float[][] p = Matrix.New();

		p[0][0] = m_depth * 2.0F / m_width;
		p[1][1] = m_depth * 2.0F / m_height;
		// Maps eye depth m_depth to 0 and the far clip to 1. At z = far, far·(far − depth)/dz
		// divided by w = far gives 1.
		p[2][2] = m_farclip / dz;
		p[3][2] = -m_depth * m_farclip / dz;

		// Matrix.Load hands rows to OpenGL as columns, so this sets clip w to eye z for the
		// perspective divide, and p[3][3] = 0 drops the constant term.
		p[2][3] = 1.0F;
		p[3][3] = 0.0F;

		o_gl.glMatrixMode(GL10.GL_PROJECTION);
		o_gl.glLoadMatrixf(Matrix.Load(p), 0);

		return this;
	}

	public Camera SetCamera(GL10 o_gl) {
		o_gl.glMatrixMode(GL10.GL_MODELVIEW);
		return this;
	}
}
