/*
 * A FrameLayout that shows or hides its inflated children with a fade combined with a vertical
 * scale. After inflation its children are moved into a vertical LinearLayout, which goes into a
 * ViewFlipper next to an empty placeholder View; Popup flips between the two. The attributes
 * popup_duration, defaulting to 1000 ms, and popup_start set the animation length and the initial
 * state. Hiding leaves the view GONE only after the out animation ends, through this class's own
 * listener callback.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.LinkedList;

public final class PopupItem extends FrameLayout implements Animation.AnimationListener {
	public PopupItem (Context o_c, AttributeSet i_as) {
		super (o_c, i_as) ;
		m_popup_duration = i_as.getAttributeIntValue (null, "popup_duration", 1000) ;
		m_popup_start =
			m_popup   = i_as.getAttributeBooleanValue (null, "popup_start", false) ; }

	public PopupItem (Context o_c, AttributeSet i_as, int i_style) {
		super (o_c, i_as, i_style) ;
		m_popup_duration = i_as.getAttributeIntValue (null, "popup_duration", 1000) ;
		m_popup_start =
			m_popup   = i_as.getAttributeBooleanValue (null, "popup_start", false) ; }

	/**
	 * m_list is created in onFinishInflate, so this works only after inflation has finished.
	 */
	public PopupItem AddView (View i_view) {
		m_list.addView (i_view) ;
		return  this ; }

	public PopupItem Popup (boolean i_popup) {
		return  Popup (i_popup, m_popup_duration) ; }

	public PopupItem Popup (boolean i_popup, long i_duration) {
		// The flipper holds exactly two children and showNext toggles between them, so an
		// unchanged state must be skipped or the list and placeholder would swap wrongly.
		if  (m_popup != i_popup) {
			m_popup  = i_popup ;
			if  (m_popup) {
				m_anim_in.reset() ;
				m_flipper.setOutAnimation (null) ;
				m_flipper.setInAnimation  (m_anim_in) ;
				m_flipper.showNext() ;
				// Made visible before the in animation plays; otherwise a view left GONE after
				// hiding would never show it.
				setVisibility (VISIBLE) ; }
			else {
				m_anim_out.reset() ;
				// Only the out animation gets the listener, so onAnimationEnd hides the view only
				// at the end of a hide.
				m_anim_out.setAnimationListener (this) ;
				m_flipper.setOutAnimation (m_anim_out) ;
				m_flipper.setInAnimation  (null) ;
				m_flipper.showNext() ; } }
		return  this ; }

	@Override
	public void onFinishInflate() {
		AnimationSet as_in = new AnimationSet (true) ;
		m_anim_in = as_in ;
		as_in.addAnimation (new AlphaAnimation (0, 1)) ;
		// Width stays at scale 1 while height grows from 0 to 1, so the list unfolds downward; the
		// out set reverses this.
		as_in.addAnimation (new ScaleAnimation (1, 1, 0, 1)) ;
		as_in.setDuration  (m_popup_duration) ;

		AnimationSet as_out = new AnimationSet (true) ;
		m_anim_out = as_out ;
		as_out.addAnimation (new AlphaAnimation (1, 0)) ;
		as_out.addAnimation (new ScaleAnimation (1, 1, 1, 0)) ;
		as_out.setDuration  (m_popup_duration) ;


		{
		LinearLayout.LayoutParams p =
			new LinearLayout.LayoutParams (
				LinearLayout.LayoutParams.FILL_PARENT
			,	LinearLayout.LayoutParams.WRAP_CONTENT) ;
		int                n = getChildCount() ;
		LinkedList <View>  l = new LinkedList <View> () ;
		
		// The children are copied before removeAllViews, which is needed to re-add them to m_list.
		for   (int i = 0 ; i != n ; i++)  l.add (getChildAt (i)) ;
		       removeAllViews() ;

		View               ln = new View (getContext()) ;
		m_list = new LinearLayout (getContext()) ;
		m_list.setOrientation (LinearLayout.VERTICAL) ;
		for   (View e: l)  m_list.addView (e, p) ;
		m_flipper = new ViewFlipper (getContext()) ;

		// The first child is the one shown, so popup_start puts the list first; otherwise the
		// placeholder comes first and the whole view starts GONE.
		if    (m_popup_start) {
			m_flipper.addView (m_list, p) ;
			m_flipper.addView (ln,     p) ; }
		else {
			m_flipper.addView (ln,     p) ;
			m_flipper.addView (m_list, p) ;
			setVisibility (GONE) ; }
		addView  (m_flipper, p) ;
		}
		super.onFinishInflate() ; }

	@Override
	public void onAnimationStart (Animation i_a) {}

	@Override
	public void onAnimationRepeat (Animation i_a) {}

	@Override
	public void onAnimationEnd (Animation i_a) {
		if  (!m_popup)
			 setVisibility (GONE) ; }

	private Animation m_anim_in ;
	private Animation m_anim_out ;
	private LinearLayout m_list ;
	private boolean      m_popup ;
	private ViewFlipper  m_flipper ;
	private final long     m_popup_duration ;
	private final boolean  m_popup_start ;
} /**
 * Class  :  PopupItem
 */

/* vim:set et ai ts=4 sw=4 ft=java fenc=utf8: */
