/*
 * Builds a status-bar notification by subclassing the legacy Notification and filling its public
 * fields directly, with each setter returning this so calls can be chained. Changing the title,
 * description or pending intent re-runs setLatestEventInfo with the current title, description and
 * intent. FlushModification stamps when with DateTime.GetTime() and posts the notification under
 * the fixed id through the system NotificationManager. The no-argument form cancels the
 * notification instead when no default intent has been set. Layout returns an inner Widget that
 * shares the context, id and default intent and sets a custom content view before posting through
 * the outer bar.
 */
package net.renvevan.android.libs.gui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.StartAction;

public class NotificationBar extends Notification {
	public NotificationBar (Context o_context, int i_notification_id, PendingIntent i_default) {
		m_context = o_context ;
		m_nid     = i_notification_id ;
		m_default_intent = i_default ; }

	public NotificationBar (Context o_context, int i_notification_id, Class<?> i_class) {
		m_context = o_context ;
		m_nid     = i_notification_id ;
		m_default_intent = new StartAction (m_context, i_class) . Pending(); }

	/**
	 * No default intent is set here, so a later no-argument FlushModification cancels the
	 * notification unless PendingIntent is called first.
	 */
	public NotificationBar (Context o_context, int i_notification_id) {
		m_context = o_context ;
		m_nid     = i_notification_id ; }

	public final NotificationBar Icon (int i_icon) {
		icon  = i_icon ;
		return  this ; }

	/**
	 * Overwrites the whole flags word rather than adding to it, so several flags must be combined
	 * with | before they are passed in.
	 */
	public final NotificationBar Flag (int i_flag) {
		flags = i_flag ;
		return  this ; }

	public final NotificationBar Title (int i_title) {
		return  Title (GetString (i_title)) ; }

	public final NotificationBar Title (CharSequence i_title) {
		m_title = i_title ;
		// Refreshes the expanded entry with the default intent, so the title shown always pairs
		// with the description stored so far.
		m_pending_intent (m_default_intent) ;
		return  this ; }

	public final NotificationBar Ticker (int i_ticker) {
		tickerText = GetString (i_ticker) ;
		return  this ; }

	public final NotificationBar Ticker (CharSequence i_ticker) {
		tickerText = i_ticker ;
		return  this ; }

	public final NotificationBar Description (int i_description) {
		return  Description (GetString (i_description)) ; }

	public final NotificationBar Description (CharSequence i_description) {
		m_description = i_description ;
		m_pending_intent (m_default_intent) ;
		return  this ; }

	public final NotificationBar TickerDescription (int i_ticker_description) {
		Ticker      (i_ticker_description) ;
		Description (i_ticker_description) ;
		return  this ; }

	public final NotificationBar TickerDescription (CharSequence i_ticker_description) {
		Ticker      (i_ticker_description) ;
		Description (i_ticker_description) ;
		return  this ; }

	public final NotificationBar PendingIntent (Class<?> i_class) {
		return  PendingIntent (new StartAction (m_context, i_class) . Pending()) ; }

	/**
	 * Becomes the new default as well as the current intent, so later no-argument flushes and
	 * Widget fallbacks use it.
	 */
	public final NotificationBar PendingIntent (PendingIntent i_default_intent) {
		m_default_intent = i_default_intent ;
		m_pending_intent (i_default_intent) ;
		return  this ; }

	public final Widget Layout (int i_layout_id) {
		return  new   Widget (i_layout_id) ; }

	public final Context Context() {
		return  m_context ; }

	public final String GetString (int i_resource_id) {
		return  Context().getString (i_resource_id) ; }

	/**
	 * A null intent falls back to the default in m_pending_intent; the time is restamped on every
	 * post, so the entry sorts as new.
	 */
	public final void   FlushModification (PendingIntent i_pending) {
		m_pending_intent (i_pending) ;
		when = DateTime.GetTime() ;
		m_manager().notify (m_nid, this) ; }

	public final void   FlushModification (StartAction i_action) {
		FlushModification (i_action.Pending()) ; }

	public final void   FlushModification (Class<?> i_class) {
		FlushModification (new StartAction (m_context, i_class) . Pending()) ; }

	public final void   FlushModification() {
		// Without a default intent there is nothing to open, so the notification with this id is
		// removed instead of posted.
		if      (m_default_intent == null)
			m_manager() . cancel (m_nid) ;
		else {
			// Only fills a missing content intent, so an intent already set through
			// setLatestEventInfo is kept.
			if (contentIntent == null) contentIntent = m_default_intent ;
			when = DateTime.GetTime() ;
			m_manager() . notify (m_nid, this) ; } }

	private final NotificationManager m_manager() {
		return  (NotificationManager) m_context . getSystemService (Context.NOTIFICATION_SERVICE) ; }

	/**
	 * setLatestEventInfo always receives both stored strings, so changing one re-sends the other
	 * unchanged.
	 */
	private void m_pending_intent (PendingIntent i_pending) {
		setLatestEventInfo (
			m_context
		,	m_title
		,	m_description
		,	i_pending == null ? m_default_intent : i_pending) ; }

	private final Context m_context ;
	private final int     m_nid     ;
	private       CharSequence m_title ;
	private       CharSequence m_description ;
	private       PendingIntent m_default_intent ;

	public final class Widget extends WidgetManager.Modifier {
		public Widget (int i_layout) {
			super (NotificationBar.this.m_context, NotificationBar.this.m_nid, i_layout) ;
			// Starts from the default intent, so flushing without choosing one opens the default
			// target.
			contentIntent = m_default_intent ; }

		public void FlushModification (PendingIntent i_pending) {
			// A null argument keeps the default intent rather than leaving the notification
			// without one.
			contentIntent =
				i_pending == null ? m_default_intent : i_pending ;
			FlushModification() ; }

		public void FlushModification (StartAction i_action) {
			contentIntent =
				i_action == null ? m_default_intent : i_action.Pending() ;
			FlushModification() ; }

		public void FlushModification (Class<?> i_class) {
			contentIntent =
				i_class  == null ? m_default_intent :
					new StartAction (Context(), i_class) . Pending() ;
			FlushModification() ; }

		@Override
		public void FlushModification() {
			// Builds the content view with RemoteViews(0) before handing over to the outer
			// no-argument flush, which may cancel instead of posting when no default intent
			// exists.
			contentView = RemoteViews (0) ;
			NotificationBar.this.FlushModification() ; }
	} /**
	 * Class  :  Widget
	 */
} /**
 * Class  :  NotificationBar
 */

/* vim:set et ai ts=4 sw=4 ft=java fenc=utf8: */
