/*
 * Makes provider-wide widget updates observable in tests that install this shadow, as
 * EventModuleTest does.
 */
package net.renvevan.android.battery_monitor3d;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part of the host: an update addressed to a provider reaches every widget of
 * that provider that is placed, as the phone's widget service does. Robolectric's own shadow only
 * records updates addressed by widget id.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName i_provider, RemoteViews i_views) {
		// The ids come from earlier bindAppWidgetId calls, so only widgets bound beforehand
		// receive the views.
		updateAppWidget(getAppWidgetIds(i_provider), i_views);
	}
}
