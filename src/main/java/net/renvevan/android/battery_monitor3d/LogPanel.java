/*
 * Shows the battery log either as a scrolling list of records or as one of five graphs drawn into
 * a bitmap. ChangeGraph picks the view: index 0 loads the list on the calling thread, and indices
 * 1 to 5 run a thread task that queries the log, sets the axis ranges and draws into the bitmap
 * through a chain of grid and paint helpers. The list adapter callbacks read m_view_index to
 * choose between list rows and the graph item, and they read m_graph_status to show a progress
 * spinner until m_graph_finish sets it to 1. The list loads rows 20 at a time as the user scrolls,
 * under the activity lock that also guards m_data_finish.
 */
package net.renvevan.android.battery_monitor3d;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.StartAction;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.Task.Status;
import net.renvevan.android.libs.Variant;
import net.renvevan.android.libs.gui.ClickItem;
import net.renvevan.android.libs.gui.ClickItem.EventType;
import net.renvevan.android.libs.gui.DialogManager;
import net.renvevan.android.libs.gui.LayoutManager;
import net.renvevan.android.libs.gui.ListItem;
import net.renvevan.android.libs.gui.ListenerInfo;
import net.renvevan.android.libs.gui.MenuInterface;
import net.renvevan.android.libs.gui.OptionMenu;
import net.renvevan.android.libs.gui.ViewsActivity;

