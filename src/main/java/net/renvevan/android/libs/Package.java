/*
 * Gathers app-wide helpers: static shortcuts to system services, external storage, Logcat logging
 * and SharedPreferences, plus an instance layer bound to one Context. A constructed instance
 * builds a ResourceManager from the Context and opens a preference file, and the instance methods
 * read through those two. This covers package-manager queries, Variant interfaces over the
 * preferences, and the stored version code that CheckVersion compares and UpdateVersion advances.
 * Subclasses supply a Description, created on first use, which names the app's resources and can
 * render its update-log XML through UpdateList.
 */
package net.renvevan.android.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.Locale;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;

/**
 * Subclasses only have to implement NewDescription; the Context returned to Variant.Provider is
 * the one held by the ResourceManager.
 */
public abstract class Package implements Variant.Provider {
  // パッケージクラス

  public static final String RENVEVAN_LIBRARY_ROOT     = "net.renvevan.android.libs";
  public static final String RENVEVAN_APPLICATION_ROOT  = "net.renvevan.android.apps";
  public static final String RENVEVAN_PACKAGE_ROOT     = "net.renvevan.android";

  public static final String LANGUAGE_JAPANESE    = "ja";
  public static final String LANGUAGE_CHINESE     = "zh";

  // ----- システムサービス
  public static final WindowManager SystemWindow(Context o_c)   {return (WindowManager)  o_c.getSystemService(Context.WINDOW_SERVICE);}
  public static final Display       SystemDisplay(Context o_c)  {return  SystemWindow(o_c).getDefaultDisplay();}
  /**
   * Fills a fresh DisplayMetrics from the default display of the window service on each call.
   */
  public static final DisplayMetrics SystemDisplayMetrics(Context o_c) {DisplayMetrics dm = new DisplayMetrics(); SystemDisplay(o_c).getMetrics(dm); return dm;}
  public static final Vibrator      SystemVibrator(Context o_c)  {return (Vibrator)       o_c.getSystemService(Context.VIBRATOR_SERVICE);}
  public static final PowerManager  SystemPower(Context o_c)     {return (PowerManager)    o_c.getSystemService(Context.POWER_SERVICE);}
  public static final AudioManager  SystemAudio(Context o_c)     {return (AudioManager)    o_c.getSystemService(Context.AUDIO_SERVICE);}
  /**
   * Uses the AudioManager ringer mode value as the enum index, so the declaration order SILENT,
   * VIBRATE, NORMAL must stay aligned with the platform ringer constants 0, 1 and 2.
   */
  public static final RingerMode    SystemRingerMode(Context o_c) {return   RingerMode.values()[SystemAudio(o_c).getRingerMode()];}

  public static enum RingerMode {
    SILENT, VIBRATE, NORMAL;
  }

  // ----- エクストラストレージ
  public static final File GetRootDirectory()  {return Environment.getRootDirectory();}

  public static final boolean GetExtraStorageState() {
    // True only when the state equals MEDIA_MOUNTED; read-only or unmounted storage gives false.
    return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
  }

  public static final java.io.File GetExtraStorageDirectory() {
    return Environment.getExternalStorageDirectory();
  }

  public static final java.io.File GetExtraStorageDirectory(String i_path) {
    java.io.File result = new java.io.File(GetExtraStorageDirectory(), i_path);
    // mkdirs also returns false when the directory already exists, so the isDirectory check keeps
    // an existing directory; null comes back only when nothing usable is at the path.
    if (result.mkdirs() == false && result.isDirectory() == false) result = null;
    return result;
  }

  /**
   * Returns null instead of throwing when the file cannot be opened, so callers must null-check; a
   * returned stream is the caller's to close.
   */
  public static final java.io.InputStream GetExtraStorageRead(String i_path) {
    java.io.InputStream result = null;
    try {
      java.io.File path = new java.io.File(GetExtraStorageDirectory(), i_path);
      result = new FileInputStream(path);
    } catch (Throwable e) {
      // data is nothing...
    }
    return result;
  }

