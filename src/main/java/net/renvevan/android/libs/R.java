package net.renvevan.android.libs;

public final class R {
  public final static class string {
    // 自分のライブラリのリソース・ID

    public static final  int libs_null = 2131099648;
    public static final int libs_dialog_about_ver = 2131099649;
  }

}
