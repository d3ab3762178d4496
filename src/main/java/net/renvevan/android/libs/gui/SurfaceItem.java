/*
 * Extends SurfaceView with chainable setup methods. Registering a Listener adds a
 * SurfaceHolder.Callback adapter, which forwards surface creation, destruction and changes, and
 * packs the change arguments into a Format. Touches can be routed to a GestureDetector, and the
 * holder type and pixel format can be set. The two DrawCanvas overloads lock a canvas and then
 * post it, so they are used as a pair.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/** サーフェスを持つコンポーネント。 */
public final class SurfaceItem extends SurfaceView {

  /** サーフェスの状態変化に伴うイベントを受け取るリスナです。 */
  public interface Listener {
    /**
     * An unchangeable record of the arguments given to surfaceChanged: the pixel format and the
     * surface width and height.
     */
    public final class Format {
      public final int format;
      public final int width;
      public final int height;
      public Format(int i_format, int i_width, int i_height) {
        format = i_format;
        width = i_width;
        height = i_height;
      }
    }
    public void onSurfaceCreate(SurfaceItem o_surface);
    public void onSurfaceDestroy(SurfaceItem o_surface);
    public void onSurfaceFormat(SurfaceItem o_surface, Format o_format);
  }

  /** SurfaceHolder のコールバックを {@link Listener} に中継します。 */
  private final class ListenerWrapper implements SurfaceHolder.Callback {
    private final Listener m_listener;
    ListenerWrapper(Listener o_listener) {
      m_listener = o_listener;
    }
    public void surfaceCreated(SurfaceHolder o_holder) {
      m_listener.onSurfaceCreate(SurfaceItem.this);
    }
    public void surfaceDestroyed(SurfaceHolder o_holder) {
      m_listener.onSurfaceDestroy(SurfaceItem.this);
    }
    public void surfaceChanged(SurfaceHolder o_holder, int i_format, int i_width, int i_height) {
      // A new Format object is created for every change callback, so a listener may keep it.
      m_listener.onSurfaceFormat(SurfaceItem.this, new Listener.Format(i_format, i_width, i_height));
    }
  }

  public SurfaceItem(Context o_context) {
    super(o_context);
  }

  public SurfaceItem(Context o_context, AttributeSet i_as) {
    super(o_context, i_as);
  }

  public SurfaceItem(Context o_context, AttributeSet i_as, int i_def_style) {
    super(o_context, i_as, i_def_style);
  }

  public SurfaceItem SetListener(SurfaceHolder o_holder, Listener o_listener) {
    // Each call adds one more callback without removing earlier ones, so registering twice makes
    // both listeners receive every surface event.
    o_holder.addCallback(new ListenerWrapper(o_listener));
    return this;
  }

  public SurfaceItem SetListener(Listener o_listener) {
    return SetListener(getHolder(), o_listener);
  }

  public SurfaceItem SetListener(final GestureDetector o_gesture) {
    // This replaces any touch listener set before. The detector's return value tells the view
    // whether the touch was consumed.
    setOnTouchListener(new OnTouchListener(){
      public boolean onTouch(View i_view, MotionEvent i_me) {
        return o_gesture.onTouchEvent(i_me);
      }
    });
    return this;
  }

  public SurfaceItem SetListener(GestureDetector.OnGestureListener o_listener) {
    // The detector is built with this view's context.
    return SetListener(new GestureDetector(getContext(), o_listener));
  }

  /** GPU 用のサーフェスに設定 */
  public SurfaceItem SetSurfaceTypeGPU() {
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
    return this;
  }

  /** 通常用 */
  public SurfaceItem SetSurfaceTypeNormal() {
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    return this;
  }

  /** プッシュバッファ用のサーフェスに設定 */
  public SurfaceItem SetSurfaceTypeBuffer() {
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    return this;
  }

  public SurfaceItem SetSurfaceTransparent() {
    getHolder().setFormat(PixelFormat.TRANSPARENT);
    return this;
  }

  public Canvas DrawCanvas() {
    // The canvas comes from lockCanvas, which returns null when the surface cannot be locked. A
    // non-null canvas must be passed back to DrawCanvas(Canvas) after drawing.
    return getHolder().lockCanvas();
  }

  public void DrawCanvas(Canvas o_canvas) {
    // Posts what was drawn and releases the lock taken by DrawCanvas().
    getHolder().unlockCanvasAndPost(o_canvas);
  }

}