public final
class LogPanel extends ViewsActivity implements
	ClickItem.Listener, DialogManager.ListenerSELECT, DialogManager.ListenerYESNO,
	ListItem.DataListener, ListItem.LayoutListener
{
	/**
	 * 0 while a graph is being drawn, and 1 once m_graph_finish has drawn the axes and the bitmap
	 * is ready to show.
	 */
	private final SharedStatus m_graph_status = new SharedStatus();
	/**
	 * Index of the view now shown: 0 is the record list, 1 to 5 are graphs, and the initial -1
	 * means nothing has been drawn yet.
	 */
	private final SharedStatus m_view_index = new SharedStatus( -1 );
	private DataModule.BatteryLog m_batterylog;
	private Task.Controller m_task_controller;
	private TextView m_progress_text;
	/**
	 * Two-element [min, max] axis ranges, rebuilt by m_batterylog_get for each graph and then read
	 * by m_graph_prepare and the grid helpers.
	 */
	private long[] m_rage_x, m_rage_y;
	/**
	 * The canvas and scale exist only while a graph is drawn; m_graph_finish nulls them, but
	 * m_bitmap stays so onItemView can show it.
	 */
	private Canvas m_canvas;
	private Bitmap m_bitmap;
	private GraphScale m_graph_scale;

	private
	ListItem m_logview(){ return Views().ListItem( R.id.cid_graph_view ); }

	/**
	 * Asks the list to rebuild its items through an asynchronous context task, the same route the
	 * drawing code uses to reach views, so it can be called from the drawing thread.
	 */
	private
	void m_logview_update()
	{
		NewContextTask(new Task() {
			@Override
			public void onTask( Status o_st ) {
				m_logview().ListItemModified();
			}
		}).Async();
	}

	//
	// --- Activity ---
	//
	@Override
	public
	void onCreate( final Variant.Interface i_sv )
	{
		// drop info service
		RingList.InstantStop();

		// The log is created before the views are bound, because the list callbacks registered
		// below read it.
		m_batterylog = new DataModule.BatteryLog( Scope() );

		StartAction.StartService( this, EventModule.class );
		new Config( this ).CheckVersion();
		Views( R.layout.log );
		Views().ClickItem( this, R.id.cid_graph_type );
		Views().ListItem( this, this, R.id.cid_graph_view );
	}

	/**
	 * Each resume redraws whatever graph the stored configuration names.
	 */
	@Override
	public
	void onResume()
	{
		super.onResume();
		ChangeGraph( new Config( this ).Graph() );
	}

	//
	// --- ClickItem.Listener
	//
	@Override
	public
	void onItemClicked(
		ClickItem i_item,
		EventType i_clk,
		ListenerInfo i_info
	){
		// Any click event other than UNCHECKED opens the graph-type chooser, with the stored graph
		// preselected.
		if( i_clk != EventType.UNCHECKED ){
			DialogManager.NewDialogSELECT(
				null,
				this,
				this,
				null,
				getResources().getStringArray( R.array.graph_types ),
				new Config( this ).Graph()
			).show();
		}
	}

	//
	// --- DialogManager.Listener
	//
	@Override
	public
	void onDialogOK( DialogManager.CommonDialog o_di, boolean i_cancel ){}

	/**
	 * The chosen index goes through Config.Graph(i_index), and its result is passed to
	 * ChangeGraph; returning true accepts the selection.
	 */
	@Override
	public
	boolean onDialogSELECT( DialogManager.CommonDialog o_di, int i_index )
	{
		ChangeGraph( new Config( this ).Graph( i_index ) );
		return true;
	}

	/**
	 * Only a confirmed exit stops the event service before closing; a cancelled dialog leaves both
	 * running.
	 */
	@Override
	public
	void onDialogYESNO( final DialogManager.CommonDialog o_dlg, boolean i_cancel )
	{
		if( !i_cancel ){
			StartAction.StopService( this, EventModule.class );
			finish();
		}
	}

	//
	// --- Options
	//
	@Override
	public
	OptionMenu onOptionMenu()
	{
		// Each branch handles its own item and then returns false. Settings starts ConfigPanel and
		// closes this activity. The list item launches the system power-usage screen by explicit
		// component, and any Throwable from that launch shows a "not found" dialog instead.
		return new OptionMenu( null, new MenuInterface.Selected(){
			@Override
			public
			boolean onMenuSelected( MenuInterface.ItemInfo i_info )
			{
				int id = i_info.GetID();

				if( id == R.id.mid_setting ){
					StartAction.StartActivity( LogPanel.this, ConfigPanel.class );
					LogPanel.this.finish();
				} else if( id == R.id.mid_exit ){
					DialogManager.NewDialogYESNO(
						LogPanel.this, LogPanel.this, R.string.app_confirm, R.string.app_exit
					).show();
				} else if( id == R.id.mid_about ){
					DataModule.AboutDialog( LogPanel.this, false );
				} else if( id == R.id.mid_list ){
					try{
						new StartAction( LogPanel.this,
								Intent.ACTION_MAIN,
								Intent.CATEGORY_LAUNCHER
							)
							.Component( "com.android.settings",
								"com.android.settings.fuelgauge.PowerUsageSummary"
							)
							.Flags(
								Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
							)
							.StartActivity();
					} catch( Throwable e ){
						DialogManager.NewDialogOK( null,
							LogPanel.this,
							"Not found on this system"
						).show();
					}
				}
				return false;
			}
		}, R.menu.main);
	}

	// ******************************* Graph ********************************
	//
	// --- graph type ---
	//
	public
	void ChangeGraph( int i_index )
	{
		// cancel task
		if( m_task_controller != null ){
			// Waits for the previous drawing task to end before starting another, because both
			// would share m_canvas, m_bitmap and m_graph_scale. It holds no lock on the activity
			// while it waits, since that task takes it to post its drawing to this thread.
			// A graph cut short here is drawn again when it is chosen again.
			if( !m_task_controller.Cancel() ) m_view_index.Put( -1 );
			m_task_controller.CancelWait();
		}
		m_task_controller = null;

		// range check
		if( i_index < 0 ) i_index = 0;
		// A negative index or one past the end of graph_types falls back to 0, the record list, so
		// a stale stored value cannot index past the caption array.
		String sa[] = getResources().getStringArray( R.array.graph_types );
		if( i_index >= sa.length ) i_index = 0;

		// change caption
		Views().ClickItem( R.id.cid_graph_type ).SetCaption( sa[ i_index ] );

		final int idx = i_index;
		// The list is reset and loaded right here, with no task. Graphs 1 to 5 run in a thread
		// task whose controller is kept, so the next call can cancel it.
		if( idx == 0 ){
			m_view_index.Set( idx );
			m_details_list( 0 );
			m_logview_update();
		} else {
			m_task_controller = NewThreadTask(new Task(){
				@Override
				public
				void onTask( Status i_st )
				{
					// Set returns false only when the index actually changed, so choosing the
					// graph already shown does not redraw it. The initial -1, and the -1 that
					// ChangeGraph puts after cutting a graph short, make sure the choice draws.
					if( m_view_index.Set( idx ) == false ){
						m_change_graph( i_st, idx );
					}
				}
			}).Async();
		}
	}

	/**
	 * Status 0 makes onItemView show the spinner until the chosen drawer reaches m_graph_finish.
	 * Case 0 draws nothing, but the view is still refreshed.
	 */
	private
	void m_change_graph( final Status i_st, int i_index )
	{
		// prepare
		m_graph_status.Put( 0 );

		// switch
		switch( i_index ){
		case 0:
			break;
		case 1:
			m_graph_level_line( i_st );
			break;
		case 2:
			m_graph_level_hist( i_st );
			break;
		case 3:
			m_graph_temp_line( i_st );
			break;
		case 4:
			m_graph_temp_hist( i_st );
			break;
		case 5:
			m_graph_scatt( i_st );
			break;
		}

		// update view
		m_logview_update();
	}

	//
	// --- minmax of total range ---
	//
	private static
	void GetMinmaxRange( long o_minmax[], long i_range )
	{
		// Widens a [min, max] pair to span at least i_range values and always pushes max up. For
		// 20..22 with range 5, rzmin=(4-2)/2=1 and rzmax=(5-2)/2=1, giving 19..23. For 20..23,
		// rzmin=0 and rzmax=1, giving 20..24, and then the min>0 rule lowers it to 19. For 10..30
		// no padding applies, so it becomes 9..31. A min of 0 is never pushed negative by that
		// last rule.
		long mima = o_minmax[ 1 ] - o_minmax[ 0 ];
		long rzmin = 0;
		long rzmax = 0;

		if( mima < i_range - 1 ){
			rzmin = ( ( i_range - 1 ) - mima ) / 2;
			rzmax = ( i_range - mima ) / 2;
			o_minmax[ 0 ] -= rzmin;
			o_minmax[ 1 ] += rzmax;
		}
		if( rzmin == 0 && o_minmax[ 0 ] > 0 ){
			o_minmax[ 0 ] -=1;
		}
		if( rzmax == 0 ){
			o_minmax[ 1 ] += 1;
		}
	}

	/**
	 * Runs the query, reads the min and max of the first two result columns, and maps them through
	 * the filter's scale functions. The filter's GetMinmax then adjusts the ranges in place. With
	 * no filter the raw values are used. Returns the row count that GetMinMax01 reports.
	 */
	private
	int m_batterylog_get( String i_columns_xy[], long i_now, GraphFilter i_filter )
	{
		final boolean dbg = Config.GetDebug( this );

		// query
		m_batterylog.QueryXY( i_now, i_columns_xy );

		long[] min = new long[ 2 ];
		long[] max = new long[ 2 ];
		int n = m_batterylog.GetMinMax01( min, max );

		if( dbg ){
			Config.Debug( "min max count : " + n );
			Config.Debug( "min max min[0] : " + min[ 0 ] );
			Config.Debug( "min max max[0] : " + max[ 0 ] );
			Config.Debug( "min max min[1] : " + min[ 1 ] );
			Config.Debug( "min max max[1] : " + max[ 1 ] );
		}

		m_rage_x = new long[ 2 ];
		m_rage_y = new long[ 2 ];

		m_rage_x[ 0 ] = ( i_filter == null )? min[ 0 ] : i_filter.GetScaleX( min[ 0 ] );
		m_rage_x[ 1 ] = ( i_filter == null )? max[ 0 ] : i_filter.GetScaleX( max[ 0 ] );
		m_rage_y[ 0 ] = ( i_filter == null )? min[ 1 ] : i_filter.GetScaleY( min[ 1 ] );
		m_rage_y[ 1 ] = ( i_filter == null )? max[ 1 ] : i_filter.GetScaleY( max[ 1 ] );

		if( i_filter != null ){
			i_filter.GetMinmax( m_rage_x, m_rage_y );
		}

		if( dbg ){
			Config.Debug( "min max filtered x min : " + m_rage_x[ 0 ] );
			Config.Debug( "min max filtered x max : " + m_rage_x[ 1 ] );
			Config.Debug( "min max filtered y min : " + m_rage_y[ 0 ] );
			Config.Debug( "min max filtered y max : " + m_rage_y[ 1 ] );
		}
		return n;
	}

	//
	// --- paint ---
	//
	private
	float m_graph_dp( int i_rid )
	{
		// getDimension returns the resource dimension already converted to pixels for this
		// display.
		return getResources().getDimension( i_rid );
	}

	/**
	 * Returns true when the caller must stop drawing, either because the bitmap could not be made
	 * or because the task was cancelled. The bitmap is 80% of the display width at about 3:4
	 * height. For a 480-pixel-wide display, w=384 and h=(1152+2)/4=288.5, which rounds to a
	 * 384x289 bitmap.
	 */
	private
	boolean m_graph_prepare( Status i_st )
	{
		// canvas bitmap ? hmm...need optimize
		final WindowManager wm = (WindowManager)getSystemService( WINDOW_SERVICE );
		final Display dsp = wm.getDefaultDisplay();

		float w = dsp.getWidth() * 0.8f;
		float h = ( 3f * w + 2f ) / 4f;

		// init scale class
		final GraphScale.InitParam ip = new GraphScale.InitParam();
		ip.screen_x = w;
		ip.screen_y = h;
		ip.character_count_height = 28f;
		ip.x_min = m_rage_x[ 0 ];
		ip.x_max = m_rage_x[ 1 ];
		ip.y_min = m_rage_y[ 0 ];
		ip.y_max = m_rage_y[ 1 ];

		m_graph_scale = new GraphScale( ip );

		// create scheme bitmap
		NewContextTask( new Task(){
			@Override
			public
			void onTask( Status i_st )
			{
				try{
					m_bitmap = Bitmap.createBitmap(
						(int)( w + 0.5f ),
						(int)( h + 0.5f ),
						Bitmap.Config.ARGB_4444
					);
					m_canvas = new Canvas( m_bitmap );
					m_graph_scale.DrawClear( m_canvas, 0xFFFFFFFF );
				} catch( Throwable e ){
					// All three are nulled together, so the null check on m_bitmap below stands
					// for the whole drawing state.
					m_bitmap = null;
					m_canvas = null;
					m_graph_scale = null;
				}
			}
		}).Wait();

		// error check
		if( m_bitmap == null ){
			NewContextTask( new Task(){
				@Override
				public
				void onTask( Status o_st ){ m_progress_text.setText( "!! out of memory !!" ); }
			}).Async();
			return true;
		}

		return ( !i_st.Continue() );
	}

	private
	Paint m_paint_grid()
	{
		// Dashed paint: 4 pixels drawn, then 4 skipped.
		Paint p = new Paint();
		p.setPathEffect( new DashPathEffect( new float[]{ 4, 4 }, 0 ) );
		return p;
	}

	private
	Paint m_paint_line()
	{
		Paint p = new Paint();
		p.setColor( 0xFF000000 );
		p.setStrokeWidth( m_graph_dp( R.dimen.graph_line ) );
		return p;
	}

	private
	Paint m_paint_axis()
	{
		Paint p = new Paint();
		p.setColor( 0xFF000000 );
		p.setStrokeWidth( m_graph_dp( R.dimen.graph_axis ) );
		p.setStrokeCap( Paint.Cap.ROUND );
		return p;
	}

	private
	Paint m_paint_text()
	{
		Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		p.setColor( 0xFF000000 );
		// The text size comes from the current scale, so this helper works only between
		// m_graph_prepare and m_graph_finish.
		p.setTextSize( m_graph_scale.CharaHeight() );
		p.setFakeBoldText( true );
		return p;
	}

	//
	// --- grid ---
	//
	private
	void m_grid_X( final long i_xval, final Paint i_p )
	{
		// Every canvas helper below wraps its single draw call in NewContextTask(...).Wait(), the
		// same pattern the graph loops use.
		NewContextTask( new Task(){
			public void onTask( Status o_st ){
				m_graph_scale.DrawLineX( m_canvas, i_xval, i_p );
			}
		}).Wait();
	}

	private
	void m_grid_Y( final long i_yval, final Paint i_p )
	{
		NewContextTask( new Task(){
			public void onTask( Status o_st ){
				m_graph_scale.DrawLineY( m_canvas, i_yval, i_p );
			}
		}).Wait();
	}

	private
	void m_grid_Yscale( final String i_str, final float i_yval, final Paint i_p )
	{
		NewContextTask( new Task(){
			public void onTask( Status o_st ){
				m_graph_scale.DrawYScale( m_canvas, i_yval, i_str, 1, i_p );
			}
		}).Wait();
	}

	private
	void m_grid_Xscale( final String i_str, final float i_xval, final Paint i_p )
	{
		NewContextTask( new Task(){
			public void onTask( Status o_st ){
				m_graph_scale.DrawXScale( m_canvas, i_xval, i_str, -0.5f, 1.3f, i_p );
			}
		}).Wait();
	}

	private
	void m_grid_Xunit( final String i_str, final Paint i_p )
	{
		NewContextTask( new Task(){
			public void onTask( Status o_st ){
				m_graph_scale.DrawXUnit( m_canvas, i_str, 0.5f, i_p );
			}
		}).Wait();
	}

	private
	void m_grid_Yunit( final String i_str, final Paint i_p )
	{
		NewContextTask( new Task(){
			public void onTask( Status o_st ){
				m_graph_scale.DrawYUnit( m_canvas, i_str, 0.5f, i_p );
			}
		}).Wait();
	}

	private
	void m_grid_bar( final float i_x, final float i_y )
	{
		final Paint p = m_paint_line();
		// The bar width is 5% of the scale's WidthX, with a minimum of one unit.
		final float m = m_graph_scale.WidthX() * 0.05f;
		final float f = ( m < 1f )? 1f : m;
		NewContextTask( new Task(){
			public void onTask( Status o_st ){
				m_graph_scale.DrawBar( m_canvas, i_x, i_y, f, p );
			}
		}).Wait();
	}

	/**
	 * Draws a dashed vertical line and a date label at each day boundary, walking back from today
	 * to the configured log limit. Truncating to a multiple of LONG_DAY aligns the first line to
	 * the start of the current day. The limit itself gets no line, because the loop needs now >
	 * min.
	 */
	private
	void m_grid_day( long i_now )
	{

		// date config
		long min = new Config( this ).LogdayTimeLimit( i_now );

		// date loop
		final Paint p = m_paint_grid();

		p.setColor( 0xFF000000 );
		Paint t = m_paint_text();
		t.setColor( 0xFF000000 );

		i_now = ( i_now / DateTime.LONG_DAY ) * DateTime.LONG_DAY;
		while( i_now > min ){
			m_grid_X( i_now, p );
			m_grid_Xscale(
				DateTime.GetSQLDate( i_now ).substring( 5, 10 ),
				i_now,
				t
			);
			i_now -= DateTime.LONG_DAY;
		}
		m_grid_Xunit( getString( R.string.unit_date ), t );
	}

	/**
	 * Y axis for counts: it labels 0 and the maximum, and when the maximum is above 5 it adds up
	 * to four intermediate lines snapped to multiples of 5 by GridLoop.
	 */
	private
	void m_grid_times()
	{
		Paint pg = m_paint_grid();
		pg.setColor( 0xFF000000 );
		final Paint pt = m_paint_text();
		pt.setColor( 0xFF000000 );

		m_grid_Yscale( "0", 0, pt );
		m_grid_Yscale( String.valueOf( m_rage_y[ 1 ] ), m_rage_y[ 1 ], pt );
		m_grid_Y( m_rage_y[ 1 ], pg );

		if( m_rage_y[ 1 ] > 5 ){
			new GridLoop(){
				@Override
				protected
				void GetGrid( long i_v )
				{
					m_grid_Yscale( String.valueOf( i_v ), i_v, pt );
					m_grid_Y( i_v, pg );
				}
			}.StartLoop( 0, m_rage_y[ 1 ], 5, 4 );
		}
		m_grid_Yunit( getString( R.string.unit_time ), pt );
	}

	/**
	 * Labels both ends of the x range. When the span exceeds 10, it adds up to four lines snapped
	 * to multiples of 10, skipping any closer than 3 to either end.
	 */
	private
	void m_grid_histx( long i_unit, final String i_unit_string )
	{
		Paint pg = m_paint_grid();
		pg.setColor( 0xFF000000 );

		final Paint pt = m_paint_text();
		pt.setColor( 0xFF000000 );

		m_grid_Xscale( String.valueOf( m_rage_x[ 0 ] ), m_rage_x[ 0 ], pt );
		m_grid_Xscale( String.valueOf( m_rage_x[ 1 ] ), m_rage_x[ 1 ], pt );
		m_grid_X( m_rage_x[ 1 ], pg );

		if( m_rage_x[ 1 ] - m_rage_x[ 0 ] > 10 ){
			new GridLoop(){
				@Override
				protected
				void GetGrid( long i_v )
				{
					if(
						i_v - m_rage_x[ 0 ] >= 3 &&
						m_rage_x[ 1 ] - i_v >= 3
					){
						m_grid_Xscale( String.valueOf( i_v ), i_v, pt );
						m_grid_X( i_v, pg );
					}
				}
			}.StartLoop( m_rage_x[ 0 ], m_rage_x[ 1 ], 10, 4 );
		}
		m_grid_Xunit( i_unit_string, pt );
	}

	/**
	 * Fixed percentage grid: dashed lines at 25, 50, 75 and 100, with labels from 0 to 100.
	 */
	private
	void m_grid_level()
	{
		Paint p = m_paint_grid();
		p.setColor( 0xFF000000 );

		m_grid_Y( 25, p );
		m_grid_Y( 50, p );
		m_grid_Y( 75, p );
		m_grid_Y( 100, p );

		p = m_paint_text();
		p.setColor( 0xFF000000 );

		m_grid_Yscale( "0", 0, p );
		m_grid_Yscale( "25", 25, p );
		m_grid_Yscale( "50", 50, p );
		m_grid_Yscale( "75", 75, p );
		m_grid_Yscale( "100", 100, p );

		p = m_paint_text();
		p.setColor( 0xFF000000 );

		m_grid_Yunit( getString( R.string.unit_level ), p );
	}

	/**
	 * Splits the y range into at most i_divs bands, never more than its width, and rounds each
	 * line to the nearest whole value. For 20..40 with 4 divisions, ydif is 20 and the lines fall
	 * at 25, 30 and 35.
	 */
	private
	void m_grid_yunit( final String i_unit_string, long i_divs )
	{
		Paint pg = m_paint_grid();
		pg.setColor( 0xFF000000 );

		final Paint pt = m_paint_text();
		pt.setColor( 0xFF000000 );

		final long ymin = m_rage_y[ 0 ];
		final long ymax = m_rage_y[ 1 ];
		final long ydif = ymax - ymin;

		m_grid_Y( ymax, pg );
		m_grid_Yscale( String.valueOf( ymin ), ymin, pt );
		m_grid_Yscale( String.valueOf( ymax ), ymax, pt );

		if( i_divs > ydif ) i_divs = ydif;

		for( int i = 1; i != i_divs; i++ ){
			long v = (long)( ( (float)ydif * i / i_divs ) + ymin + 0.5f );
			m_grid_Y( v, pg );
			m_grid_Yscale( String.valueOf( v ), v, pt );
		}
		m_grid_Yunit( i_unit_string, pt );
	}

	//
	// --- graph finish ---
	//
	private
	void m_graph_finish()
	{
		// The axes are drawn last so they sit over the grid and data. The status flips to 1 only
		// after the canvas is released, so the view then shows the finished bitmap.
		NewContextTask( new Task(){
			@Override
			public
			void onTask( Status o_st )
			{
				m_graph_scale.DrawAxis( m_canvas, m_paint_axis() );

				m_canvas = null;
				m_graph_scale = null;
			}
		}).Wait();

		m_graph_status.Put( 1 );
	}

	//
	// --- base graph ---
	//
	private
	void m_graph_line(
		final Status i_st,
		String i_col,
		final String i_unit_y,
		final GraphFilter i_filter
	){
		// Line graph over time. The x range from the query is replaced by the configured day limit
		// up to now, so the time axis covers the whole log period whatever the data spans. A level
		// column uses the fixed percentage grid; other units use four computed divisions.
		final Config cfg = new Config( this );
		boolean dbg = cfg.GetDebug();

		final long now = DateTime.GetTime();

		m_batterylog_get( new String[]{ "m_time", i_col }, now, i_filter );
		m_rage_x[ 0 ] = cfg.LogdayTimeLimit( now );
		m_rage_x[ 1 ] = now;

		if( m_graph_prepare( i_st ) ) return;

		m_grid_day( now );

		if( i_unit_y.equals( getString( R.string.unit_level ) ) ){
			m_grid_level();
		} else {
			m_grid_yunit( i_unit_y, 4 );
		}

		Paint p = m_paint_line();
		long xy[][] = m_batterylog.GetArray01();

		// At least two points are needed, because each step draws the segment from row i to row
		// i+1 through the filter's GetPoint.
		if( xy == null ){
			if( dbg ) Config.Debug( "-- null data --" );
		} else if( xy.length < 2 ){
			if( dbg ) Config.Debug( "-- null data size is less than 2 --" );
		} else {
			for( int i = 0; i != xy.length - 1; i++ ){
				if( !i_st.Continue() ){
					break;
				}
				final int i0 = i;
				final int i1 = i + 1;
				i_st.NewContextTask( new Task(){
					@Override
					public
					void onTask( Status o_st )
					{
						if( m_progress_text != null ) m_progress_text.setText( i0 + " / " + xy.length );

						m_graph_scale.DrawLine(
							m_canvas,
							i_filter.GetPoint( xy[ i0 ][ 0 ], xy[ i0 ][ 1 ] ),
							i_filter.GetPoint( xy[ i1 ][ 0 ], xy[ i1 ][ 1 ] ),
							p
						);
					}
				}).Wait();

				Thread.yield();
			}
		}

		m_graph_finish();
	}

	private
	void m_graph_bar(
		Status i_st,
		String i_column,
		long i_unit_val,
		String i_unit_name,
		GraphFilter i_filter
	){
		// Histogram: queries one column, and each result row gives an x value and a bar height,
		// both passed through the filter. The y grid counts upward from 0 and the x grid snaps to
		// multiples of 10.
		boolean dbg = Config.GetDebug( this );

		long now = DateTime.GetTime();
		int n = m_batterylog_get( new String[]{ i_column }, now, i_filter );

		if( dbg ){
			Config.Debug( "minmax data count : " + n );
			Config.Debug( "minmax min x : " + m_rage_x[ 0 ] );
			Config.Debug( "minmax max x : " + m_rage_x[ 1 ] );
			Config.Debug( "minmax min y : " + m_rage_y[ 0 ] );
			Config.Debug( "minmax max y : " + m_rage_y[ 1 ] );
		}

		if( m_graph_prepare( i_st ) ) return;

		m_grid_times();
		m_grid_histx( i_unit_val, i_unit_name );

		long xy[][] = m_batterylog.GetArray01();
		if( xy != null ){
			for( long[] i_xy : xy ){
				if( !i_st.Continue() ){
					break;
				}
				m_grid_bar(
					i_filter.GetScaleX( i_xy[ 0 ] ),
					i_filter.GetScaleY( i_xy[ 1 ] )
				);
				Thread.yield();
			}
		} else {
			Config.Debug( "!! fail to query !!" );
		}

		m_paint_text().setColor( 0xFF000000 );

		m_graph_finish();
	}

	//
	// --- level line graph ---
	//
	private
	void m_graph_level_line( Status i_st )
	{
		// Level line: identity scaling, with the y range fixed at 0..100 whatever the data holds.
		m_graph_line( i_st, "m_levl", getString( R.string.unit_level ), new GraphFilter(){
			public long GetScaleX( long i_v ){ return i_v; }
			public long GetScaleY( long i_v ){ return i_v; }
			public void GetMinmax( long[] o_x_minmax, long[] o_y_minmax )
			{
				o_y_minmax[ 0 ] = 0;
				o_y_minmax[ 1 ] = 100;
			}
		});
	}

	//
	// --- level histgram ---
	//
	private
	void m_graph_level_hist( Status i_st )
	{
		// The level histogram keeps raw values; GraphFilterHist pads the x range and starts y at
		// 0.
		m_graph_bar(
			i_st,
			"m_levl",
			25,
			getString( R.string.unit_level ),
			new GraphFilterHist(){
				public long GetScaleX( long i_v ){ return i_v; }
				public long GetScaleY( long i_v ){ return i_v; }
			}
		);
	}

	//
	// --- temperature line graph ---
	//
	private
	void m_graph_temp_line( Status i_st )
	{
		// Temperature line: GraphFilterTemp converts y to the configured unit, and the axis
		// caption names the same unit.
		GraphFilterTemp f = new GraphFilterTemp();

		m_graph_line( i_st, "m_temp", getString( R.string.unit_temp2, f.config.TempUnitString() ), f );
	}

	//
	// --- temperature histgram ---
	//
	private
	void m_graph_temp_hist( Status i_st )
	{
		// x holds the temperature here, so it is the value converted to the configured unit and
		// rounded to the nearest whole number.
		GraphFilterHist f = new GraphFilterHist(){
			public long GetScaleX( long i_v ){ return (long)( config.TempUnitConvert( i_v ) + 0.5f ); }
			public long GetScaleY( long i_v ){ return i_v; }
		};

		m_graph_bar(
			i_st,
			"m_temp",
			10,
			getString( R.string.unit_temp2, f.config.TempUnitString() ),
			f
		);
	}

	//
	// --- scatter ---
	//
	private
	void m_graph_scatt( Status i_st )
	{
		// Scatter of temperature against level: the x range is widened by 1 on each side after
		// conversion, and y is fixed at 0..100 to match the level grid drawn by
		// m_graph_scatt_base.
		m_graph_scatt_base( i_st, "m_temp", "m_levl", new GraphFilter(){
			public long GetScaleX( long i_v ){ return (long)( config.TempUnitConvert( i_v ) + 0.5f ); }
			public long GetScaleY( long i_v ){ return i_v; }
			public void GetMinmax( long[] o_x_minmax, long[] o_y_minmax )
			{
				o_x_minmax[ 0 ] -= 1;
				o_x_minmax[ 1 ] += 1;
				o_y_minmax[ 0 ] = 0;
				o_y_minmax[ 1 ] = 100;
			}
		});
	}

	private
	void m_graph_scatt_base(
		Status i_st,
		String i_column_x,
		String i_column_y,
		final GraphFilter i_filter
	){
		// Each row is drawn as a circle at its scaled x and y, under the same cancel checks as the
		// other graph loops.
		Config cfg = new Config( this );
		boolean dbg = cfg.GetDebug();

		long now = DateTime.GetTime();
		m_batterylog_get(
			new String[]{ i_column_x, i_column_y },
			now,
			i_filter
		);

		if( m_graph_prepare( i_st ) ) return;

		m_grid_level();
		m_grid_histx( 10, getString( R.string.unit_temp2, cfg.TempUnitString() ) );

		long[][] dat = m_batterylog.GetArray01();
		if( dat != null ){
			final Paint p = new Paint();
			p.setColor( 0xFF000000 );
			for( final long[] xy : dat ){
				if( !i_st.Continue() ){
					break;
				}
				i_st.NewContextTask( new Task(){
					@Override
					public
					void onTask( Status o_st )
					{
						m_graph_scale.DrawCircle(
							m_canvas,
							i_filter.GetScaleX( xy[ 0 ] ),
							i_filter.GetScaleY( xy[ 1 ] ),
							80f,
							p
						);
					}
				}).Wait();

				Thread.yield();
			}
		} else {
			if( dbg ) Config.Debug( "!! null data for scattergram !!" );
		}

		m_graph_finish();
	}

	// *************************** Details List ******************************
	//
	// --- data cursor manustration ---
	//
	private boolean m_data_finish;
	/**
	 * More rows may load only in list mode and only before the log's end has been seen. The flag
	 * is read under the lock that m_details_list writes it under.
	 */
	private
	boolean m_data_update()
	{
		boolean f;
		synchronized( this ){ f = !m_data_finish; }
		return ( f && m_view_index.Get() == 0 );
	}

	/**
	 * The count and the cursor moves share the activity lock, so a position move and the read of
	 * that row are not split by another caller.
	 */
	private synchronized
	int m_data_size()
	{
		return m_batterylog.CursorCount();
	}

	private synchronized
	BatteryData m_data_get( int i_pos )
	{
		return ( !m_batterylog.CursorMove( i_pos ) )? null : m_batterylog.GetBatteryData( 0 );
	}

	/**
	 * Loads rows up to the next multiple of 20 above i_index: 0 gives 20, 20 gives 40 and 35 gives
	 * 40. If the cursor count is the same as before the query, no new rows exist and m_data_finish
	 * stays true until an index-0 reload clears it. For example, 33 rows with 34 items shown
	 * queries 40, still gets 33, and stops.
	 */
	private
	void m_details_list( int i_index )
	{
		int pnum = 0;
		synchronized( this ){
			if( i_index == 0 ){
				m_data_finish = false;
			} else if( m_batterylog != null ){
				pnum = m_batterylog.CursorCount();
			}
		}

		final int nnum = ( ( i_index + 20 ) / 20 ) * 20;
		if( m_batterylog == null ){
			m_batterylog = new DataModule.BatteryLog( Scope() );
		}
		m_batterylog.QueryNum( String.valueOf( nnum ) );

		synchronized( this ){
			m_data_finish |= ( ( m_batterylog.CursorCount() != pnum ) || ( nnum == pnum ) )? false : true;
		}
	}

	/**
	 * Positions past the loaded rows show the footer. Otherwise the row is built from the icon
	 * layout, or from the text-only layout when the simple setting is on or the icon layout fails
	 * to load.
	 */
	private
	void m_details_view( FrameLayout o_v, int i_pos )
	{
		if( i_pos >= m_data_size() ){
			m_view_footer( o_v );
		} else {
			final Config cfg = new Config( this );
			o_v.setBackgroundResource( R.drawable.list_item_bg );
			boolean tm = cfg.Simple();

			BatteryData bd = m_data_get( i_pos );
			bd.Normalize( cfg );

			LayoutManager.ContextInterface v = null;
			if( !tm ){
				try{
					v = LayoutManager.Activity.Views.ContextInterface( this, R.layout.status );
					v.ImageView( R.id.sbid_icon ).setImageResource( bd.GetIconSmall() );
				} catch( Throwable e ){ v = null; }
			}

			if( v == null ){
				v = LayoutManager.Activity.Views.ContextInterface( this, R.layout.status_text );
				v.TextView( R.id.sbid_icon_text ).setText( String.valueOf( bd.GetLevel() ) );
			}

			v.TextView( R.id.sbid_temp ).setText(
				getString(
					R.string.bar_temp2,
					bd.GetTemperature(),
					cfg.TempUnitString()
				)
			);
			v.TextView( R.id.sbid_cond ).setText( getString( R.string.bar_cond, bd.StringHealth( this ) ) );
			v.TextView( R.id.sbid_stat ).setText( getString( R.string.bar_stat, bd.StringStatus( this ) ) );
			v.TextView( R.id.sbid_time ).setText( "[ " + bd.StringDate() + " ]" );

			v.View().setBackgroundColor( Color.argb( 0, 0, 0, 0 ) );

			o_v.addView( v.View() );
		}
	}

	//
	// --- ListItem data
	//
	@Override
	public ListItem.Data onItemData( int i_pos, int i_flags ){ return null; }

	//
	// --- ListItem view
	//
	@Override
	public
	int onItemCount()
	{
		// The list shows one item per loaded row plus the footer. A graph always shows two items:
		// the graph or its spinner, and the footer.
		return (
			( m_view_index.Get() == 0 )?
				m_data_size() + 1 :
				2
		);
	}

	@Override
	public
	void onItemScroll( int i_st ){}

	@Override
	public
	void onItemScroll( int i_first, int i_visible_count, int i_total )
	{
		// Fires once the last visible item reaches the total. The total includes the footer, so
		// this becomes the next index to load.
		if(
			( i_first + i_visible_count >= i_total ) && m_data_update()
		){
			m_details_list( i_total );
			m_logview_update();
		}
	}

	//
	// --- Base view ---
	//
	@Override
	public
	View onItemView( Context o_ct, AbsListView.LayoutParams i_lp )
	{
		// The padding dimension is rounded to whole pixels. The frame is a CustomFrameLayout, so
		// list rows can handle their own press highlight and clicks.
		int pad = (int)( getResources().getDimension( R.dimen.pad ) + 0.5f );

		FrameLayout l = new CustomFrameLayout( o_ct );
		l.setLayoutParams( i_lp );
		l.setPadding( pad, pad, pad, pad );
		l.removeAllViews();

		return l;
	}

	//
	// --- Details List view ---
	//
	@Override
	public
	void onItemView( View o_view, int i_pos, ListItem.Data i_data )
	{

		// The position is stored as the view id because CustomFrameLayout reads getId() to report
		// which row was clicked.
		o_view.setId( i_pos );
		int pos = o_view.getId();

		FrameLayout l = (FrameLayout)o_view;
		l.removeAllViews();

		if( m_view_index.Get() == 0 ){
			m_details_view( l, pos );
		} else if( pos == 1 ){
			m_view_footer( l );
		} else {
			l.setBackgroundColor( 0 );
			// While drawing is in progress, position 0 shows a spinner and a fresh m_progress_text
			// that the line-graph loop writes its counts into.
			if( m_graph_status.Get() == 0 ){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				);
				LinearLayout ln = new LinearLayout( this );
				ln.setOrientation( LinearLayout.VERTICAL );
				ln.setGravity( Gravity.CENTER_HORIZONTAL );

				ProgressBar pb = new ProgressBar( this, null, android.R.attr.progressBarStyleLarge );
				pb.setLayoutParams( lp );

				m_progress_text = new TextView( this );
				m_progress_text.setLayoutParams( lp );

				ln.addView( m_progress_text );
				ln.addView( pb );

				l.addView( ln );
			} else {
				GraphImageView iv = new GraphImageView( this );
				iv.setImageBitmap( m_bitmap );
				l.addView( iv );
			}
		}
	}

	//
	// --- Order of details ---
	//
	void mListItemClicked( int i_index )
	{
		// Clicks count only in list mode. A position with no row gives null from m_data_get and
		// shows nothing.
		if( m_view_index.Get() == 0 ){
			BatteryData bd = m_data_get( i_index );
			if( bd != null ){
				bd.Normalize( this );
				LayoutManager.ContextInterface v = LayoutManager.Activity.Views.ContextInterface( this, R.layout.detail );
				if( v != null ){
					v.SetImage( R.id.vid_detail_icon, bd.GetIconSmall() );

					String s = getString(
						R.string.detail_text2,
						bd.info_date,
						bd.GetTemperature(),
						bd.StringHealth( this ),
						bd.StringStatus( this ),
						bd.StringPlugged( this ),
						bd.GetTechnology(),
						new Config( this ).TempUnitString()
					);
					v.TextView( R.id.vid_detail_text ).setText( s );
					DialogManager.NewDialogOK( null, this, null ).Views( v.View() ).show();
				}
			}
		}
	}

	//
	// --- View : footer ---
	//
	private
	void m_view_footer( FrameLayout o_v )
	{
		// The footer text follows the stored graph setting, not m_view_index.
		o_v.setBackgroundColor( 0 );

		// separator
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);
		ImageView iv = new ImageView( this, null, R.style.view_separator );
		iv.setLayoutParams( lp );
		o_v.addView( iv );

		// descriptor
		TextView tv = new TextView( this, null, R.style.view_description );
		tv.setLayoutParams( lp );

		final Config cfg = new Config( this );
		switch( cfg.Graph() ){
		case 0:
			tv.setText( "[ End of Records ]" );
			break;
		case 1:
			tv.setText( R.string.graph_desc_level_line );
			break;
		case 2:
			tv.setText( R.string.graph_desc_level_hist );
			break;
		case 3:
			tv.setText( getString( R.string.graph_desc_temp_line2, cfg.TempUnitString() ) );
			break;
		case 4:
			tv.setText( getString( R.string.graph_desc_temp_hist2, cfg.TempUnitString() ) );
			break;
		case 5:
			tv.setText( getString( R.string.graph_desc_scat2, cfg.TempUnitString() ) );
			break;
		default: break;
		}

		o_v.addView( tv );
	}

	//
	// *************************** Inner Class ********************************
	//
	//
	// --- bitmap shared status ---
	//
	public static final
	class SharedStatus {
		/**
		 * An int guarded by its own lock, shared by the UI and drawing threads.
		 */
		private int m_status;

		public SharedStatus(){}
		public SharedStatus( int i_status ){ m_status = i_status; }

		public synchronized
		int Get(){ return m_status; }

		public synchronized
		void Put( int i_put ){ m_status = i_put; }

		/**
		 * Returns true when the value already equals i_set. Otherwise it stores i_set and returns
		 * false, so callers act on false as "changed".
		 */
		public synchronized
		boolean Set( int i_set ){
			boolean b;
			if( m_status == i_set ){
				b = true;
			} else {
				m_status = i_set;
				b = false;
			}
			return b;
		}

		/**
		 * Compare-and-set: stores i_set only when the current value equals i_allow, and then
		 * returns false; any other value is left as is and true is returned.
		 */
		public synchronized
		boolean Set( int i_set, int i_allow ){
			boolean b;
			if( m_status != i_allow ){
				b = true;
			} else {
				m_status = i_set;
				b = false;
			}
			return b;
		}
	}

	//
	// --- base layout ---
	//
	public final
	class CustomFrameLayout extends FrameLayout {

		/**
		 * Set on ACTION_DOWN and cleared on cancel or up, so a click fires only for an up that
		 * follows a down on this same row.
		 */
		boolean m_on;

		public CustomFrameLayout( Context o_c )
		{
			super( o_c );
		}

		/**
		 * In graph mode touches get default handling. In list mode the row handles DOWN and UP
		 * itself, highlighting on press and reporting a click on release. It returns false for
		 * other actions, and it drops the highlight when the default handler consumes the event.
		 */
		@Override
		public
		boolean onTouchEvent( MotionEvent i_evt )
		{
			boolean b;

			if( m_view_index.Get() != 0 ){
				b = super.onTouchEvent( i_evt );
			} else {
				boolean p = super.onTouchEvent( i_evt );
				// The mask drops the pointer index bits and keeps the action code.
				int a = i_evt.getAction() & MotionEvent.ACTION_MASK;
				if( p || ( a == MotionEvent.ACTION_CANCEL ) ){
					m_on = false;
					mColorOff();
				} else {
					if( a == MotionEvent.ACTION_DOWN ){
						m_on = true;
						mColorOn();
					} else if( a == MotionEvent.ACTION_UP ){
						if( m_on ){
							m_on = false;
							mColorOff();

							mListItemClicked( getId() );
						}
					} else {
						b = false;
						return b;
					}
				}
				b = true;
			}

			return b;
		}

		void mColorOn(){ setBackgroundResource( R.drawable.list_item_bg_on ); }
		void mColorOff(){ setBackgroundResource( R.drawable.list_item_bg ); }
	}

	//
	// --- grid display class
	//
	private static abstract
	class GridLoop
	{
		/**
		 * With i_count_max 0, calls GetGrid at every multiple of i_unit from min up to below max.
		 * Otherwise it picks at most i_count_max evenly spaced points, each rounded to the nearest
		 * multiple of i_unit, and keeps only those strictly inside (min, max). For 0..40 with unit
		 * 5 and count 4: m=41, n=4, and i=0..3 give 0, 10, 20 and 30; 0 is dropped, leaving 10, 20
		 * and 30.
		 */
		public final
		void StartLoop(
			long i_min,
			long i_max,
			long i_unit,
			long i_count_max
		){
			if( i_count_max == 0 ){
				i_min = ( i_min + i_unit - 1 ) / i_unit * i_unit;
				while( i_min < i_max ){
					GetGrid( i_min );
					i_min += i_unit;
				}
			} else {
				long m = i_max - i_min + 1;
				long n = m / i_unit;
				if( n > 0 ){
					if( n > i_count_max ) n = i_count_max;
					long nmin2 = n * i_min * 2;
					long m2 = m * 2;
					long nu = n * i_unit;
					long nu2 = nu * 2;
					for( int i = 0; i != n; i++ ){
						long r = ( ( i * m2 + nmin2 + nu ) / nu2 ) * i_unit;
						if( r > i_min && r < i_max ){
							GetGrid( r );
						}
					}
				}
			}
		}

		protected abstract void GetGrid( long i_v );
	}

	//
	// --- graph configuration filter
	//
	private abstract
	class GraphFilter {
		/**
		 * Maps raw log values to plotted values per axis. GetMinmax adjusts the already-scaled
		 * [min, max] ranges in place before the bitmap and scale are set up.
		 */
		public final Config config = new Config( LogPanel.this );

		public final
		float[] GetPoint( long i_x, long i_y ){
			return new float[]{ GetScaleX( i_x ), GetScaleY( i_y ) };
		}

		public abstract long GetScaleX( long i_x );
		public abstract long GetScaleY( long i_y );
		public abstract void GetMinmax( long[] o_x_minmax, long[] o_y_minmax );
	}

	/**
	 * Histogram ranges: x is padded to span at least 5 values, and y always starts at 0 so bar
	 * heights count from the baseline.
	 */
	private abstract
	class GraphFilterHist extends GraphFilter {
		@Override
		public
		void GetMinmax( long[] o_x_minmax, long[] o_y_minmax )
		{
			GetMinmaxRange( o_x_minmax, 5 );
			o_y_minmax[ 0 ] = 0;
		}
	}

	/**
	 * y values are temperatures converted to the configured unit. After padding, the y range is
	 * lowered to start at 0 when its minimum is positive, and a negative minimum is kept.
	 */
	private
	class GraphFilterTemp extends GraphFilter {
		@Override
		public long GetScaleX( long i_x ){
			return i_x;
		}

		@Override
		public long GetScaleY( long i_y ){
			return (long)( config.TempUnitConvert( i_y ) + 0.5f );
		}

		@Override
		public
		void GetMinmax( long[] o_x_minmax, long[] o_y_minmax )
		{
			GetMinmaxRange( o_y_minmax, 5 );
			if( o_y_minmax[ 0 ] > 0 ){
				o_y_minmax[ 0 ] = 0;
			}
		}
	}

	//
	// --- image view for graph ----
	//
	private final
	class GraphImageView extends ImageView
	{
		public
		GraphImageView( Context o_c )
		{
			super( o_c );
		}
	}
}
