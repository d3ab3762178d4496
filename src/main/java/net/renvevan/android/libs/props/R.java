package net.renvevan.android.libs.props;

public final class R{
	public static final class string{
		public static final int libs_null=0x7f060000;
		public static final int libs_dialog_about_ver=0x7f060001;
  }
}
