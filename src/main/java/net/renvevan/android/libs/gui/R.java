package net.renvevan.android.libs.gui;

public final class R {
	public static final class id {
		public static final int libs_centering_container = 0x7f080007 ; }

	public static final class layout {
		public static final int libs_about_dialog        = 0x7f030001 ;
		public static final int libs_centering           = 0x7f030002 ;
		public static final int libs_centering_fill      = 0x7f030003 ;
		public static final int libs_layout              = 0x7f030004 ;
		public static final int libs_progressbar_horizontal = 0x7f030005 ;
		public static final int libs_progressbar_round   = 0x7f030006 ; }

	public static final class string {
		public static final int libs_null                = 0x7f060000 ;
		public static final int libs_dialog_about_ver    = 0x7f060001 ;
		public static final int libs_about               = 0x7f060002 ;
		public static final int libs_about_tab           = 0x7f060003 ;
		public static final int libs_about_update_tab    = 0x7f060004 ; }

	public static final class style {
		public static final int                 top_frame = 0x7f070000 ;
		public static final int                 top_relative = 0x7f070001 ;
		public static final int                 top_scroll = 0x7f070002 ;
		public static final int                 top_linear = 0x7f070003 ;
		public static final int                 top_widget = 0x7f070004 ;
		public static final int                 top_caption = 0x7f070005 ;
		public static final int                 view     = 0x7f070006 ;
		public static final int                 view_fill = 0x7f070007 ;
		public static final int                 view_full = 0x7f070008 ;
		public static final int                 view_caption = 0x7f070009 ;
		public static final int                 view_subcaption = 0x7f07000a ;
		public static final int                 view_description = 0x7f07000b ;
		public static final int                 view_ad  = 0x7f07000c ;
		public static final int                 view_separator = 0x7f07000d ;
		public static final int                 item     = 0x7f07000e ;
		public static final int                 item_surface = 0x7f07000f ;
		public static final int                 item_indent = 0x7f070010 ; } }

/* vim:set et ai ts=4 sw=4 ft=java fenc=utf8: */
