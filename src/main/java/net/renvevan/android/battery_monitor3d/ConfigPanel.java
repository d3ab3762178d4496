/*
 * Settings screen that ties each control to a Config preference: onCreate loads the stored values
 * into checkboxes, seekbars and sound captions, and each listener callback writes a change
 * straight back through a fresh Config. Picking a ringtone takes two steps: a select dialog stores
 * the chosen index through RingList, then OK opens a play-time dialog when a sound is set and
 * GetDlgLooping reports true. Clearing and exporting the battery log each ask for confirmation,
 * then run on a background task and post their result dialogs back through context tasks. The
 * dialog fields let shared callbacks tell by identity which dialog fired.
 */
package net.renvevan.android.battery_monitor3d;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.Variant;
import net.renvevan.android.libs.gui.ClickItem;
import net.renvevan.android.libs.gui.DialogManager;
import net.renvevan.android.libs.gui.LayoutManager;
import net.renvevan.android.libs.gui.ListenerInfo;
import net.renvevan.android.libs.gui.SeekbarItem;
import net.renvevan.android.libs.gui.ViewsActivity;

public final class ConfigPanel
	extends ViewsActivity
	implements
		DialogManager.ListenerYESNO,
		DialogManager.ListenerSELECT,
		ClickItem.Listener,
		SeekbarItem.Listener,
		View.OnClickListener
{
	private DialogManager.CommonDialog m_dlg;

	/**
	 * Select dialogs are kept so onDialogOK and onDialogSELECT can tell the upper pick from the
	 * lower by reference.
	 */
	private DialogManager.CommonDialog m_audio_upper;
	private DialogManager.CommonDialog m_audio_lower;

	/**
	 * Play-time dialogs; m_audio_time is the edit field of whichever one m_playtime_view built
	 * last, and m_playtime_edit reads it.
	 */
	private DialogManager.CommonDialog m_audio_upper_time;
	private DialogManager.CommonDialog m_audio_lower_time;
	private EditText m_audio_time;

	private DialogManager.CommonDialog m_wait_dlg;
	/**
	 * Set in onClick before the export task starts, and read by m_export on the worker thread.
	 */
	private File m_location;

	private RingList m_audio;

	@Override public void onCreate( Variant.Interface i_b )
	{
		Views( R.layout.setting );
		Config c = new Config( this );
		c.UpdateVersion();

		Views().Button( this, R.id.cid_cfg_clear );
		Views().Button( this, R.id.cid_cfg_export );
		Views().ClickItem( this, R.id.cid_cfg_icon ).SetCheck( c.Icon() );
		Views().ClickItem( this, R.id.cid_cfg_simplelist ).SetCheck( c.Simple() );
		Views().ClickItem( this, R.id.cid_cfg_fahrenheit ).SetCheck( c.TempUnit() );
		// These four checks are set with From.PROGRAM so onItemClicked can tell them from user
		// taps; the vibration sample runs only for USER.
		Views().ClickItem( this, R.id.cid_cfg_upper ).SetCheck( c.Upper(), ListenerInfo.From.PROGRAM);
		Views().ClickItem( this, R.id.cid_cfg_lower ).SetCheck( c.Lower(), ListenerInfo.From.PROGRAM );
		Views().ClickItem( this, R.id.cid_cfg_upper_vibr ).SetCheck( c.UpperVib(), ListenerInfo.From.PROGRAM  );
		Views().ClickItem( this, R.id.cid_cfg_lower_vibr ).SetCheck( c.LowerVib(), ListenerInfo.From.PROGRAM  );
		Views().ClickItem( this, R.id.cid_cfg_autorun ).SetCheck( c.Autorun() );
		Views().ClickItem( this, R.id.cid_cfg_ticker ).SetCheck( c.Ticker() );
		Views().SeekbarItem( this, R.id.cid_cfg_upper_seek ).SetProgress( c.UpperLimit() );
		Views().SeekbarItem( this, R.id.cid_cfg_lower_seek ).SetProgress( c.LowerLimit() );
		Views().SeekbarItem( this, R.id.cid_cfg_logday ).SetProgress( c.Logday() );

		// The RingList must exist before the captions, since their titles come from it.
		m_audio = new RingList( Scope() );
		Views().ClickItem( this, R.id.cid_cfg_upper_sound ).SetCaption(
			getString( R.string.cfg_upper_sound ) +
			m_audio.GetDlgTitle( c.UpperAudio() )
		);
		Views().ClickItem( this, R.id.cid_cfg_lower_sound ).SetCaption(
			getString( R.string.cfg_lower_sound ) +
			m_audio.GetDlgTitle( c.LowerAudio() )
		);

	}

	/**
	 * Builds the dialog entries with the "no sound" label at index 0 and the ringtone titles
	 * shifted up by one, so two titles give three entries; a null list counts as empty.
	 */
	private String[] m_audio_list()
	{
		String[] s = m_audio.GetStringList( "title" );
		if( s == null )s = new String[0];
		final String[] l = new String[ s.length + 1 ];
		l[0] = getString( R.string.cfg_nosound );
		System.arraycopy( s, 0, l, 1, s.length );
		return l;
	}
	private View m_playtime_view( long i_time )
	{
		LayoutManager.ContextInterface ci = LayoutManager.Activity.Views.ContextInterface( this, R.layout.playtime );
		// Rounds milliseconds to whole seconds: 2499 gives 2 and 2500 gives 3; anything under 500
		// rounds to 0 and is shown as 3.
		long l = ( i_time + 500 ) / 1000;
		if( l == 0 )
			l = 3;
		m_audio_time = ci.EditText( R.id.ptid_edit );
		m_audio_time.setText( String.valueOf( l ) );
		return ci.View();
	}
	/**
	 * Seconds in the field become milliseconds ("5" gives 5000). Unparsable text or 0 falls back
	 * to the default play time.
	 */
	private long m_playtime_edit()
	{
		long l = 0;
		try
		{
			l = Long.parseLong( m_audio_time.getText().toString() ) * 1000; 
		}
		catch( Throwable t )
		{
		}
		if( l == 0 )
			l = Config.DEFAULT_PLAY_TIME;
		return l;
	}

	private void m_audio_upper_select()
	{
		m_audio_upper = DialogManager.NewDialogSELECT(
			null, this, this, 
			R.string.dialog_ringtone_select, m_audio_list(), m_audio.GetDlgIndexUpper()
		);
		m_audio_upper.show();
	}
	private void m_audio_lower_select()
	{
		m_audio_lower = DialogManager.NewDialogSELECT(
			null, this, this, 
			R.string.dialog_ringtone_select, m_audio_list(), m_audio.GetDlgIndexLower()
		);
		m_audio_lower.show();
	}
	/**
	 * After storing the index, the caption is rebuilt from the audio value saved in Config, so it
	 * shows what was saved.
	 */
	private void m_audio_upper_select( int i_index )
	{
		m_audio.SetDlgUpperRingtone( i_index );
		Views().ClickItem( R.id.cid_cfg_upper_sound ).SetCaption(
			getString( R.string.cfg_upper_sound ) +
			m_audio.GetDlgTitle( new Config( this ).UpperAudio() )
		);
	}
	private void m_audio_lower_select( int i_index )
	{
		m_audio.SetDlgLowerRingtone( i_index );
		Views().ClickItem( R.id.cid_cfg_lower_sound ).SetCaption(
			getString( R.string.cfg_lower_sound ) +
			m_audio.GetDlgTitle( new Config( this ).LowerAudio() )
		);
	}
	private void m_audio_upper_ok()
	{
		// The play-time dialog appears only when a sound is chosen (nonzero) and RingList reports
		// a looping tone; otherwise OK does nothing more.
		if( new Config( this ).UpperAudio() != 0 && m_audio.GetDlgLooping())
		{
			m_audio_upper_time = DialogManager.NewDialogOK( this, this, 0 );
			m_audio_upper_time.Views( m_playtime_view( new Config( this ).UpperAudioTime() ) );
			m_audio_upper_time.show();
		}
	}
	private void m_audio_lower_ok()
	{
		if( new Config( this ).LowerAudio() != 0 && m_audio.GetDlgLooping() )
		{
			m_audio_lower_time = DialogManager.NewDialogOK( this, this, 0 );
			m_audio_lower_time.Views( m_playtime_view( new Config( this ).LowerAudioTime() ) );
			m_audio_lower_time.show();
		}
	}

	/**
	 * Keeps lower at or below upper: moving upper to 30 while lower is 40 also sets the lower
	 * seekbar to 30.
	 */
	private final void m_upper_limit( int i_limit )
	{
		final Config c = new Config( this );
		c.UpperLimit( i_limit );
		if( i_limit < c.LowerLimit() )
			Views().SeekbarItem( R.id.cid_cfg_lower_seek ).SetProgress( i_limit );
	}
	/**
	 * Mirror rule: moving lower to 70 while upper is 60 also sets the upper seekbar to 70.
	 */
	private final void m_lower_limit( int i_limit )
	{
		final Config c = new Config( this );
		c.LowerLimit( i_limit );
		if( i_limit > c.UpperLimit() )
			Views().SeekbarItem( R.id.cid_cfg_upper_seek ).SetProgress( i_limit );
	}

	/**
	 * The only YES/NO dialog routed here is the clear-log confirmation; export uses its own
	 * listener. The log is cleared off the UI thread, and the result dialog is posted back through
	 * a context task.
	 */
	public void onDialogYESNO( DialogManager.CommonDialog i_dlg, boolean i_cancel )
	{
		if( !i_cancel )
		{
			NewThreadTask( new Task(){
				public void onTask( final Status o_st )
				{
					DataModule.BatteryLog log = new DataModule.BatteryLog( o_st.Scope() );
					log.ClearLog();
					o_st.NewContextTask( new Task(){public void onTask( Status st )
					{
						DialogManager.NewDialogOK( null, ConfigPanel.this, R.string.cfg_logclear, R.string.cfg_logclear_result ).show();
					}}).Async();
				}
			}).Async();
		}
	}
	/**
	 * Matches the dialog by reference: OK on a select dialog may open the play-time dialog, and OK
	 * on a play-time dialog stores the edited milliseconds.
	 */
	public void onDialogOK( DialogManager.CommonDialog o_dlg, boolean i_cancel )
	{
		if( o_dlg == m_audio_upper )
		{
			m_audio_upper_ok();
		}
		else if( o_dlg == m_audio_lower )
		{
			m_audio_lower_ok();
		}
		else if( o_dlg == m_audio_upper_time )
			new Config( this ).UpperAudioTime( m_playtime_edit() );
		else if( o_dlg == m_audio_lower_time )
			new Config( this ).LowerAudioTime( m_playtime_edit() );
	}
	/**
	 * Each pick is applied as it is made, before any OK.
	 */
	public boolean onDialogSELECT( DialogManager.CommonDialog o_dlg, int i_index )
	{
		if( o_dlg == m_audio_upper )
		{
			m_audio_upper_select( i_index );
		}
		else if( o_dlg == m_audio_lower )
		{
			m_audio_lower_select( i_index );
		}
		return false;
	}
	public void onItemClicked( ClickItem i_item, ClickItem.EventType i_chk, ListenerInfo i_info )
	{
		final int id = i_item.getId();
		// Any event other than CLICKED_OR_CHECKED counts as unchecked.
		final boolean chk = i_chk == ClickItem.EventType.CLICKED_OR_CHECKED;
		final Config c = new Config( this );
		if( id == R.id.cid_cfg_icon )
		{
			c.Icon( chk );
			// The status bar icon is shown or removed at once, not on the next battery event.
			if( chk )
				DataModule.UpdateStatusbar( this );
			else
				DataModule.RemoveStatusbar( this );
			Views().PopupItem( R.id.cid_cfg_icon_popup ).Popup( chk );
		}
		else if( id == R.id.cid_cfg_simplelist )
			c.Simple( chk );
		else if( id == R.id.cid_cfg_fahrenheit )
			c.TempUnit( i_chk == ClickItem.EventType.CLICKED_OR_CHECKED );
		else if( id == R.id.cid_cfg_upper )
		{
			c.Upper( chk );
			Views().PopupItem( R.id.cid_cfg_upper_popup ).Popup( chk );
		}
		else if( id == R.id.cid_cfg_lower )
		{
			c.Lower( chk );
			Views().PopupItem( R.id.cid_cfg_lower_popup ).Popup( chk );
		}
		else if( id == R.id.cid_cfg_upper_vibr )
		{
			c.UpperVib( chk );
			// Only real taps run the vibration sample, so the PROGRAM-sourced checks set in
			// onCreate stay silent.
			if( chk && i_info.from == ListenerInfo.From.USER )
				DataModule.RunVibrate( this );
		}
		else if( id == R.id.cid_cfg_lower_vibr )
		{
			c.LowerVib( chk );
			if( chk && i_info.from == ListenerInfo.From.USER )
				DataModule.RunVibrate( this );
		}
		else if( id == R.id.cid_cfg_autorun )
			c.Autorun( chk );
		else if( id == R.id.cid_cfg_ticker)
			c.Ticker( chk );
		else if( id == R.id.cid_cfg_upper_sound )
		{
			m_audio_upper_select();
		}
		else if( id == R.id.cid_cfg_lower_sound )
		{
			m_audio_lower_select();
		}
	}

	public void onClick( View i_v )
	{
		final int id = i_v.getId();
		if( id == R.id.cid_cfg_clear )
		{
			m_dlg = DialogManager.NewDialogYESNO( this, this, R.string.cfg_logclear, R.string.cfg_logclear_confirm );
			m_dlg.show();
		}
		else if( id == R.id.cid_cfg_export )
		{
			// The export target is a fixed folder under the external storage root; the
			// confirmation shows its full path.
			m_location = Environment.getExternalStorageDirectory();
			m_location = new File( m_location, "BatteryMonitor3Log" );
			DialogManager.NewDialogYESNO( new DialogManager.ListenerYESNO() { public void onDialogYESNO( DialogManager.CommonDialog o_dlg, boolean i_cancel )
			{
				if( !i_cancel )
				{
					// After confirmation the export runs on a worker thread.
					NewThreadTask( new Task(){ public void onTask( Status i_st )
					{
						m_export( i_st );
					}}).Async();
				}
			}}, this, R.string.app_confirm, getString( R.string.cfg_export_detail, m_location.toString() ) ).show(); 
		}
	}

	private void m_export( final Task.Status i_st )
	{
		final boolean dbg = Config.GetDebug( this );
		// Builds the file name from the SQL date text: each space becomes "_" and each ":" becomes
		// "-", then ".csv" is appended.
		String s = DateTime.GetSQLDate();
		s = s.replace( ' ','_' ).replace( ':', '-' );
		s += ".csv";
		File src = new File( m_location, s );
		// The wait dialog is posted asynchronously, so reading the log goes on without waiting for
		// it.
		i_st.NewContextTask( new Task(){ public void onTask( Status i_st){
			m_wait_dlg = DialogManager.NewDialogWAIT( null, ConfigPanel.this, null, false, false);
			m_wait_dlg.show();
		}}).Async();

		DataModule.BatteryLog log = new DataModule.BatteryLog( i_st.Scope() );
		// Null selection and ordering arguments select every log row with all columns.
		log.Cursor( (String)null, log.AllColumns(), (String)null );
		if( dbg )
		{
			Config.Debug( "file name : " + src.toString() );
			Config.Debug( "log count : " + log.CursorCount() );
		}
		// mkdirs also returns false when the folder already exists, so a false result is only
		// logged; a real failure shows up as a FileWriter error.
		if( !m_location.mkdirs() )
		{
			if( dbg )
				Config.Debug( "fail to create exporting directory" );
		}
		final boolean err;
		FileWriter fw = null;
		try
		{
			fw = new FileWriter( src );
			// Header row: the column names from the string array, joined with commas.
			String[] s2 = i_st.Context().getResources().getStringArray( R.array.cfg_export_columns );
			for( int i = 0; i != s2.length; i++ )
			{
				if( i != 0 )
					fw.append( ',' );
				fw.write( s2[i] );
			}
			fw.append( '\n' );
			Config cfg = new Config( i_st.Context() );
			if( log.CursorFirst() )
			{
				do
				{
					// One CSV row per log record, normalized against the current config; values
					// are written without quoting.
					StringBuffer sb = new StringBuffer();
					BatteryData bd = new BatteryData( log );
					bd.Normalize( cfg );
					sb		.append( bd.info_date ).append( "," )
							.append( bd.GetLevel() ).append( "," )
							.append( bd.GetTemperature() ).append( "," )
							.append( bd.StringStatus( this ) ).append(",")
							.append( bd.StringPlugged( this ) ).append(",")
							.append( bd.StringHealth( this ) ).append(",")
							.append( bd.GetTechnology() ).append("\n");
					fw.write( sb.toString() );
				}
				while( log.CursorNext() );
			}
			fw.close();
		}
		catch( Throwable th )
		{
			// Any throw leaves fw null, which is what marks the export as failed; on success fw
			// stays non-null after close.
			if( fw != null )
				try{fw.close();}catch( Throwable t ){}
			fw = null;
		}
		err = fw == null;
		// Back on the context task, the wait dialog is dismissed and the result is reported.
		i_st.NewContextTask( new Task(){ public void onTask( Status i_st ){
			m_wait_dlg.dismiss();
			DialogManager.NewDialogOK( null, ConfigPanel.this, err ? R.string.cfg_export_fail : R.string.cfg_export_ok).show();
		}}).Async();

	}


	/**
	 * Routes each seekbar: the two limits go through the ordering rules above, and logday is saved
	 * as is.
	 */
	public void onItemSeek( SeekbarItem i_seek, int i_pos, ListenerInfo i_info )
	{
		final int id = i_seek.getId();
		if( id == R.id.cid_cfg_upper_seek )
			m_upper_limit( i_pos );
		else if( id == R.id.cid_cfg_lower_seek )
			m_lower_limit( i_pos );
		else if( id == R.id.cid_cfg_logday )
			new Config( this ).Logday( i_pos );
	}
}
