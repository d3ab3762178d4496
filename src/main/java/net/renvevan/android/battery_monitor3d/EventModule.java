/*
 * Background event service for the battery monitor. A widget-update broadcast refreshes all
 * widgets on a worker thread; a battery change or power connect/disconnect writes battery data
 * through DataModule.WriteBattData on a worker thread. onEventRun registers the MainEvents
 * broadcast map, and onEventEnd removes the status bar icon and clears the widgets.
 */
package net.renvevan.android.battery_monitor3d;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.IBinder;

import net.renvevan.android.libs.EventManager;
import net.renvevan.android.libs.EventMap;
import net.renvevan.android.libs.StartAction;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.gui.WidgetManager;

public final class EventModule extends EventManager
{
	@Override protected IBinder onEvent( StartAction i_action, boolean i_need_interface )
	{
		if( Event( AppWidgetManager.ACTION_APPWIDGET_UPDATE ) )
		{
			NewThreadTask( new Task(){ public void onTask( Status st )
			{
				new DataModule.WidgetModifier( EventModule.this ).UpdateAll();
			}}).Async();
		}
		else
		{
			// pw records whether any power-related broadcast matched; connect and disconnect
			// always set it.
			boolean pw = Event( Intent.ACTION_BATTERY_CHANGED );
			if( Event( Intent.ACTION_POWER_CONNECTED ) )
			{
				pw = true;
				// Builds a BatteryData from the intent together with the stored Config data and
				// marks it charging; disconnect does the same with not-charging.
				BatteryData t = new BatteryData( i_action.Intent() );
				t.CopyInfo( new BatteryData( new Config( this ) ) );
				t.SetStatus( BatteryManager.BATTERY_STATUS_CHARGING );
			}
			if( Event( Intent.ACTION_POWER_DISCONNECTED ) )
			{
				pw = true;
				BatteryData t = new BatteryData( i_action.Intent() );
				t.CopyInfo( new BatteryData( new Config( this ) ) );
				t.SetStatus( BatteryManager.BATTERY_STATUS_NOT_CHARGING );
			}
			if( pw )
			{
				NewThreadTask( new Task(){ public void onTask( Status st )
				{
					DataModule.WriteBattData( st, i_action.Intent() );
				}}).Async();
			}
		}
		// No binding interface is offered.
		return null;
	}
	@Override protected void onEventRun()
	{
		new MainEvents().Register( this );
		if( Config.GetDebug( this ) )
			Config.Debug( "***** battery monitor service start *****" );
	}
	@Override protected void onEventEnd()
	{
		DataModule.RemoveStatusbar( this );
		new DataModule.WidgetModifier( this ).UpdateRemove();
		if( Config.GetDebug( this ) )
			Config.Debug( "***** battery monitor service terminated *****" );
	}

	/**
	 * Both widget providers route their events to EventModule.
	 */
	public static final class WidgetEvents extends WidgetManager.Provider
	{
		public WidgetEvents()
		{
			super( EventModule.class );
		}
	}
	public static final class WidgetEventsNoBG extends WidgetManager.Provider
	{
		public WidgetEventsNoBG()
		{
			super( EventModule.class );
		}
	}
	public static final class MainEvents extends EventMap
	{
		public MainEvents()
		{
			super(
				EventModule.class,
				new Mapping( Intent.ACTION_BATTERY_CHANGED ),
				new Mapping( Intent.ACTION_POWER_CONNECTED ),
				new Mapping( Intent.ACTION_POWER_DISCONNECTED ),
				new Mapping( Intent.ACTION_BOOT_COMPLETED, new Filter(){ public boolean onEventFilter( StartAction o_sa )
				{
					// The boot broadcast starts the service only when Autorun is enabled in the
					// settings.
					return new Config( o_sa.Context() ).Autorun();
				}})
			);
		}
	}
}
