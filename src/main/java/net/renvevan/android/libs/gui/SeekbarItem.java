/*
 * A vertical LinearLayout that joins a SeekBar to a caption showing a prefix plus the current
 * value, an optional description, and optional -1 and +1 buttons; the bar's 0-based progress is
 * mapped onto m_min..m_max. Static helpers bind a RangeProperty to the item with the property's
 * ItemID, copy user changes back into the property and refresh the caption and description. Each
 * progress change goes to the Listener tagged USER when it came from a touch or a button, and
 * PROGRAM otherwise.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.renvevan.android.libs.props.RangeProperty;

public final class SeekbarItem  extends LinearLayout
	implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	/**
	 * Used as the view ids of the created buttons, which is how onClick tells them apart.
	 */
	public static final int BUTTON_PLUS  = 12345 ;
	public static final int BUTTON_MINUS = 54321 ;

	public static SeekbarItem SetProperty (
		Listener o_listener, LayoutManager.Interface o_interface, RangeProperty <?> o_property) {
		SeekbarItem si ;
		// Returns null when the layout has no SeekbarItem under the property's item id.
		if  ((si = o_interface.SeekbarItem (o_property.ItemID())) == null)
			return  null ;
		si . SetListener (o_listener) ;
		// Clearing the prefix stops onProgressChanged from writing prefix plus value, so the
		// property's own caption stays in view.
		si . m_caption_text = null ;
		RangeProperty.Range r = o_property.DefaultRange() ;
		// A property without a default range keeps the item's current bounds.
		if  (r != null)
			 si . SetMinMax (r.min, r.max) ;
		return  UpdatePropertyText (
				si . SetProgress (o_property.Progress(), true)
			,	o_property) ; }

	public static boolean UpdateProperty (LayoutManager.Interface o_interface, RangeProperty <?> o_property, int i_item_id) {
		if   (o_property.ItemID() == i_item_id) {
			// The item is looked up again by id, so a missing item fails in GetProgress; the USER
			// tag makes the bar's value be written back.
			UpdateProperty (o_interface.SeekbarItem (i_item_id), o_property, LISTENER_INFO_DEFAULT) ;
			return  true ; }
		else  return  false ; }

	public static void UpdateProperty (SeekbarItem o_seek, RangeProperty <?> o_property, ListenerInfo i_info) {
		// Only user changes go into the property; a PROGRAM change came from the property itself
		// and is not written back.
		if  (i_info . from == ListenerInfo.From.USER) {
			 o_property.Progress (o_seek.GetProgress()) ;
			 UpdatePropertyText  (o_seek, o_property) ; } }

	private static SeekbarItem UpdatePropertyText (SeekbarItem o_seek, RangeProperty <?> o_property) {
		String c = o_property.Caption() ;
		String d = o_property.Description() ;
		if  (c != null || d != null)
			 o_seek.SetCaption (c, d) ;
		return  o_seek ; }

	public interface Listener {
		void onItemSeek (SeekbarItem o_seek, int i_pos, ListenerInfo i_info) ; }
	/**
	 * Interface :  Listener
	 */
	

	public SeekbarItem (Context o_c, AttributeSet i_as) {
		super  (o_c, i_as) ;
		// Without attributes, the buttons are shown and the range is 0 to 100.
		m_buttons = i_as.getAttributeBooleanValue (null, "seekbar_buttons", true) ;
		m_min     = i_as.getAttributeIntValue      (null, "seekbar_min", 0) ;
		m_max     = i_as.getAttributeIntValue      (null, "seekbar_max", 100) ;
		// Keeps min at or below max: seekbar_min 150 with seekbar_max 100 gives min 100 and a bar
		// max of 0.
		m_min     = Math.min (m_min, m_max) ;
		m_buttons_plus  = "+1" ;
		m_buttons_minus = "-1" ; }

	public int GetProgress() {
		// With min 10 and bar progress 5 this returns 15.
		return  m_seekbar . getProgress() + m_min ; }

	public SeekbarItem SetProgress (int i_pos) {
		// A value outside the range is dropped with no listener call: with 0..100, both -1 and 101
		// are ignored.
		if (i_pos >= m_min &&
		    i_pos <= m_max )
			 m_seekbar . setProgress (i_pos - m_min) ;
		return  this ; }

	public SeekbarItem SetProgress (int i_pos, boolean i_program) {
		m_listener_info = i_program ? LISTENER_INFO_PROGRAM : LISTENER_INFO_DEFAULT ;
		return  SetProgress (i_pos) ; }

	public SeekbarItem SetMinMax (int i_min, int i_max) {
		// Needs min strictly below max, and m_seekbar must exist, so this only works after
		// onFinishInflate; SetMinMax(5, 5) is ignored.
		if (i_min < i_max) {
			m_min = i_min ;
			m_max = i_max ;
			m_seekbar . setMax (m_max - m_min) ; }
		return  this ; }

	public SeekbarItem SetListener (Listener o_listener) {
		m_listener = o_listener ;
		return  this ; }

	public SeekbarItem SetCaption (CharSequence i_caption, CharSequence i_description) {
		if (m_caption     != null)
			 m_caption    .setText (i_caption) ;
		if (m_description != null)
			 m_description.setText (i_description) ;
		return  this ; }

	@Override
	public void onFinishInflate() {
		// With three or more children they are read as bar, caption, description; with two as
		// caption and description plus a new bar; otherwise only a caption, which must exist.
		if  (getChildCount() > 2) {
			m_seekbar     = (SeekBar)  getChildAt (0) ;
			m_caption     = (TextView) getChildAt (1) ;
			m_description = (TextView) getChildAt (2) ; }
		else {
		if  (getChildCount() == 2) {
			m_seekbar     = new SeekBar (getContext()) ;
			m_caption     = (TextView) getChildAt (0) ;
			m_description = (TextView) getChildAt (1) ; }
		else {
			m_seekbar     = new SeekBar (getContext()) ;
			m_caption     = (TextView) getChildAt (0) ; } }

		m_seekbar    .setMax (m_max - m_min) ;
		m_seekbar    .setOnSeekBarChangeListener (this) ;
		// The caption's inflated text becomes the prefix the current value is appended to. It is
		// written once here: setting the bar to its starting value fires no onProgressChanged.
		m_caption_text = m_caption . getText() ;
		m_caption_text_set (GetProgress()) ;

		{
		// Every child is removed and re-added in a fixed order: caption, optional description,
		// then the bar on its own or between the buttons.
		removeAllViews() ;
		LayoutParams p =
			new LayoutParams (
				LayoutParams.FILL_PARENT
			,	LayoutParams.WRAP_CONTENT) ;
		setOrientation (VERTICAL) ;
		setGravity (Gravity.CENTER) ;
		addView (m_caption, p) ;
		if  (m_description != null)
			 addView (m_description, p) ;
		if  (m_buttons) {
			LinearLayout l   = new LinearLayout (getContext()) ;
			LayoutParams lpb = new LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) ;
			LayoutParams lpt = new LayoutParams (LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT) ;
			l.setOrientation (HORIZONTAL) ;
			l.setGravity (Gravity.CENTER) ;
			// The buttons keep their natural width and the bar takes all the remaining width of
			// the row.
			lpb.weight = 0.0f ;
			lpt.weight = 1.0f ;

			Button b = new Button (getContext()) ;
			b.setOnClickListener (this) ;
			b.setId (BUTTON_MINUS) ;
			b.setText (m_buttons_minus) ;
			l.addView (b, lpb) ;
			l.addView (m_seekbar, lpt) ;

			b = new Button (getContext()) ;
			b.setOnClickListener (this) ;
			b.setId (BUTTON_PLUS) ;
			b.setText (m_buttons_plus) ;
			l.addView (b, lpb) ;

			addView (l, p) ; }
		else {
			addView (m_seekbar, p) ; } }
		super.onFinishInflate() ; }

	@Override
	public void onProgressChanged (SeekBar i_s, int i_pos, boolean i_by_user) {
		// Maps back to the range: bar position 0 with min 10 reports 10.
		int p = i_pos + m_min ;
		if (m_caption_text != null)
		    m_caption_text_set (p) ; 
		// Button steps go through setProgress, which the SeekBar reports as not by the user, so
		// m_buttons_change is what marks them USER.
		m_listener_info = (i_by_user || m_buttons_change) ?
						   LISTENER_INFO_DEFAULT : LISTENER_INFO_PROGRAM ;
		m_buttons_change = false ;
		// m_post always returns true, so the caption is rewritten after the listener runs and
		// replaces any caption text it set while a prefix exists.
		if (m_post (p) && m_caption_text != null)
		    m_caption_text_set (p) ; }

	@Override
	public void onStartTrackingTouch (SeekBar i_s) {}

	@Override
	public void onStopTrackingTouch (SeekBar i_s) {}

	@Override
	public void onClick (View i_button) {
		int id ;
		if  ((id = i_button.getId()) == BUTTON_PLUS) {
			m_buttons_change = true ;
			// At the top of the range the step asks for max plus 1, which SetProgress ignores.
			SetProgress (GetProgress() + 1) ; }
		else
		if  (id == BUTTON_MINUS) {
			m_buttons_change = true ;
			SetProgress (GetProgress() - 1) ; }
		// A step that SetProgress ignored leaves no change to mark as the user's.
		m_buttons_change = false ; }

	private boolean m_post (int i_pos) {
		if (m_listener != null)
		    m_listener . onItemSeek (this, i_pos, m_listener_info) ;
		// The tag goes back to USER after each report, so a PROGRAM tag applies to a single
		// change.
		m_listener_info = LISTENER_INFO_DEFAULT ;
		return  true ; }

	private void m_caption_text_set (int i_pos) {
		// The prefix is joined as plain text, so a prefix of "Level " with value 30 shows "Level
		// 30".
		m_caption . setText (m_caption_text + String.valueOf (i_pos)) ; }


	private TextView         m_caption, m_description ;
	private CharSequence     m_caption_text ;
	private SeekBar          m_seekbar ;
	private int              m_min = 0 ,
	                         m_max = 100 ;
	private final boolean    m_buttons ;
	private boolean          m_buttons_change ;
	private Listener         m_listener ;
	private CharSequence     m_buttons_plus, m_buttons_minus ;
	private ListenerInfo     m_listener_info = LISTENER_INFO_DEFAULT ;
	private static final ListenerInfo LISTENER_INFO_DEFAULT =
		new ListenerInfo (ListenerInfo.From.USER) ;
	private static final ListenerInfo LISTENER_INFO_PROGRAM =
		new ListenerInfo (ListenerInfo.From.PROGRAM) ; }
/**
 * Class  :  SeekbarItem
 */

/* vim:set et ai ts=4 sw=4 ft=java fenc=utf8: */
