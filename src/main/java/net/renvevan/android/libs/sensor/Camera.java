/*
 * Drives the platform camera from surface lifecycle callbacks. Surface creation opens the camera
 * and attaches the preview display. A format change stores the format, stops the preview, lets the
 * listener adjust parameters and restarts the preview. Surface destruction releases the camera.
 * TakePicture asks the listener for a bitmask, autofocuses first if asked, then takes the picture
 * with a callback for each requested stage. Each stage reports to onCameraPicture with its own
 * flag. Stop, Restart and Modify do nothing while no camera is open.
 */
package net.renvevan.android.libs.sensor;

import java.util.ArrayList;
import java.util.List;

import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.geometry.Size2;
import net.renvevan.android.libs.gui.SurfaceItem;

public final class Camera implements SurfaceItem.Listener {
    /**
     * Edits made through this wrapper only reach the camera once its parameters are passed back to
     * setParameters, which Modify and m_camera_format do after the listener returns.
     */
    public static final class Parameters {
        public android.hardware.Camera.Parameters parameters;

        public interface Listener { public void Parameters(Parameters i_parameters); }
        Parameters(android.hardware.Camera.Parameters o_parameters) { parameters = o_parameters; }

        public void JpegQuality(int i_0_100) { parameters.setJpegQuality(i_0_100); }

        public List<Size2> PictureSizes() { return GetCameraSizeList(parameters.getSupportedPictureSizes()); }
        public List<Size2> PreviewSizes() { return GetCameraSizeList(parameters.getSupportedPreviewSizes()); }
        public void PictureSize(int i_w,int i_h) { parameters.setPictureSize(i_w,i_h); }
        public void PreviewSize(int i_w,int i_h) { parameters.setPreviewSize(i_w,i_h); }
        public void PictureRotation(int i_angle_degree) { parameters.setRotation(i_angle_degree); }

        public void WhiteBalance(String i_mode) { parameters.setWhiteBalance(i_mode); }
        public void FocusMode(String i_mode) { parameters.setFocusMode(i_mode); }
        public void FlashMode(String i_mode) { parameters.setFlashMode(i_mode); }

        public void GpsLocation(double i_latitude,double i_longitude) {
            parameters.setGpsLatitude(i_latitude);
            parameters.setGpsLongitude(i_longitude);
        }
    }

    /**
     * The flags are single bits that onCameraPictureFlag ORs together. For example, 1|4 = 5
     * requests the shutter and JPEG callbacks, and a negative result cancels the picture.
     */
    public interface Listener {
        public static final int PICTURE_FLAG_SHUTTER = 1;
        public static final int PICTURE_FLAG_RAW = 2;
        public static final int PICTURE_FLAG_JPG = 4;
        public static final int PICTURE_FLAG_POSTVIEW = 8;
        public static final int PICTURE_FLAG_AUTOFOCUS = 16;

        public void onCameraCreate(Camera i_camera);
        public void onCameraPreview(Parameters io_parameters,SurfaceItem.Listener.Format i_format);
        public int onCameraPictureFlag(Camera i_camera);
        public void onCameraPicture(Camera i_camera,byte[] i_data,int i_flag);
    }

    /**
     * The listener may be null. The camera still opens and previews, but TakePicture then does
     * nothing.
     */
    public Camera(Listener o_listener) { m_listener = o_listener; }