  /**
   * i_append chooses between appending and truncating; as with reads, any failure gives null
   * instead of an exception.
   */
  public static final java.io.OutputStream GetExtraStorageWrite(String i_path, boolean i_append) {
    java.io.OutputStream result = null;
    try {
      java.io.File path = new java.io.File(GetExtraStorageDirectory(), i_path);
      result = new FileOutputStream(path, i_append);
    } catch (Throwable e) {
      // data is nothing...
    }
    return result;
  }

  // ----- ロギング
  private static final String RENVEVAN_LOGCAT_TAG = "renvevan";
  /**
   * All static Debug and Error helpers share this one Logcat logger.
   */
  private static final Logging mLogging = new Logging.Android(RENVEVAN_LOGCAT_TAG);

  public static final void Debug(String i_debug) {mLogging.Debug(i_debug);}
  public static final void Error(String i_error) {mLogging.Error(i_error);}
  public static final void Error(Throwable i_exception)  {mLogging.Error(i_exception);}

  // ----- 定数系
  public static enum RecordedVersion {
    /**
     * Outcome of comparing the recorded version code with a given one; CheckVersion chooses it.
     */
    NONE_AND_NEWLY_INSTALLED, ODLER_VERSION, SAME_OR_NEWER;
  }

  // -app-
  public final static String PACKAGE_VERSION_LOG = "version_log";

  /**
   * A non-static inner class, so each description is tied to one Package and reaches its resources
   * through Package.this.
   */
  public abstract class Description {
    // ・クラスは ResourceManager が作成されて Context が確定してから生成。
    public abstract int AppUpdateListID();

    public abstract int AppNameID();
    public abstract int AppIconID();

    /**
     * Parses update-log XML: an update_log root with version elements carrying name and update
     * attributes, whose text is the name of a string-array resource. Parsing happens inside
     * toString, which renders the list as text.
     */
    public final class UpdateList {
      public final class SyntaxException  extends Throwable {
        public SyntaxException(String i_extra) {
          m_extra = i_extra;
        }
        public static final long serialVersionUID = 0;

        @Override
        public final String toString() {
          return "update_list xml syntax error" + (m_extra != null ? " -> " + m_extra : "");
        }

        private final String m_extra;
      }

      public final class AttributeException  extends Throwable {
        public AttributeException(String i_unknown, String i_multi) {
          m_unknown = i_unknown;
          m_multiplicated = i_multi;
        }

        public static final long serialVersionUID = 0;

        /**
         * Picks the message by which field is set: an unknown name first, else a repeated name,
         * else both null, meaning name or update was missing.
         */
        @Override
        public final String toString() {
          return m_unknown != null
              ? "version attribute \"" + m_unknown + "\" is unknown attribute"
              : m_multiplicated != null
                  ? "version attribute \"" + m_multiplicated + "\" is multiplicated definition"
                       : "version attribute, name neithor/nor update is not defined or bad";
        }

        private final String m_unknown;
        private final String m_multiplicated;
      }

      public final class BadResourceIDException  extends Throwable {
        public BadResourceIDException(String i_ridstr) {
          m_ridstr = i_ridstr;
        }

        public static final long serialVersionUID = 0;

        /**
         * The message does not include the looked-up string; that string stays in the public field
         * m_ridstr.
         */
        @Override
        public final String toString() {
          return "resoure id string is not found in tag content";
        }

        public final String m_ridstr;
      }

      /**
       * Parsing advances this parser, and m_list requires it to still be at START_DOCUMENT, so one
       * parser serves one successful rendering.
       */
      public UpdateList(XmlPullParser o_parser)  {
        this.m_parser = o_parser;
      }

      public UpdateList(int i_resource_id) {
        this(Package.this.GetResources().Xml(i_resource_id));
      }

      @Override
      public String toString() {
        try {
          CharSequence         vs = Package.this.GetResources().String(R.string.libs_dialog_about_ver);
          StringBuilder      sb = new StringBuilder();
          boolean        ini = true;
          for (Version v : m_list()) {
            sb.append("\n* ").append(v.update).append(" : ").append(vs).append(" ").append(ini
                ? Package.this.GetVersionName()
                : v.version).append("\n").append(v.details);
            ini = false;
          }
          return sb.toString();
        } catch (Throwable e) {
          return "UpdateList XML Error : " + e;
        }
      }

