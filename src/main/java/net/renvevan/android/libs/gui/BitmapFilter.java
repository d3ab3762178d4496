/*
 * Collects image filters that plug into BitmapManager.Filter, each taking a bitmap and returning
 * either that same object, when nothing needs to change, or a new one. BitmapManager.Filter.Bitmap
 * recycles the input whenever a different bitmap comes back, so every filter here hands ownership
 * forward. Cropping, aspect-keeping fitting and exact scaling use Bitmap.createBitmap or
 * createScaledBitmap; quarter and half turns draw the source onto a rotated Canvas. Array runs
 * filters in sequence and stops at the first null, and OrientationRotationID chooses one of the
 * rotation filters from an orientation ID fixed at construction.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;

import net.renvevan.android.libs.geometry.Size2;

/**
 * 画像フィルターの集積です。
 * 
 * 
 * <pre>{@code
            Bitmap bmp =
                new BitmapFilter.Scale(new Size2(10, 10)).Bitmap(
                    new BitmapFilter.Fit(new Size2(100, 100)).Bitmap(
                        new BitmapFilter.ClippingRect(new Rect(12, 34, 56, 78)).Bitmap(
                            new BitmapFilter.Array(
                                new BitmapFilter.RightRotation(),
                                new BitmapFilter.LeftRotation())
                            .Bitmap(
                                new BitmapFilter.InverseRotation()
                                .Bitmap(
                                    new BitmapFilter.OrientationRotationID(
                                        context, uri_or_file_path)
                                    .Bitmap(
                                        BitmapManager.LoadBitmap(
                                            input, new Size2(1920, 1080), true))))));
 * }</pre>
 */
public final class BitmapFilter {

    /**
     * 画像の切抜きを行う。
     * 
     * <pre>{@code
       Size2 siz = BitmapManager.BitmapSize2(input);
       Bitmap bitmap =
           new BitmapFilter.ClippingRect(
               new Rect(0, 0, siz.width / 2, siz.height / 2))
           .Bitmap(
               BitmapManager.LoadBitmap(input));
     * }</pre>
     */
    public final static class ClippingRect extends BitmapManager.Filter {
        /**
         * Crop area in source pixel coordinates; Rect.width() and height() give the output size.
         */
        private final Rect m_rect;

        /**
         * @param i_rect 切抜き
         */
        public ClippingRect(Rect i_rect) {
            m_rect = i_rect;
        }

        @Override
        protected Bitmap Filtered(Bitmap i_source) {
            Size2 s = BitmapManager.BitmapSize2(i_source);
            if (s == null) {
                return null;
            }
            // Cropping happens only when the rect differs from the whole image: a 200x100 source
            // with rect (0,0,200,100) comes back as the same object, which Filter.Bitmap then
            // leaves unrecycled, while rect (12,34,56,78) yields a new 44x44 bitmap.
            if (m_rect.left != 0 || m_rect.top != 0 || m_rect.width() != s.width
                || m_rect.height() != s.height)
            {
                i_source =
                    Bitmap
                    .createBitmap(
                        i_source, m_rect.left, m_rect.top, m_rect.width(), m_rect.height());
            }
            return i_source;
        }
    }

    /**
     * 縦横比を保ったまま画像を拡大or縮小する。
     * 
     * <pre>{@code
         Bitmap bitmap =
             new BitmapFilter.Fit(
                 new Size2(1920, 1080))
             .Bitmap(
                 BitmapManager.LoadBitmap(input));
     * }</pre>
     */
    public final static class Fit extends BitmapManager.Filter {
        private final Size2 m_size;
        /**
         * Always true, so createScaledBitmap filters while resampling.
         */
        private final boolean m_smooth = true;

        /**
         * @param i_size 画像を収めるサイズ
         */
        public Fit(Size2 i_size) {
            m_size = i_size;
        }