    // Picks the size whose height/width ratio is closest to the requested one; ties go to the wider size.
    public static int SelectNearestCameraSizeRatio(Size2[] i_supported_size,int i_width,int i_height) {
        // Worked example: target 720/1280 = 0.5625 with sizes 640x480 (0.75), 1280x720 and
        // 1920x1080. Index 1 beats the first size, index 2 ties it and is wider, so the result is
        // 2. An empty array returns 0.
        float target_ratio = (float)i_height / (float)i_width;
        // Starting at 10, far from usual height/width ratios, lets the first size normally replace
        // it.
        float chosen_ratio = 10.f;
        int chosen_width = 0;
        int chosen_index = 0;

        for (int index = 0;index != i_supported_size.length;++index) {
            float size_ratio = (float)i_supported_size[index].height / (float)i_supported_size[index].width;
            // The best distance is recomputed each pass from the currently chosen ratio.
            float best_diff = Math.abs(chosen_ratio - target_ratio);
            float cand_diff = Math.abs(size_ratio - target_ratio);

            if (best_diff >  cand_diff) {
                chosen_ratio = size_ratio;
                chosen_index = index;
                chosen_width = i_supported_size[index].width;
            } else if (best_diff == cand_diff && chosen_width < i_supported_size[index].width) {
                chosen_index = index;
                chosen_width = i_supported_size[index].width;
            }
        }
        return chosen_index;
    }
    /**
     * Keeps list order, so an index from SelectNearestCameraSizeRatio on this array points to the
     * same entry in the source list.
     */
    public static Size2[] GetCameraSizeArray(List<android.hardware.Camera.Size> i_sizes) {
        Size2[] array = new Size2[i_sizes.size()];
        int index = 0;

        for (android.hardware.Camera.Size i_size : i_sizes) {
            array[index++] = new Size2(i_size.width,i_size.height);
        }
        return array;
    }
    public static List<Size2> GetCameraSizeList(List<android.hardware.Camera.Size> i_sizes) {
        ArrayList<Size2> list = new ArrayList<Size2>();

        for (android.hardware.Camera.Size i_size : i_sizes) {
            list.add(new Size2(i_size.width,i_size.height));
        }
        return list;
    }

    /**
     * Only the preview stops. The camera stays open, and Restart resumes the preview.
     */
    public void Stop() { if (m_camera != null) { m_camera.stopPreview(); } }
    /**
     * The listener is not called when no camera is open. Otherwise its edits are written back
     * right after it returns.
     */
    public void Modify(Parameters.Listener o_listener) {
        if (m_camera != null) {
            Parameters parameters = new Parameters(m_camera.getParameters());

            o_listener.Parameters(parameters);
            m_camera.setParameters(parameters.parameters);
        }
    }
    public void Restart() { if (m_camera != null) { m_camera.startPreview(); } }

    /**
     * The flag is queried on every call. If autoFocus throws, the picture is still taken, with the
     * autofocus result reported as failed.
     */
    public void TakePicture(final Task.Provider o_provider) {
        if (m_listener != null && m_camera != null) {
            final int f = m_listener.onCameraPictureFlag(this);

            if (f >= 0) {
                if ((f & Listener.PICTURE_FLAG_AUTOFOCUS) != 0) {
                    try {
                        m_camera.autoFocus(new android.hardware.Camera.AutoFocusCallback() {
                            public void onAutoFocus(boolean i_success,android.hardware.Camera i_camera) {
                                m_take_picture(o_provider,f,i_success);
                            }
                        });
                    } catch (Throwable e) {
                        m_take_picture(o_provider,f,false);
                    }
                } else {
                    m_take_picture(f);
                }
            }
        }
    }
    // Reports the autofocus result on a worker thread, then takes the picture back on the context thread.
    private void m_take_picture(final Task.Provider o_provider,final int i_picture_flag,final boolean i_success) {
        o_provider.NewThreadTask(new Task() {
            public void onTask(Status o_status) {
                // The autofocus outcome is carried in the data argument: an empty array on
                // success, null on failure.
                m_listener.onCameraPicture(Camera.this,(i_success ? new byte[0] : null),Listener.PICTURE_FLAG_AUTOFOCUS);
                // The picture is scheduled only after the autofocus result has been reported, so
                // the listener sees the AUTOFOCUS call before any picture stage.
                o_status.NewContextTask(new Task() { public void onTask(@SuppressWarnings("hiding") Status o_status) { m_take_picture(i_picture_flag); } }).Async();

            }
        }).Async();
    }