      /**
       * Advances until an event of i_type. If a tag name is given, the first such event must carry
       * it or a SyntaxException is raised, and reaching END_DOCUMENT first also raises one. With
       * END_DOCUMENT as the type, the type test runs first, so the end of the document ends the
       * loop normally.
       */
      private void m_skip(int i_type, String i_tag_name, String i_error_message)
           throws Throwable
      {
        int t;
        do {
          t = m_parser.next();
          if (t  == i_type) {
            if (i_tag_name == null || i_tag_name.equals(m_parser.getName())) break;
            throw new SyntaxException("cannot find " + i_error_message + ": " + i_tag_name);
          } else if (t == XmlPullParser.END_DOCUMENT) {
            throw (i_tag_name == null
                ? new SyntaxException(i_error_message)
                : new SyntaxException("cannot find " + i_error_message + ": " +  i_tag_name));
          }
        } while (true);
      }

      /**
       * Skips to the first start tag, which must be update_log, then builds one Version for each
       * version start tag until the closing update_log. It then skips to END_DOCUMENT; other tags
       * and text between versions are ignored.
       */
      private LinkedList<Version> m_list() throws Throwable {
        LinkedList<Version>  result = new LinkedList<Version>();
        if (m_parser.getEventType() != XmlPullParser.START_DOCUMENT) {
          throw new SyntaxException("not start document");
        }
        m_skip(XmlPullParser.START_TAG, TAG_UPDATE_LOG, "start tag");
        while (true) {
          int t = m_parser.next();
          if (t == XmlPullParser.END_TAG && TAG_UPDATE_LOG.equals(m_parser.getName())) {
            m_skip(XmlPullParser.END_DOCUMENT, null, "cannot find XmlPullParser.END_DOCUMENT");
            break;
          } else if (t == XmlPullParser.START_TAG && TAG_VERSION.equals(m_parser.getName())) {
            // The Version constructor reads the attributes at the current start tag and consumes
            // the parser through the matching end tag.
            result.add(new Version());
          }
        }
        return result;
      }

      final class Version
      {
        /**
         * Accepts only the attributes name and update, each exactly once; an unknown, repeated or
         * missing attribute raises AttributeException. The trimmed element text is looked up as an
         * array resource of the app package, and its items are joined with a newline after each,
         * so items a and b give "a\nb\n".
         */
        public Version() throws Throwable {
          String a_name = null;
          int    ac = m_parser.getAttributeCount();
          for (int i = 0; i != ac; ++i) {
            String n = m_parser.getAttributeName(i);
            String v = m_parser.getAttributeValue(i);
            if (ATR_NAME.equals(n)) {
              // a_name only marks that name was already seen; its value goes into version.
              if (a_name == null) a_name = n; else throw new AttributeException(null, n);
              this.version = v;
            } else if (ATR_UPDATE.equals(n)) {
              if (this.update == null) this.update = v; else throw new AttributeException(null, n);
            } else {
              throw new AttributeException(n, null);
            }
          }
          if (this.version == null || this.update == null) {
            throw new AttributeException(null, null);
          }
          // Stops at the first TEXT event after the start tag; reaching END_DOCUMENT first raises
          // SyntaxException.
          m_skip(XmlPullParser.TEXT, null, "cannot find resource ID text");
          String rstr = m_parser.getText().trim();
          int    rid  = Package.this.GetResources().ResourceID(ResourceManager.Type.array, rstr);
          // getIdentifier yields 0 for an unknown name, which is reported together with the string
          // that was looked up.
          if (rid == 0) throw new BadResourceIDException(rstr);
          String[] sa = null;
          try {
            sa = Package.this.GetResources().StringArray(rid);
          } catch (Throwable e) {
            throw new BadResourceIDException(rstr);
          }
          StringBuilder sb = new StringBuilder();
          for (String s : sa) {
            sb.append(s).append('\n');
          }
          this.details = sb.toString();
          // The next end tag must close version, so an element nested inside a version after its
          // text causes a SyntaxException.
          m_skip(XmlPullParser.END_TAG, TAG_VERSION, "end tag");
        }

        public CharSequence version;
        public CharSequence update;
        public CharSequence details;
      }

      private final XmlPullParser m_parser;

      static final String TAG_UPDATE_LOG = "update_log";
      static final String TAG_VERSION    = "version";
      static final String ATR_NAME       = "name";
      static final String ATR_UPDATE     = "update";
    }

