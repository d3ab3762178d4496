/*
 * Provides a logging base with three text levels: report, debug and error. Subclasses implement
 * the text methods, and the base adds Throwable overloads that turn a stack trace into text and
 * pass it to the matching level. One subclass writes to Logcat under a fixed tag; the other
 * appends a timestamped line to a file for each call.
 */
package net.renvevan.android.libs;

import android.util.Log;

import java.io.FileWriter;

public abstract class Logging {
  /**
   * ロギングクラスです。
   */
  public Logging() {
  }

  public static final String StackTraceString(Throwable i_e) {
    return Log.getStackTraceString(i_e);
  }

  public abstract void Report(String i_message);
  public abstract void Debug(String i_message);
  public abstract void Error(String i_message);

  /**
   * A null throwable is ignored rather than logged, so a caught error that may be null can be
   * passed straight in; the same holds for Debug and Error below.
   */
  public final void Report(Throwable i_error) {
    if (i_error != null) {
      Report(StackTraceString(i_error));
    }
  }

  public final void Debug(Throwable i_error) {
    if (i_error != null) {
      Debug(StackTraceString(i_error));
    }
  }

  public final void Error(Throwable i_error) {
    if (i_error != null) {
      Error(StackTraceString(i_error));
    }
  }

  /**
   * Android用のロギングクラスです。
   * Logcatへ出力します。
   */
  public static final class Android extends Logging {
    /**
     * Android用のロギングクラスを初期化します。
     *
     * @param i_tag タグとして使用する文字列を渡してください。
     */
    public Android(String i_tag) {
      m_tag = i_tag;
    }

    @Override
    public void Report(String i_report) {
      // Report goes out at Logcat info level, Debug at debug level and Error at error level.
      Log.i(m_tag, i_report);
    }

    @Override
    public void Debug(String i_debug) {
      Log.d(m_tag, i_debug);
    }

    @Override
    public void Error(String i_error) {
      Log.e(m_tag, i_error);
    }

    private final String m_tag;
  }

  /**
   * ファイル出力用のロギングクラスです。
   * 指定したファイルパスに何でもかんでも書き込んでいくアホな実装になっています。
   * 強制シーケンシャルライトです。
   */
  public static final class File extends Logging {
    /**
     * ファイル出力用のロギングクラスを初期化します。
     *
     * @param i_file 出力先のファイルパスを示すファイルオブジェクトを渡してください。
     */
    public File(java.io.File i_file) {
      m_file = i_file;
    }

    /**
     * ファイル出力用のロギングクラスを初期化します。
     *
     * @param i_file 出力先のファイルパスを渡してください。
     */
    public File(String i_file) {
      m_file = new java.io.File(i_file);
    }

    /**
     * All three level methods are synchronized on the instance, so concurrent callers append whole
     * lines one after another.
     */
    @Override
    public synchronized void Report(String i_report) {
      m_out("REPRT", i_report);
    }

    @Override
    public synchronized void Debug(String i_debug) {
      m_out("DEBUG", i_debug);
    }

    @Override
    public synchronized void Error(String i_error) {
      m_out("ERROR", i_error);
    }

    /**
     * Builds one line shaped like [date][DEBUG]:message, then opens the file in append mode,
     * writes the line and closes the file on every call. Any failure, including from the date
     * helper, is swallowed, so logging never throws to the caller.
     */
    private void m_out(String i_type, String i_mesg) {
      try {
        String s = "["
            + DateTime.GetSQLDate() + "][" + i_type + "]:" + i_mesg + "\n";
        try (FileWriter fw = new FileWriter(m_file, true)) {
          fw.append(s);
        }
      } catch (Throwable e) {
      }
    }

    private final java.io.File m_file;
  }
}