        @Override
        protected Bitmap Filtered(Bitmap i_source) {
            Size2 ss = BitmapManager.BitmapSize2(i_source);
            if (ss == null) {
                return null;
            }
            // The target comes from Size2.inner_scaled_size of the source size against m_size;
            // only a different result triggers a rescale, otherwise the same reference is returned
            // and is not recycled.
            Size2 ds = ss.inner_scaled_size(m_size);
            if (!ds.equals(ss)) {
                i_source = Bitmap.createScaledBitmap(i_source, ds.width, ds.height, m_smooth);
            }
            return i_source;
        }
    }

    /**
     * 180度回転する。
     * 
     * <pre>{@code
        Bitmap bitmap =
            new BitmapFilter.InverseRotation()
            .Bitmap(
                BitmapManager.LoadBitmap(input));
     * }</pre>
     */
    public final static class InverseRotation extends BitmapManager.Filter {
        @Override
        protected Bitmap Filtered(Bitmap i_source) {
            Size2 s = BitmapManager.BitmapSize2(i_source);
            if (s == null) {
                return null;
            }
            // Same dimensions as the source, but always a new bitmap, so Filter.Bitmap recycles
            // the source.
            Bitmap bmp = Bitmap.createBitmap(s.width, s.height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // Rotating the canvas 180 degrees about its origin maps (x, y) to (-x, -y); drawing at
            // (-w, -h) therefore lands the source in (0,0)-(w,h) upside down, with source pixel
            // (0,0) ending at the bottom-right corner.
            c.rotate(180.f);
            c.drawBitmap(i_source, -s.width, -s.height, null);
            return bmp;
        }
    }

    /**
     * 反時計回りに90度回転する。
     * 
     * <pre>{@code
         Bitmap bitmap =
             new BitmapFilter.LeftRotation()
             .Bitmap(
                 BitmapManager.LoadBitmap(input));
     * }</pre>
     */
    public final static class LeftRotation extends BitmapManager.Filter {
        @Override
        protected Bitmap Filtered(Bitmap i_source) {
            Size2 s = BitmapManager.BitmapSize2(i_source);
            if (s == null) {
                return null;
            }
            // Width and height swap, so a 4x3 source gives a 3x4 output.
            Bitmap bmp = Bitmap.createBitmap(s.height, s.width, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // A 270-degree canvas rotation maps (x, y) to (y, -x); with the source drawn at (-w,
            // 0), source point (u, v) ends at (v, w - u), so the top-right corner (w, 0) moves to
            // (0, 0) and the image turns counter-clockwise.
            c.rotate(270.f);
            c.drawBitmap(i_source, -s.width, 0, null);
            return bmp;
        }
    }

    /**
     * 画像の配列処理
     * 
     * <pre>{@code
         Bitmap bitmap =
             new BitmapFilter.Array(filter_a, filter_b, filter_c)
             .Bitmap(
                 BitmapManager.LoadBitmap(input));
     * }</pre>
     */
    public final static class Array extends BitmapManager.Filter {
        /**
         * Applied in argument order; an empty array returns the bitmap unchanged.
         */
        private final BitmapManager.Filter[] m_filters;

        public Array(BitmapManager.Filter... i_filters) {
            m_filters = i_filters;
        }

        @Override
        protected Bitmap Filtered(Bitmap i_bitmap) {
            for (BitmapManager.Filter f : m_filters) {
                // Each step goes through Filter.Bitmap, so every intermediate bitmap that a step
                // replaces is recycled as the chain advances; a null result ends the chain and is
                // what Filtered returns.
                i_bitmap = f.Bitmap(i_bitmap);
                if (i_bitmap == null) {
                    break;
                }
            }
            return i_bitmap;
        }
    }

    /**
     * 画像の回転IDに合わせて、画像を正しい縦横方向へ回転する。
     * 
     * <pre>{@code
            Bitmap bitmap =
                new BitmapFilter.OrientationRotationID(
                    context, uri_or_file_path)
                .Bitmap(
                    BitmapManager.LoadBitmap(input));
     * }</pre>
     */
    public final static class OrientationRotationID extends BitmapManager.Filter {
        /**
         * @param i_rotation_id 回転ID
         */
        public OrientationRotationID(int i_rotation_id) {
            m_rotation_id = i_rotation_id;
        }