    /**
     * A resource id of 0 from the subclass means no update list and gives an empty string. The
     * catch covers errors while the parser is obtained, since UpdateList.toString catches its own.
     */
    public final String UpdateListString() {
      String result;
      try {
        int id = AppUpdateListID();
        result = id == 0 ? "" : new UpdateList(id).toString();
      } catch (Throwable e) {
        result = "XML error : " + e;
      }
      return result;
    }
  }

  // ----- 環境依存
  // -app-
  public int AppNameID()  {return Description().AppNameID();}
  public int AppIconID()  {return Description().AppIconID();}

  // -system-
  // ・new-?-description は ResourceManager が生成されて Context が有効になってから実行される
  protected abstract Description NewDescription();

  @SuppressWarnings("unchecked")
  public Description Description() {
    // Built on first use rather than in the constructor, because the subclass's description needs
    // the ResourceManager and its Context to exist.
    if (m_description == null) m_description = NewDescription();
    return       m_description;
  }

  private Description         m_description;

  @SuppressWarnings("unchecked")
  public Package(Context o_context) {
    // The ResourceManager must be assigned first, because the preference file is opened through
    // its Context.
    m_resources = new ResourceManager(o_context);
    m_preference = GetSharedPreferences(m_resources.Context());
  }

  @SuppressWarnings("unchecked")
  @Deprecated
  public Package(Context o_context, String i_name) {
    m_resources = new ResourceManager(o_context);
    // Opens the preference file under the caller's name instead of the package-based name used by
    // the static helpers.
    m_preference = GetSharedPreferences(m_resources.Context(), i_name);
  }

  // ----- memo
  // ・SharedPreference のネストを簡単に実現できないかな？
  // ・と思ったけど、getAll() をしてもやっぱり MAP なんですねぇ

  // ----- 読み取り用
  @Deprecated
  public final boolean GetBoolean     (String i_name, boolean i_default) {return m_preference.getBoolean(i_name, i_default);}
  @Deprecated
  public final int     GetInt           (String i_name, int i_default)       {return m_preference.getInt(i_name, i_default);}
  @Deprecated
  public final long     GetLong         (String i_name, long i_default)     {return m_preference.getLong (i_name, i_default);}
  @Deprecated
  public final float   GetFloat          (String i_name, float i_default)   {return m_preference.getFloat(i_name, i_default);}
  @Deprecated
  public final String   GetString       (String i_name, String i_default) {return m_preference.getString(i_name, i_default);}

  @Deprecated
  public final boolean Get    (String i_name, boolean i_default) {return m_preference.getBoolean(i_name, i_default);}
  @Deprecated
  public final int     Get    (String i_name, int i_default)       {return m_preference.getInt(i_name, i_default);}
  @Deprecated
  public final long     Get    (String i_name, long i_default)     {return m_preference.getLong (i_name, i_default);}
  @Deprecated
  public final float   Get    (String i_name, float i_default)   {return m_preference.getFloat(i_name, i_default);}
  @Deprecated
  public final String Get    (String i_name, String i_default) {return m_preference.getString(i_name, i_default);}

  /**
   * Each call opens an editor, writes one value and commits synchronously, then returns the value
   * passed in.
   */
  @Deprecated
  public final boolean Put(String i_name, boolean i_value) {Put().Put(i_name, i_value).Put(); return i_value;}
  @Deprecated
  public final int     Put(String i_name, int i_value)       {Put().Put(i_name, i_value).Put(); return i_value;}
  @Deprecated
  public final long     Put(String i_name, long i_value)     {Put().Put(i_name, i_value).Put(); return i_value;}
  @Deprecated
  public final float   Put(String i_name, float i_value)   {Put().Put(i_name, i_value).Put(); return i_value;}
  @Deprecated
  public final String Put(String i_name, String i_value) {Put().Put(i_name, i_value).Put(); return i_value;}

  /**
   * A new wrapper on each call; its values are stored only when its no-argument Put commits.
   */
  @Deprecated
  public final PutPreference Put()  {return new PutPreference();}

  @Deprecated
  public final SharedPreferences Get()  {return m_preference;}

  // ----- 言語系
  public static final String GetLanguageCode() {return Locale.getDefault().getLanguage();}

