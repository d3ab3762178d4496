/*
 * Provides static helpers that read image dimensions and EXIF orientation, decode bitmaps from an
 * Input, downsample while decoding, rescale, and compress to bytes. An Input must be able to hand
 * out a fresh stream on every call, because m_decode closes each stream and the sized loaders
 * decode twice: once for bounds only, then for pixels with a sample size. Filter defines the
 * ownership rule used across the loaders and BitmapFilter: its Bitmap method recycles the input
 * whenever Filtered returns a different object. Most failures surface as null results or an
 * orientation ID of -1 rather than as exceptions.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import net.renvevan.android.libs.ContentModule;
import net.renvevan.android.libs.geometry.Size2;

/**
 * Bitmapの処理管理。
 */
public abstract class BitmapManager {

    /**
     * 画像用のDiscard。
     *
     * @param o_bitmap 破棄するBitmap
     */
    public static void Discard(Bitmap o_bitmap) {
        // Null is ignored; after recycle the bitmap's pixels are released and it must not be drawn
        // again.
        if (o_bitmap != null) {
            o_bitmap.recycle();
        }
    }

    /**
     * Bitmapをバイト配列に変換。
     *
     * @param i_bitmap 画像
     * @param i_format 画像フォーマット
     * @param i_quality 品質 0～100
     * @return バイト配列
     */
    public static byte[] BitmapByteArray(
        Bitmap i_bitmap, Bitmap.CompressFormat i_format, int i_quality)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The encoded bytes collect in memory; the quality value is passed to compress unchanged.
        i_bitmap.compress(i_format, i_quality, os);
        return os.toByteArray();
    }

    /**
     * Bitmapをバイト配列に変換。
     * （Bitmap.CompressFormat.JPEG, quality = 100。）
     *
     * @param i_bitmap 画像
     * @return バイト配列
     */
    public static byte[] BitmapByteArray(Bitmap i_bitmap) {
        // Defaults to JPEG at quality 100.
        return BitmapByteArray(i_bitmap, Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * 画像サイズの取得。
     *
     * @param i_context コンテキスト
     * @param i_drawable_id 画像のdrawable ID
     * @return 画像サイズ
     */
    public static Size2 BitmapSize2(Context i_context, int i_drawable_id) {
        try {
            // A drawable that is not a BitmapDrawable throws ClassCastException, and an unknown ID
            // throws from getResources; both are caught and give null.
            return BitmapSize2(((BitmapDrawable) i_context.getResources().getDrawable(i_drawable_id))
                .getBitmap());
        }
        catch (Throwable o_via) {
            return null;
        }
    }

    /**
     * Bitmapからサイズの取得。
     *
     * @param i_bmp 取得元のビットマップ
     * @return 画像サイズ
     */
    public static Size2 BitmapSize2(Bitmap i_bmp) {
        if (i_bmp == null) {
            // A null bitmap yields 0x0, so this overload never returns null.
            return new Size2(0, 0);
        }
        return new Size2(i_bmp.getWidth(), i_bmp.getHeight());
    }

    /**
     * 画像ファイルから画像サイズの取得。
     *
     * @param o_input 取得元の画像ファイル情報を含むContentInput
     * @return 画像サイズ
     */
    public static Size2 BitmapSize2(Input o_input) {
        try {
            if (o_input == null) {
                return new Size2(0, 0);
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With inJustDecodeBounds set, BitmapFactory reads only the header and fills outWidth
            // and outHeight without allocating pixels.
            opt.inJustDecodeBounds = true;
            m_decode(o_input, opt);
            return new Size2(opt.outWidth, opt.outHeight);
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * 画像ファイルから画像サイズの取得。
     *
     * @param i_file_path 取得元の画像ファイルのパス
     * @return 画像サイズ
     */
    public static Size2 BitmapSize2(String i_file_path) {
        return BitmapSize2(new ContentInput(i_file_path));
    }

    /**
     * 画像ファイルから画像サイズの取得。
     *
     * @param i_context コンテキスト
     * @param i_content_uri 公開ファイルのコンテンツURI
     * @return 画像サイズ
     */
    public static Size2 BitmapSize2(Context i_context, Uri i_content_uri) {
        return BitmapSize2(new ContentInput(i_context, i_content_uri));
    }

    /**
     * 画像ファイルから縦横軸を含めた画像サイズの取得。
     *
     * @param i_file_path 取得元の画像ファイルのパス
     * @return 画像サイズ
     */
    public static Size2 BitmapSize2withRotation(String i_file_path) {
        // Reads the file twice: once for bounds, once for the EXIF tag.
        Size2 s = BitmapSize2(new ContentInput(i_file_path));
        if (BitmapRotationSwapEdge(i_file_path)) {
            // Applied only for the two orientation IDs that BitmapRotationSwapEdge accepts, so the
            // returned size follows the displayed orientation rather than the stored one.
            s = s.swap_axis();
        }
        return s;
    }

    /**
     * 画像ファイルから縦横軸を含めた画像サイズの取得。
     *
     * @param i_context コンテキスト
     * @param i_content_uri 公開ファイルのコンテンツURI
     * @return 画像サイズ
     */
    public static Size2 BitmapSize2withRotation(Context i_context, Uri i_content_uri) {
        Size2 s = BitmapSize2(i_context, i_content_uri);
        if (BitmapRotationSwapEdge(i_context, i_content_uri)) {
            s = s.swap_axis();
        }
        return s;
    }

    /**
     * 画像ファイルの回転IDを取得。
     *
     * @param i_context コンテキスト
     * @param i_content_uri 公開ファイルのコンテンツURI
     * @return 回転ID
     */
    public static int BitmapRotationID(Context i_context, Uri i_content_uri) {
        // The resolved URI's string form is handed to ExifInterface as a file path; a null
        // resolution short-circuits to -1.
        Uri uri = ContentModule.UriMediaFileName(i_context, i_content_uri);
        return uri == null ? -1 : BitmapRotationID(uri.toString());
    }

    /**
     * 画像ファイルの回転IDを取得。
     *
     * @param i_file_path 取得元の画像ファイルのパス
     * @return 回転ID
     */
    public static int BitmapRotationID(String i_file_path) {
        try {
            // A missing orientation tag gives the default -1, and an unreadable file throws and is
            // also turned into -1, so -1 covers both cases.
            return new ExifInterface(i_file_path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        }
        catch (Throwable o_via) {
            return -1;
        }
    }

    /**
     * 画像ファイルの回転方向を取得。
     *
     * @param i_context コンテキスト
     * @param i_uri 公開ファイルのコンテンツURI
     * @return 回転方向
     */
    public static int BitmapRotationDegree(Context i_context, Uri i_uri) {
        return BitmapRotationDegree(BitmapRotationID(i_context, i_uri));
    }

    /**
     * 画像ファイルの回転方向を取得。
     *
     * @param i_file_path 取得元の画像ファイルのパス
     * @return 回転方向
     */
    public static int BitmapRotationDegree(String i_file_path) {
        return BitmapRotationDegree(BitmapRotationID(i_file_path));
    }

    /**
     * 回転IDに付随する回転のDegreeを取得。
     *
     * @param i_rotation_id 回転ID
     * @return 回転のDegree（0, 90, 180, 270）、不明な場合は-1
     */
    public static int BitmapRotationDegree(int i_rotation_id) {
        // Only the four rotation constants map to degrees; every other ID, including -1, gives -1.
        return i_rotation_id == ExifInterface.ORIENTATION_NORMAL ? 0
            : i_rotation_id == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : i_rotation_id == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : i_rotation_id == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : -1;
    }

    /**
     * 回転IDに付随する回転軸の変更の判定。
     *
     * @param i_rotation_id 回転ID
     * @return 回転軸の変更が伴う場合はtrue
     */
    public static boolean BitmapRotationSwapEdge(int i_rotation_id) {
        // Only quarter turns swap width and height; a 180-degree ID keeps them.
        return i_rotation_id == ExifInterface.ORIENTATION_ROTATE_90
            || i_rotation_id == ExifInterface.ORIENTATION_ROTATE_270;
    }

    /**
     * 画像ファイルから回転軸の変更の判定。
     *
     * @param i_file_path 取得元の画像ファイルのパス
     * @return 回転軸の変更が伴う場合はtrue
     */
    public static boolean BitmapRotationSwapEdge(String i_file_path) {
        return BitmapRotationSwapEdge(BitmapRotationID(i_file_path));
    }

    /**
     * 画像ファイルから回転軸の変更の判定。
     *
     * @param i_context コンテキスト
     * @param i_content_uri 公開ファイルのコンテンツURI
     * @return 回転軸の変更が伴う場合はtrue
     */
    public static boolean BitmapRotationSwapEdge(Context i_context, Uri i_content_uri) {
        return BitmapRotationSwapEdge(BitmapRotationID(i_context, i_content_uri));
    }

    /**
     * 画像フィルター処理。
     *
     * @param o_input 取得元の画像ファイル情報を含むContentInput
     * @param o_filter フィルター
     * @return 画像。フィルターに失敗した場合はnull
     */
    public static Bitmap LoadBitmap(Filter o_filter, Input o_input) {
        try {
            // Null options decode at full size; a failed decode gives a null bitmap, which
            // Filter.Bitmap passes through as null.
            Bitmap b = m_decode(o_input, null);
            if (o_filter != null) {
                // The filter takes ownership of the decoded bitmap and recycles it if it returns a
                // replacement.
                b = o_filter.Bitmap(b);
            }
            return b;
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * フィルター付きでサイズを指定した読み込み。
     *
     * @param o_filter フィルター
     * @param o_input 取得元の画像ファイル情報を含むContentInput
     * @param i_resize_or_outer 出力画像サイズ、又は縦横比を維持する場合に収める大きさ
     * @param i_keep_aspect_ratio aspect_ratio（縦横比率）を維持する場合はtrue
     * @param i_smooth createScaledBitmapの第4引数
     * @return 画像。フィルターに失敗した場合はnull
     */
    public static Bitmap LoadBitmap(
        Filter o_filter, Input o_input, Size2 i_resize_or_outer, boolean i_keep_aspect_ratio,
        boolean i_smooth)
    {
        try {
            Size2 size = i_resize_or_outer.minimum_long(1);
            Bitmap b;
            {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The first decode over a fresh stream only fills outWidth and outHeight; the flag
                // is cleared so the second decode produces pixels.
                opt.inJustDecodeBounds = true;
                m_decode(o_input, opt);
                opt.inJustDecodeBounds = false;
                if (i_keep_aspect_ratio) {
                    // With the aspect ratio kept, the target is derived from the real image size
                    // by inner_scaled_size against the requested box.
                    size = new Size2(opt.outWidth, opt.outHeight).inner_scaled_size(size);
                }
                // The smaller integer ratio keeps the decoded image no smaller than the target in
                // either axis; for example, 4000x3000 to 1000x750 gives min(4, 4) = 4 and decodes
                // straight to 1000x750, while a target larger than the source gives 0 and decodes
                // at full size.
                opt.inSampleSize = Math.min(opt.outWidth / size.width, opt.outHeight / size.height);
                b = m_decode(o_input, opt);
                if (b == null) {
                    return null;
                }
            }
            // Sampling only approximates the target, so an exact resize follows; the oversized
            // decode is recycled once the scaled copy exists.
            if (b.getWidth() != size.width || b.getHeight() != size.height) {
                Bitmap org = b;
                b = Bitmap.createScaledBitmap(b, size.width, size.height, i_smooth);
                org.recycle();
            }
            if (o_filter != null) {
                // Filtering runs after resizing, so filters work on the already reduced bitmap.
                b = o_filter.Bitmap(b);
            }
            return b;
        }
        catch (Throwable e) {
            // Any throwable, including a null size argument, is reported as null.
            return null;
        }
    }

    /**
     * 画像フィルター処理。
     *
     * @param o_filter フィルター
     * @param o_bitmap フィルターをかける画像
     * @return 画像。フィルターに失敗した場合はnull
     */
    public static Bitmap FilterBitmap(Filter o_filter, Bitmap o_bitmap) {
        try {
            // A null filter returns the bitmap untouched; otherwise ownership passes to the
            // filter.
            return o_filter == null ? o_bitmap : o_filter.Bitmap(o_bitmap);
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * 画像の読み込み。
     *
     * @param o_input 取得元の画像ファイル情報を含むContentInput
     * @return 画像。読み込みに失敗した場合はnull。
     */
    @Deprecated
    public static Bitmap LoadBitmap(Input o_input) {
        return LoadBitmap(null, o_input);
    }

    /**
     * 画像の読み込み。
     *
     * @param o_input 取得元の画像ファイル情報を含むContentInput
     * @param i_size 読み込む大きさ
     * @param i_filtered フィルター処理の有無
     * @return 画像。読み込みに失敗した場合はnull
     */
    @Deprecated
    public static Bitmap LoadBitmap(Input o_input, Size2 i_size, boolean i_filtered) {
        // The boolean argument goes into the smoothing parameter, not a filter, and the aspect
        // ratio is not kept.
        return LoadBitmap(null, o_input, i_size, false, i_filtered);
    }

    /**
     * 画像サイズをリサイズさせて画像を取得。
     *
     * @param o_input 取得元の画像ファイル情報を含むContentInput
     * @param i_size 大きさ
     * @param i_filter フィルター処理の有無
     * @return 画像。読み込みに失敗した場合はnull
     */
    @Deprecated
    public static Bitmap ScaledBitmap(Input o_input, Size2 i_size, boolean i_filter) {
        try {
            Size2 size = i_size.minimum_long(1);
            Bitmap b;
            {
                BitmapFactory.Options opt = new BitmapFactory.Options();

                opt.inJustDecodeBounds = true;
                m_decode(o_input, opt);
                opt.inJustDecodeBounds = false;
                // Same two-pass sampling as the sized LoadBitmap, but the result is always scaled
                // to exactly the requested size.
                opt.inSampleSize = Math.min(opt.outWidth / size.width, opt.outHeight / size.height);
                b = m_decode(o_input, opt);
                if (b == null) {
                    return null;
                }
            }
            Bitmap org = b;
            b = Bitmap.createScaledBitmap(b, size.width, size.height, i_filter);
            // 同じ大きさの場合は元の画像がそのまま返される
            if (b != org) {
                org.recycle();
            }
            return b;
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * 画像サイズを変更。
     *
     * @param i_scaled_size 大きさ
     * @param i_src 元画像
     * @param i_filter フィルター処理の有無
     * @return 画像。失敗した場合はnull
     */
    @Deprecated
    public static Bitmap ScaledBitmap(Size2 i_scaled_size, Bitmap i_src, boolean i_filter) {
        try {
            Size2 size = i_scaled_size.minimum_long(1);
            // The source is not recycled here; the caller keeps ownership of both bitmaps.
            return Bitmap.createScaledBitmap(i_src, size.width, size.height, i_filter);
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * 画像の一部を切り取り、指定したサイズに変更。
     *
     * @param i_scaled_size 大きさ
     * @param i_src 元画像
     * @param i_src_area Bitmapを切り取る領域
     * @param i_filter フィルター処理の有無
     * @return 画像。失敗した場合はnull
     */
    @Deprecated
    public static Bitmap ScaledBitmap(Size2 i_scaled_size, Bitmap i_src, Rect i_src_area, boolean i_filter) {
        try {
            Size2 size = i_scaled_size.minimum_long(1);
            Bitmap b = Bitmap.createBitmap(
                i_src_area.width(), i_src_area.height(), Bitmap.Config.ARGB_8888);
            if (b == null) {
                return null;
            }

            // Drawing at the negated area origin puts the area's top-left at (0, 0); for area
            // (12,34,56,78) the source is drawn at (-12, -34) into a 44x44 bitmap.
            new Canvas(b).drawBitmap(i_src, -i_src_area.left, -i_src_area.top, null);
            Bitmap org = b;
            b = Bitmap.createScaledBitmap(b, size.width, size.height, i_filter);
            // 同じ大きさの場合は元の画像がそのまま返される
            if (b != org) {
                org.recycle();
            }
            return b;
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * 画像を指定した領域に合わせた大きさで取得。
     *
     * @param o_input 画像ファイルを参照するContentInput
     * @param i_bitmap_inner trueの場合は領域の内側に収まる大きさ、falseの場合は領域を覆う大きさ
     * @param i_area 領域
     * @param i_filter フィルター処理の有無
     * @return 画像。読み込みに失敗した場合は、null。
     */
    @Deprecated
    public static Bitmap FitBitmap(Input o_input, boolean i_bitmap_inner, Size2 i_area,
        boolean i_filter)
    {
        try {
            Size2 ss = BitmapManager.BitmapSize2(o_input);
            // True fits the image inside i_area through inner_scaled_size; false uses
            // outer_scaled_size.
            Size2 scaled =
                i_bitmap_inner ? ss.inner_scaled_size(i_area) : ss.outer_scaled_size(i_area);
            // Decodes from o_input again, so the Input must hand out a fresh stream on this second
            // read.
            return ScaledBitmap(o_input, scaled, i_filter);
        }
        catch (Throwable e) {
            return null;
        }
    }

    /** Decodes a fresh stream of o_input, and closes it. */
    private static Bitmap m_decode(Input o_input, BitmapFactory.Options o_opt) throws java.io.IOException {
        // Each call opens a new stream through o_input.Stream() and closes it when decoding ends,
        // which is why callers can decode the same Input repeatedly.
        try (InputStream s = o_input.Stream()) {
            return BitmapFactory.decodeStream(s, null, o_opt);
        }
    }

    /**
     * 公開された画像、又は画像ファイルを参照してStreamを返すInput。
     */
    public static final class ContentInput implements Input {

        /**
         * 画像にコンテンツURIでアクセスするためのプロパティを含むオブジェクト。
         *
         * @param i_context コンテキスト
         * @param i_content_uri_or_file_path 公開ファイルのコンテンツURI又は画像ファイルのパス
         */
        public ContentInput(Context i_context, Uri i_content_uri_or_file_path) {
            // A non-null context makes Stream() read through ContentModule.UriInputStream.
            m_context = i_context;
            m_uri = i_content_uri_or_file_path;
            m_file_path = null;
        }

        /**
         * 画像ファイルのパスから画像にアクセスするためのプロパティを含むオブジェクト。
         *
         * @param i_file_path 取得元の画像ファイルのパス
         */
        public ContentInput(String i_file_path) {
            // A null context makes Stream() open the path with FileInputStream.
            m_context = null;
            m_uri = null;
            m_file_path = i_file_path;
        }

        @Override
        public InputStream Stream() {
            try {
                // Any failure to open gives null instead of an exception, so the decode that
                // follows yields no bitmap.
                return m_context == null
                    ? new FileInputStream(m_file_path)
                    : ContentModule.UriInputStream(m_context, m_uri);
            }
            catch (Throwable o_via) {
                return null;
            }
        }

        private final Context m_context;
        private final Uri m_uri;
        private final String m_file_path;
    }

    /**
     * 画像の入力ストリームを提供するオブジェクト。
     */
    public interface Input {
        /**
         * Called once per decode, and the caller closes the returned stream.
         */
        InputStream Stream();
    }

    /**
     * 画像フィルター。
     *
     * 画像の破棄されるべきオリジナルは自動的に破棄される。
     */
    public static abstract class Filter {
        /**
         * Null input gives null without calling Filtered, so subclasses always receive a bitmap.
         */
        public final Bitmap Bitmap(Bitmap i_source) {
            if (i_source == null) {
                return null;
            }
            Bitmap dst = Filtered(i_source);
            // Returning the same object means unchanged and keeps it alive; any other result, null
            // included, recycles the input.
            if (dst != i_source) {
                i_source.recycle();
            }
            return dst;
        }

        /**
         * Implementations may return the input itself to signal no change, or a new bitmap,
         * leaving the input for the caller to recycle.
         */
        protected abstract Bitmap Filtered(Bitmap i_source);
    }
}
