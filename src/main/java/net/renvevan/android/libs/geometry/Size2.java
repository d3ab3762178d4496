/*
 * An immutable integer width and height with helpers for aspect ratios, containment tests, and
 * scaled, fitted or centred sizes. Each helper returns a new Size2 or Rect and leaves this one
 * unchanged. Scaled sizes round to the nearest integer by adding a half before truncating.
 */
package net.renvevan.android.libs.geometry;

import android.graphics.Rect;

public final class Size2 {
	
	public final int width;
	public final int height;

	public Size2(int i_square) {
		width = i_square;
		height = i_square;
	}
	public Size2(int i_width, int i_height) {
		width = i_width;
		height = i_height;
	}
	public Size2(Rect i_rect) {
		width = i_rect.right - i_rect.left;
		height = i_rect.bottom - i_rect.top;
	}

	@Override
	public final boolean equals(Object i_obj) {
		boolean r = false;
		if ( Size2.class.isInstance(i_obj) ) {
			Size2 s = (Size2)i_obj;
			r = ( width == s.width ) && ( height == s.height );
		}
		return r;
	}

	/**
	 * Float division, so a zero side gives infinity or NaN rather than an exception; 1920x1080
	 * gives 1.7777778 for width_aspect.
	 */
	public float width_aspect() { return (float)width / (float)height; }
	public float height_aspect() { return (float)height / (float)width; }

	public Size2 width_aspect_size(float i_ratio) { return new Size2((int)(height * i_ratio + 0.5f), height); }
	public Size2 height_aspect_size(float i_ratio) { return new Size2(width, (int)(width * i_ratio + 0.5f)); }

	/**
	 * Sets one side and keeps the aspect: 1920x1080 with width_aspect_keeps(800) gives a height of
	 * 0.5625·800 + 0.5 = 450.5, truncated to 450.
	 */
	public Size2 width_aspect_keeps(int i_width) { return new Size2(i_width, (int)(height_aspect() * i_width + 0.5f)); }
	public Size2 height_aspect_keeps(int i_height) { return new Size2((int)(width_aspect() * i_height + 0.5f), i_height); }

	public long area_size_long() { return (long)width * (long)height; }
	public double area_size_double() { return (double)width * (double)height; }

	public boolean width_over(int i_width) { return width > i_width; }
	public boolean height_over(int i_height) { return height > i_height; }
	public boolean over(int i_longer) { return width_over(i_longer) || height_over(i_longer); }
	/**
	 * True when exactly one side fits within i_cross, as with 100x300 against 200x200.
	 */
	public boolean cross(Size2 i_cross) { return ( width <= i_cross.width ) ^ ( height <= i_cross.height ); }
	/**
	 * inner allows equal sides while outer needs both sides strictly larger, so a size is inner to
	 * itself but never outer to itself.
	 */
	public boolean inner(Size2 i_outer) { return ( width <= i_outer.width ) && ( height <= i_outer.height ); }
	public boolean outer(Size2 i_inner) { return ( width > i_inner.width ) && ( height > i_inner.height ); }

	public int longer_side() { return ( width < height ) ? height : width; }

	/**
	 * Raises each side to at least i_min separately: 50x300 with 100 gives 100x300.
	 */
	public Size2 minimum_long(int i_min) { return new Size2(( width < i_min ) ? i_min : width, ( height >= i_min ) ? height : i_min); }

	public Size2 combine_size(Size2 i_another) { return new Size2(Math.max(width, i_another.width), Math.max(height, i_another.height)); }
	public Size2 combine_size(int i_width, int i_height) { return new Size2(Math.max(width, i_width), Math.max(height, i_height)); }

	public Size2 intersect_size(Size2 i_another) { return new Size2(Math.min(width, i_another.width), Math.min(height, i_another.height)); }
	public Size2 intersect_size(int i_width, int i_height) { return new Size2(Math.min(width, i_width), Math.min(height, i_height)); }

	public Size2 swap_axis() { return new Size2(height, width); }

	public Size2 scaled_size(float i_scaled) { return new Size2((int)(width * i_scaled + 0.5f), (int)(height * i_scaled + 0.5f)); }
	/**
	 * Rounds by adding half the old width before dividing: 1920x1080 fitted to width 1280 gives
	 * (1382400 + 960) / 1920 = 720.5, truncated to 720.
	 */
	public Size2 width_fitting_scaled_size(int i_width) { return new Size2(i_width, (int)(((float)i_width * (float)height + (float)(width >> 1)) / (float)width)); }
	public Size2 width_fitting_scaled_size(Size2 i_destination) { return width_fitting_scaled_size(i_destination.width); }
	/**
	 * Same rounding with half the old height: 1920x1080 fitted to height 720 gives (1382400 + 540)
	 * / 1080 = 1280.5, truncated to 1280.
	 */
	public Size2 height_fitting_scaled_size(int i_height) { return new Size2((int)((float)(width * i_height + (height >> 1)) / (float)height), i_height); }
	public Size2 height_fitting_scaled_size(Size2 i_destination) { return height_fitting_scaled_size(i_destination.height); }

	/**
	 * A square takes the height branch, and either branch gives i_longer on both sides.
	 */
	public Size2 longer_fitting_scaled_size(int i_longer) { return ( width > height ) ? width_fitting_scaled_size(i_longer) : height_fitting_scaled_size(i_longer); }

	/**
	 * Largest size with this aspect that fits in i_outer: 1000x1000 inside 1920x1080 is the
	 * narrower shape, so its height is fitted, giving 1080x1080.
	 */
	public Size2 inner_scaled_size(Size2 i_outer) { return ( width_aspect() < i_outer.width_aspect() ) ? height_fitting_scaled_size(i_outer) : width_fitting_scaled_size(i_outer); }
	/**
	 * Smallest size with this aspect that covers i_inner: 1920x1080 over 1000x1000 fits the
	 * height, giving (1920000 + 540) / 1080, which truncates to 1778x1000.
	 */
	public Size2 outer_scaled_size(Size2 i_inner) { return ( i_inner.width_aspect() < width_aspect() ) ? height_fitting_scaled_size(i_inner) : width_fitting_scaled_size(i_inner); }

	public Rect offset_rect(int i_x, int i_y) { return new Rect(i_x, i_y, width + i_x, height + i_y); }
	/**
	 * Halves each extent separately with shifts, so odd sizes round down: a 101-wide size in 300
	 * starts at 150 − 50 = 100 and ends at 201.
	 */
	public Rect center_rect(int i_width, int i_height) {
		int sx = ( i_width >> 1 ) - ( width >> 1 );
		int sy = ( i_height >> 1 ) - ( height >> 1 );
		return new Rect(sx, sy, width + sx, height + sy);
	}
	public Rect center_rect(Size2 i_size) {
		return center_rect(i_size.width, i_size.height);
	}
	public Rect center_rect(Rect i_rect) {
		return center_rect(i_rect.right - i_rect.left, i_rect.bottom - i_rect.top);
	}

}