  // L - Y - Z
  public final ResourceManager GetResources() {return this.m_resources;}
  public final String  GetName()            {return GetResources().PackageName();}
  public static final String  GetName(Context o_context) {return o_context.getPackageName();}
  public final String  GetAppName()            {return m_resources.String(AppNameID());}

  private final ResourceManager m_resources;

  // ----- 環境依存：共通
  // -boolean-
  public static final String GetSharedPreferencesName(Context i_context)  {return GetName(i_context) + ".conf";}
  public static final SharedPreferences GetSharedPreferences(Context o_context)                         {return o_context.getSharedPreferences(GetSharedPreferencesName(o_context), Context.MODE_PRIVATE);}
  public static final SharedPreferences GetSharedPreferences(Context o_context, String i_name)  {return o_context.getSharedPreferences(i_name, Context.MODE_PRIVATE);}

  public static final boolean  Get(Context i_context, String i_name, boolean i_default) {return GetSharedPreferences(i_context).getBoolean(i_name, i_default);}
  /**
   * commit writes synchronously and its success flag is dropped; the argument is returned either
   * way, as in the other static Puts.
   */
  public static final boolean  Put(Context o_context, String i_name, boolean i_value)  {GetSharedPreferences(o_context).edit().putBoolean(i_name, i_value).commit(); return i_value;}

  // -int-
  public static final int  Get(Context i_context, String i_name, int i_default)  {return GetSharedPreferences(i_context).getInt(i_name, i_default);}
  public static final int  Put(Context o_context, String i_name, int i_value)    {GetSharedPreferences(o_context).edit().putInt(i_name, i_value).commit(); return i_value;}

  // -long-
  public static final long  Get(Context i_context, String i_name, long i_default)  {return GetSharedPreferences(i_context).getLong(i_name, i_default);}
  public static final long  Put(Context o_context, String i_name, long i_value)    {GetSharedPreferences(o_context).edit().putLong(i_name, i_value).commit(); return i_value;}

  // -float-
  public static final float  Get(Context i_context, String i_name, float i_default)  {return GetSharedPreferences(i_context).getFloat(i_name, i_default);}
  public static final float  Put(Context o_context, String i_name, float i_value)    {GetSharedPreferences(o_context).edit().putFloat(i_name, i_value).commit(); return i_value;}

  // -string-
  public static final String  Get(Context i_context, String i_name, String i_default)  {return GetSharedPreferences(i_context).getString(i_name, i_default);}
  public static final String  Put(Context o_context, String i_name, String i_value)    {GetSharedPreferences(o_context).edit().putString(i_name, i_value).commit(); return i_value;}

  // ----- マネージャー
  public final android.content.pm.PackageManager GetManager()                          {return Context().getPackageManager();}
  public static final PackageManager GetManager(Context o_c) {return o_c.getPackageManager();}

  /**
   * Any lookup failure gives null, so GetDebug, GetVersion and GetVersionName fall back to false,
   * 0 and null.
   */
  public final PackageInfo GetInfo()                                       {try {return                             GetManager().getPackageInfo(GetName(), 0);} catch (Throwable e) {return null;}}
  public static final PackageInfo GetInfo(Context o_c) {try {return   GetManager(o_c).getPackageInfo(GetName(o_c), 0);} catch (Throwable e) {return null;}}

  public final ApplicationInfo  GetAppInfo()                               {try {return                             GetManager().getApplicationInfo(GetName(), 0);} catch (Throwable e) {return null;}}
  public static final ApplicationInfo  GetAppInfo(Context o_c) {try {return   GetManager(o_c).getApplicationInfo(GetName(o_c), 0);} catch (Throwable e) {return null;}}

  /**
   * True only when the ApplicationInfo lookup succeeds and FLAG_DEBUGGABLE is set in its flags.
   */
  public final boolean GetDebug()                                         {ApplicationInfo i = GetAppInfo();                      return i != null && (i.flags &  ApplicationInfo.FLAG_DEBUGGABLE) != 0;}
  public static final boolean  GetDebug(Context o_c) {ApplicationInfo i = GetAppInfo(o_c);  return i != null && (i.flags &  ApplicationInfo.FLAG_DEBUGGABLE) != 0;}