    /**
     * Each stage callback exists only when its bit is set, and a null tells the platform to skip
     * that stage. Shutter reports carry null data, while the RAW, POSTVIEW and JPG reports carry
     * the bytes the platform delivers.
     */
    private void m_take_picture(int i_picture_flag) {
        if (m_camera != null) {
            android.hardware.Camera.PictureCallback No_Callback = null;

            m_camera.takePicture(
                (i_picture_flag & Listener.PICTURE_FLAG_SHUTTER) == 0 ? null : new android.hardware.Camera.ShutterCallback() {
                    public void onShutter() { m_listener.onCameraPicture(Camera.this,null,Listener.PICTURE_FLAG_SHUTTER); }
                },
                (i_picture_flag & Listener.PICTURE_FLAG_RAW) == 0 ? null : new android.hardware.Camera.PictureCallback() {
                    public void onPictureTaken(byte[] i_data,@SuppressWarnings("hiding") android.hardware.Camera i_camera) { m_listener.onCameraPicture(Camera.this,i_data,Listener.PICTURE_FLAG_RAW); }
                },
                (i_picture_flag & Listener.PICTURE_FLAG_POSTVIEW) == 0 ? null : new android.hardware.Camera.PictureCallback() {
                    public void onPictureTaken(byte[] i_data,@SuppressWarnings("hiding") android.hardware.Camera i_camera) { m_listener.onCameraPicture(Camera.this,i_data,Listener.PICTURE_FLAG_POSTVIEW); }
                },
                (i_picture_flag & Listener.PICTURE_FLAG_JPG) == 0 ? No_Callback : new android.hardware.Camera.PictureCallback() {
                    public void onPictureTaken(byte[] i_data,@SuppressWarnings("hiding") android.hardware.Camera i_camera) { m_listener.onCameraPicture(Camera.this,i_data,Listener.PICTURE_FLAG_JPG); }
                }
            );
        }
    }
    private final Listener m_listener;

    /**
     * Null whenever no camera is open. m_camera_create sets it and m_camera_release clears it, so
     * other methods use it as their guard.
     */
    private android.hardware.Camera m_camera;
    /**
     * Null until the first onSurfaceFormat. Preview parameters are only adjusted once it is set.
     */
    private SurfaceItem.Listener.Format m_format;

    /**
     * Stops the preview before releasing, and nulls the field so later calls are no-ops and the
     * next creation reopens the camera.
     */
    private void m_camera_release() {
        if (m_camera != null) {
            m_camera.stopPreview();
            m_camera.release();
            m_camera = null;
        }
    }
    /**
     * Returns the error text, or null on success or when a camera is already open. onCameraCreate
     * runs before the preview display is attached. If opening or attaching throws, a camera that
     * did open is released again.
     */
    private String m_camera_create(SurfaceItem o_item) {
        String error = null;

        if (m_camera == null) {
            try {
                m_camera = android.hardware.Camera.open();
                if (m_listener != null) { m_listener.onCameraCreate(this); }
                m_camera.setPreviewDisplay(o_item.getHolder());
            } catch (@SuppressWarnings("hiding") Throwable e) {
                if (m_camera != null) { m_camera.release(); }
                m_camera = null;
                error = e.toString();
            }
        }
        return error;
    }

    /**
     * Opens the camera if the format arrives without a prior creation. The preview is stopped
     * while parameters change and restarted afterwards, even when no listener or format lets them
     * be adjusted.
     */
    private void m_camera_format(SurfaceItem o_item) {
        if (o_item != null) {
            if (m_camera == null) {
                m_camera_create(o_item);
            }
            // A camera that could not be opened has no preview to configure.
            if (m_camera == null) {
                return;
            }
            m_camera.stopPreview();
            if (m_listener != null && m_format != null) {
                Parameters parameters = new Parameters(m_camera.getParameters());

                if (m_listener != null) {
                    m_listener.onCameraPreview(parameters,m_format);
                }
                m_camera.setParameters(parameters.parameters);
            }
            m_camera.startPreview();
        }
    }

    public void onSurfaceCreate(SurfaceItem o_item) { m_camera_create(o_item); }
    public void onSurfaceDestroy(SurfaceItem o_item) { m_camera_release(); }
    /**
     * The format is stored before configuring, so onCameraPreview receives the new one.
     */
    public void onSurfaceFormat(SurfaceItem o_item,SurfaceItem.Listener.Format i_format) { m_format = i_format; m_camera_format(o_item); }
}