        /**
         * @param i_file_path ファイルのパス
         */
        public OrientationRotationID(String i_file_path) {
            // The orientation tag is read once here; an unreadable file gives -1, which later
            // leaves images as they are.
            m_rotation_id = BitmapManager.BitmapRotationID(i_file_path);
        }

        /**
         * @param i_context コンテキスト
         * @param i_content_uri 公開ファイルのコンテンツURI
         */
        public OrientationRotationID(Context i_context, Uri i_content_uri) {
            // An unresolvable URI gives -1 through BitmapManager.BitmapRotationID.
            m_rotation_id = BitmapManager.BitmapRotationID(i_context, i_content_uri);
        }

        @Override
        protected Bitmap Filtered(Bitmap i_source) {
            // IDs 6, 3 and 8 select the clockwise, 180-degree and counter-clockwise filters; any
            // other ID, including -1, returns the source itself, so nothing is recycled.
            if (m_rotation_id == 6) {
                return new RightRotation().Bitmap(i_source);
            }
            if (m_rotation_id == 3) {
                return new InverseRotation().Bitmap(i_source);
            }
            if (m_rotation_id == 8) {
                return new LeftRotation().Bitmap(i_source);
            }
            return i_source;
        }

        /**
         * Set once by a constructor, so one instance turns every bitmap it receives the same way.
         */
        private final int m_rotation_id;
    }

    /**
     * 時計回りに90度回転する。
     * 
     * <pre>{@code
         Bitmap bitmap =
             new BitmapFilter.RightRotation()
             .Bitmap(
                 BitmapManager.LoadBitmap(input));
     * }</pre>
     */
    public final static class RightRotation extends BitmapManager.Filter {
        @Override
        protected Bitmap Filtered(Bitmap i_source) {
            Size2 s = BitmapManager.BitmapSize2(i_source);
            if (s == null) {
                return null;
            }
            // Output swaps the source's width and height.
            Bitmap bmp = Bitmap.createBitmap(s.height, s.width, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // A 90-degree canvas rotation maps (x, y) to (-y, x); drawing at (0, -h) sends source
            // point (u, v) to (h - v, u), so the bottom-left corner (0, h) reaches (0, 0) and the
            // image turns clockwise.
            c.rotate(90.f);
            c.drawBitmap(i_source, 0, -s.height, null);
            return bmp;
        }
    }

    /**
     * 縦横比を無視して画像を拡大or縮小する。
     * 大きさが同じ場合、元の画像の参照が出力される。
     * 
     * <pre>{@code
         Bitmap bitmap =
             new BitmapFilter.Scale(
                 new Size2(100, 100))
             .Bitmap(
                 BitmapManager.LoadBitmap(input));
     * }</pre>
     */
    public final static class Scale extends BitmapManager.Filter {
        /**
         * Exact output size with no aspect correction: a 200x100 source scaled to 100x100 is
         * squeezed horizontally.
         */
        private final Size2 m_size;
        private final boolean m_smooth = true;

        /**
         * @param i_size 出力する画像のサイズ
         */
        public Scale(Size2 i_size) {
            m_size = i_size;
        }

        @Override
        protected Bitmap Filtered(Bitmap i_source) {
            Size2 s = BitmapManager.BitmapSize2(i_source);
            if (s == null) {
                return null;
            }
            // Equal sizes return the same object, which Filter.Bitmap keeps; otherwise a new
            // bitmap of m_size is made and Filter.Bitmap recycles the source.
            if (!s.equals(m_size)) {
                i_source =
                    Bitmap.createScaledBitmap(i_source, m_size.width, m_size.height, m_smooth);
            }
            return i_source;
        }
    }
}