  public final int GetVersion()                            {PackageInfo i = GetInfo();                      return i == null ? 0 : i.versionCode;}
  public static final int GetVersion(Context o_c) {PackageInfo i = GetInfo(o_c);  return i == null ? 0 : i.versionCode;}

  public final String GetVersionName()                            {PackageInfo i = GetInfo();                      return i == null ? null : i.versionName;}
  public static final String  GetVersionName(Context o_c) {PackageInfo i = GetInfo(o_c);  return i == null ? null : i.versionName;}

  // ----- U - V - W - X - Y - Z
  @Override
  public final Context Context() {
    return m_resources.Context();
  }

  // create new ...
  public @Override final Variant.PutInterface  PutInterface() {return ThisInterface().PutInterface();}
  /**
   * Creates a fresh Variant.JsonInterface that is not connected to m_preference.
   */
  public final Variant.Interface NewInterface() {return new Variant.JsonInterface();}

  /**
   * Each call wraps the same SharedPreferences in a new PreferenceInterface, and PutInterface is
   * taken from such a wrapper.
   */
  public @Override final Variant.Interface  ThisInterface() {return new Variant.PreferenceInterface(m_preference);}

  private final SharedPreferences  m_preference;

  // ----- デバッグ用
  // ・あまりにもダメっぽい時専用
  public final void TestID(String[] i_ids) {
    if (i_ids != null) {
      if (i_ids.length >= 2) {
        for (int            c = 0; c != i_ids.length - 1; ++c) {
          String in = i_ids[c];
          for (int j = c + 1; j != i_ids.length;      ++j) {
            Assert.assertFalse(in.equals(i_ids[j]));
          }
        }
      }
    }
  }

  public final RecordedVersion CheckVersion(int i_current_or_comparison) {
    RecordedVersion  result;
    // A missing key reads as 0, which counts as nothing recorded. For example, stored 3 against 5
    // gives ODLER_VERSION, and stored 5 against 5 or 4 gives SAME_OR_NEWER.
    int                  v = ThisInterface().Get(PACKAGE_VERSION_LOG, 0);
    if      (v == 0)              result = RecordedVersion.NONE_AND_NEWLY_INSTALLED;
    else if (v <  i_current_or_comparison) result = RecordedVersion.ODLER_VERSION;
    else                 result = RecordedVersion.SAME_OR_NEWER;
    return   result;
  }

  public final RecordedVersion CheckVersion() {
    // GetVersion yields 0 when the package lookup fails, and then any recorded code gives
    // SAME_OR_NEWER.
    return CheckVersion(GetVersion());
  }

  /**
   * Stores the argument only when nothing is recorded or the recorded code is lower, so this
   * method never lowers the stored value. It returns the state seen before storing, so a second
   * call with the same nonzero code reports SAME_OR_NEWER.
   */
  public final RecordedVersion UpdateVersion(int i_current_or_comparison) {
    RecordedVersion  r = CheckVersion(i_current_or_comparison);
    if (r.equals(RecordedVersion.SAME_OR_NEWER)) {
      ;
    } else {
      PutInterface().Put(PACKAGE_VERSION_LOG, i_current_or_comparison).PutFinish();
    }
    return   r;
  }

  public final RecordedVersion UpdateVersion() {
    return UpdateVersion(GetVersion());
  }

  // ----- おまけ
  @Deprecated
  public final class PutPreference {
    /**
     * The editor is taken when the wrapper is built; chained Puts collect in it, and the final
     * Put() commits them together.
     */
    final SharedPreferences.Editor m_edit = m_preference.edit();

    public PutPreference                                  Put(String i_name, boolean i_value) {m_edit.putBoolean(i_name, i_value); return this;}
    public PutPreference                                  Put(String i_name, int i_value)       {m_edit.putInt(i_name, i_value); return this;}
    public PutPreference                                  Put(String i_name, long i_value)     {m_edit.putLong(i_name, i_value); return this;}
    public PutPreference                                  Put(String i_name, float i_value)   {m_edit.putFloat(i_name, i_value); return this;}
    public PutPreference                                  Put(String i_name, String i_value) {m_edit.putString(i_name, i_value); return this;}
    public void Put() {m_edit.commit();}
  }
}
