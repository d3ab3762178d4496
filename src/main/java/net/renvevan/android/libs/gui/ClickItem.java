/*
 * A list row view that rebuilds its inflated children into one horizontal row: a caption
 * (optionally stacked with a description) beside either an icon or a checkbox. It turns touch
 * gestures into item events for a listener. Touches go from onTouch to a GestureDetector. A tap
 * either posts CLICKED_OR_CHECKED directly or toggles the checkbox, whose change callback posts
 * CLICKED_OR_CHECKED or UNCHECKED. Each post hands the listener the pending ListenerInfo, resets
 * it to the user default, notifies an optional SelectionManager and restores the background. The
 * static helpers bind a Property to an item: INITIALIZE copies property state into the view, and
 * MODIFIED writes the view's state back, possibly through a dialog.
 */
package net.renvevan.android.libs.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renvevan.android.libs.gui.ListenerInfo.From;
import net.renvevan.android.libs.props.CheckProperty;
import net.renvevan.android.libs.props.ListProperty;
import net.renvevan.android.libs.props.Property;
import net.renvevan.android.libs.props.SelectionProperty;

public final class ClickItem extends LinearLayout
	implements
		CompoundButton.OnCheckedChangeListener,
		View.OnTouchListener,
		GestureDetector.OnGestureListener
{

	@Deprecated
	private final static int ACTION_MASK = 0xFF;

	/**
	 * Public and non-final, so callers can change the highlight; m_background_untap uses it for
	 * highlighted icon items and for checked checkbox items that have a selection manager.
	 */
	public static int COLOR_HIGHLIGHTED = Color.argb( 0x33, 0x00, 0xCC, 0xFF );

	/**
	 * Shown from onDown until a cancel, scroll, fling, long press or post restores the background.
	 */
	private static final int COLOR_TAP = Color.argb( 0x33, 0xFF, 0xFF, 0x00 );

	/**
	 * Shared origin for user-caused events; m_listener_info falls back to this after every post.
	 */
	private static final ListenerInfo LISTENER_INFO_DEFAULT = new ListenerInfo( From.USER );

	/**
	 * Looks up the item by the property's ItemID, fills it from the property, and only then
	 * attaches the listener, so a check change made during initialization goes only to a listener
	 * the item already had.
	 */
	public static
	ClickItem SetProperty( Listener o_listener, LayoutManager.Interface o_interface, Property<?> o_property )
	{
		return ClickItem.UpdatePropertyItem(
			o_interface.ClickItem( o_property.ItemID() ),
			o_property,
			PropertyUpdateMode.INITIALIZE
		).SetListener( o_listener );
	}

	/**
	 * Returns true only when the event's item id belongs to this property, after writing the
	 * view's state back into it; otherwise it leaves everything untouched.
	 */
	public static
	boolean UpdateProperty( LayoutManager.Interface o_interface, Property<?> o_property, int i_item_id )
	{
		if( o_property.ItemID() == i_item_id )
		{
			UpdatePropertyItem(
				o_interface.ClickItem( o_property.ItemID() ),
				o_property,
				PropertyUpdateMode.MODIFIED
			);
			return true;
		}

		return false;
	}

	/**
	 * User-originated events write the view's state into the property, while program-originated
	 * ones only refresh the view from it, which stops programmatic check changes from looping
	 * back.
	 */
	public static
	void UpdateProperty( ClickItem o_item, Property<?> o_property, ListenerInfo i_info )
	{
		ClickItem.UpdatePropertyItem(
			o_item,
			o_property,
			From.USER == i_info.from ? PropertyUpdateMode.MODIFIED : PropertyUpdateMode.INITIALIZE
		);
	}

	/**
	 * A null caption or description leaves the current text in place rather than clearing it.
	 */
	private static
	void UpdatePropertyText( ClickItem o_item, Property<?> i_property )
	{
		String s_text = i_property.Caption();
		if( s_text != null ) o_item.SetCaption( s_text );

		s_text = i_property.Description();
		if( s_text != null ) o_item.SetDescription( s_text );
	}

	private static
	ClickItem UpdatePropertyItem(
		ClickItem o_item,
		Property<?> o_property,
		PropertyUpdateMode i_mode )
	{
		if( o_item == null ) return null;

		final Class<?> o_cls = o_property.getClass();
		if( o_cls == null ) return o_item;

		// The MODIFIED branch tests these flags in the order check, selection, list, so a property
		// matching several kinds is handled only as the first match.
		final boolean b_check = CheckProperty.class.isAssignableFrom( o_cls );
		final boolean b_selection = SelectionProperty.class.isAssignableFrom( o_cls );
		final boolean b_list = ListProperty.class.isAssignableFrom( o_cls );

		switch( i_mode )
		{
		case INITIALIZE:
		{
			if( b_check )
			{
				CheckProperty<?> o_prop = (CheckProperty<?>)o_property;
				boolean b_check_value = o_prop.Checked();

				// SetCheck is called only on a real difference and with PROGRAM origin, so the
				// resulting check event is routed as INITIALIZE rather than MODIFIED.
				if( o_item.IsChecked().booleanValue() != b_check_value )
				{
					o_item.SetCheck( b_check_value, From.PROGRAM );
				}
			}

			ClickItem.UpdatePropertyText( o_item, o_property );
		}
		break;

		case MODIFIED:
		{
			// m_listener_info is still PROGRAM while the listener runs for a programmatic check
			// change, so nothing is written back here.
			if( o_item.IsInitializeMode() ) {}
			else if( b_check )
			{
				final CheckProperty<?> o_prop = (CheckProperty<?>)o_property;
				// The checkbox has already toggled, so its current state is the value to store.
				final boolean b_check_value = o_item.IsChecked();
				final ClickItem o_final_item = o_item;

				// A null dialog means the value is stored immediately.
				final Property<?>.ConfirmDialog o_confirm = o_property.ConfirmDialog( b_check_value );
				if( o_confirm != null )
				{
					DialogManager.NewDialogYESNO(
						new DialogManager.ListenerYESNO()
						{
							@Override
							public
							void onDialogYESNO( DialogManager.CommonDialog o_dlg, boolean i_cancel )
							{
								if( i_cancel )
								{
									// On cancel the checkbox is reverted with PROGRAM origin, so
									// the event the revert raises is ignored by this MODIFIED
									// branch.
									o_final_item.SetCheck( !b_check_value, From.PROGRAM );
								}
								else
								{
									o_prop.Checked( b_check_value );
									ClickItem.UpdatePropertyText( o_final_item, o_property );
								}
							}
						},
						o_confirm
					).show();
				}
				else
				{
					o_prop.Checked( b_check_value );
					ClickItem.UpdatePropertyText( o_item, o_property );
				}
			} else if( b_selection )
			{
				final SelectionProperty<?> o_prop = (SelectionProperty<?>)o_property;
				final ClickItem o_final_item = o_item;

				// The dialog changes the selection itself; on OK the caption and description are
				// refreshed to show the new choice.
				DialogManager.NewDialogSELECT(
					new DialogManager.ListenerOK()
					{
						@Override
						public
						void onDialogOK( DialogManager.CommonDialog o_dlg, boolean i_cancel )
						{
							ClickItem.UpdatePropertyText( o_final_item, o_property );
						}
					},
					o_prop
				).show();

				//...reset caption(item may has listener).
				ClickItem.UpdatePropertyText( o_item, o_property );
			} else if( b_list )
			{
				final ListProperty<?> o_prop = (ListProperty<?>)o_property;
				final ClickItem o_final_item = o_item;

				DialogManager.NewDialogSELECT(
					new DialogManager.ListenerOK()
					{
						@Override
						public
						void onDialogOK( DialogManager.CommonDialog o_dlg, boolean i_cancel )
						{
							ClickItem.UpdatePropertyText( o_final_item, o_property );
						}
					},
					o_prop
				).show();

				//...reset caption(item may has listener).
				ClickItem.UpdatePropertyText( o_item, o_property );
			}
		}
		break;
		}

		return o_item;
	}

	private Listener m_listener;

	/**
	 * With reverse false, icon items lay out content then icon (the flag is inverted in
	 * onFinishInflate), and checkbox items lay out checkbox then content.
	 */
	private boolean m_flag_reverse, m_flag_longtap;

	private String m_style;

	/**
	 * Highlight state used only by items without a checkbox.
	 */
	private boolean m_flag_check_highlight;

	private SelectionManager m_selection_manager;

	/**
	 * Description text captured from the inflated view before its children are removed;
	 * SetDesctiption restores it.
	 */
	private CharSequence m_description_text;

	/**
	 * Starts at 0 until SetDefaultBackgroundColor is called; every untap returns to it.
	 */
	private int m_default_background;

	private ImageView m_icon;

	private TextView m_caption, m_description;

	private CompoundButton m_check;

	private GestureDetector m_detector;

	private int m_icon_resource = android.R.drawable.ic_menu_more;

	/**
	 * Origin of the next posted event; SetCheck(boolean, From) sets it and m_post consumes it.
	 */
	private ListenerInfo m_listener_info = LISTENER_INFO_DEFAULT;

	/**
	 * Reads unprefixed XML attributes (null namespace), so i_as must be non-null.
	 */
	public ClickItem( Context o_c, AttributeSet i_as )
	{
		super( o_c, i_as );

		m_flag_reverse = i_as.getAttributeBooleanValue( null, "reverse", false );

		m_flag_longtap = i_as.getAttributeBooleanValue( null, "long_tap", false );

		m_icon_resource = i_as.getAttributeIntValue(
			null,
			"icon_resource",
			android.R.drawable.ic_menu_more
		);

		m_style = i_as.getAttributeValue( null, "click_style" );

	}

	/**
	 * True while a program-initiated check change is being posted.
	 */
	public boolean IsInitializeMode()
	{
		return From.PROGRAM.equals( m_listener_info.from );
	}

	/**
	 * The manager immediately sets this item's checked or highlighted state.
	 */
	public ClickItem UpdateSelectionManager( SelectionManager o_manager )
	{
		m_selection_manager = o_manager;
		if( o_manager != null )
		{
			m_selection_manager.UpdateItem( this );
		}

		return this;
	}

	/**
	 * Without a checkbox this stores the highlight and repaints; with one, setChecked raises
	 * onCheckedChanged only when the value changes, and the post carries whatever origin is
	 * pending.
	 */
	public ClickItem SetCheck( boolean i_check )
	{
		if( m_check == null )
		{
			m_flag_check_highlight = i_check;//...set before m_background_untap();
			m_background_untap();
		} else
		{
			m_check.setChecked( i_check );
		}

		return this;
	}

	/**
	 * The origin must be stored before setChecked, because setChecked calls onCheckedChanged
	 * synchronously and m_post reads m_listener_info there. Without a checkbox no origin is
	 * recorded.
	 */
	public ClickItem SetCheck( boolean i_check, From i_from )
	{
		if( m_check == null )
		{
			//...set before m_background_untap();
			m_flag_check_highlight = i_check;
			m_background_untap();
		} else if( m_check.isChecked() != i_check )
		{
			//...set before m_check as listener is called(current_info=info).
			m_listener_info = new ListenerInfo( i_from );

			m_check.setChecked( i_check );
		}

		return this;
	}

	/**
	 * Returns null for icon-style items, which have no checkbox.
	 */
	public Boolean IsChecked()
	{
		return m_check == null ? null : Boolean.valueOf( m_check.isChecked() );
	}

	public ClickItem SetIcon()
	{
		SetIcon( m_icon_resource );
		return this;
	}

	public ClickItem SetIcon( int i_image_resource )
	{
		m_icon.setImageResource( i_image_resource );
		return this;
	}

	public ClickItem SetIcon( Bitmap i_bitmap )
	{
		m_icon.setImageBitmap( i_bitmap );
		return this;
	}

	/**
	 * Replaces the icon's layout params with the given width and height.
	 */
	public ClickItem SetIcon( int i_w, int i_h )
	{
		LinearLayout.LayoutParams o_lp = new LinearLayout.LayoutParams( i_w, i_h );
		m_icon.setLayoutParams( o_lp );

		return this;
	}

	/**
	 * A null caption hides the view instead of showing empty text.
	 */
	public
	ClickItem SetCaption( CharSequence i_cs )
	{
		if( i_cs == null )
		{
			m_caption.setVisibility( View.GONE );
		} else
		{
			if( m_caption.getVisibility() != View.VISIBLE )
			{
				m_caption.setVisibility( View.VISIBLE );
			}

			m_caption.setText( i_cs );
		}

		return this;
	}

	public
	ClickItem SetCaption( CharSequence i_cs, int i_color )
	{
		m_caption.setTextColor( i_color );
		return SetCaption( i_cs );
	}

	public ClickItem SetDesctiption()
	{
		if( m_description != null )
		{
			SetDescription( m_description_text );
		}

		return this;
	}

	public
	ClickItem SetDescription( CharSequence i_description )
	{
		if( m_description != null )
		{
			m_description.setText( i_description );
		}

		return this;
	}

	public
	ClickItem SetDescription( int i_description )
	{
		if( m_description != null )
		{
			m_description.setText( getContext().getString( i_description ) );
		}

		return this;
	}

	public ClickItem SetListener( Listener o_listener )
	{
		m_listener = o_listener;
		return this;
	}

	/**
	 * Stored so that m_background_untap can return to this color after a tap.
	 */
	public ClickItem SetDefaultBackgroundColor( int i_color )
	{
		m_default_background = i_color;
		setBackgroundColor( i_color );
		return this;
	}

	/**
	 * Child 0 becomes the caption and child 1 the description; removeAllViews drops any further
	 * children.
	 */
	@Override
	public void onFinishInflate()
	{
		int i_child_count = getChildCount();
		if( i_child_count > 1 )
		{
			m_caption = (TextView)getChildAt( 0 );
			m_description = (TextView)getChildAt( 1 );
		} else
		{
			//...caption
			m_caption = (TextView)getChildAt( 0 );
		}

		//...icon or checkbox
		if( "check".equals( m_style ) )
		{
			m_check = new CheckBox( getContext() );
			m_check.setOnCheckedChangeListener( this );
		} else
		{
			m_icon = new ImageView( getContext() );

			//...temporary set default icon(maybe hidden at later)
			m_icon.setImageResource( m_icon_resource );

			//...change to default:<ICON>>CONTENT
			m_flag_reverse = !m_flag_reverse;
		}

		{
			if( m_description != null )
			{
				//...keep description text.
				m_description_text = m_description.getText();
			}

			// The children must be detached before they can be added to the new containers.
			removeAllViews();

			setOrientation( LinearLayout.HORIZONTAL );
			setGravity( Gravity.CENTER_VERTICAL );

			//...caption + description
			View o_content;
			if( m_description == null )
			{
				o_content = m_caption;
			} else
			{
				LinearLayout o_desc = new LinearLayout( getContext() );
				o_desc.setOrientation( LinearLayout.VERTICAL );
				o_desc.setGravity( Gravity.CENTER_VERTICAL );

				o_desc.addView( m_caption );
				o_desc.addView( m_description );

				o_content = o_desc;
			}

			if( m_flag_reverse )
			{
				LinearLayout.LayoutParams o_lp;

				o_lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				);
				// Weight 1 lets the content take the remaining width, pushing the icon or checkbox
				// to the row's edge.
				o_lp.weight = 1.0f;

				addView( o_content, o_lp );

				o_lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				);

				if( m_check == null )
				{
					addView( m_icon, o_lp );
				} else
				{
					addView( m_check, o_lp );
				}
			} else
			{
				LinearLayout.LayoutParams o_lp;

				o_lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				);

				if( m_check == null )
				{
					addView( m_icon, o_lp );
				} else
				{
					addView( m_check, o_lp );
				}

				o_lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
				);
				o_lp.weight = 1.0f;

				addView( o_content, o_lp );
			}
		}

		m_detector = new GestureDetector( getContext(), this );

		setOnTouchListener( this );

		m_background_untap();

		super.onFinishInflate();
	}

	//-----------------------------------------------------------
	//...methods for View.OnTouchListener
	//-----------------------------------------------------------

	@Override
	public boolean onTouch( View i_v, MotionEvent i_me )
	{
		// Each event goes to the detector and also to the checkbox, so the checkbox's pressed
		// state follows the finger.
		m_detector.onTouchEvent( i_me );

		//...bypass
		if( m_check != null )
		{
			m_check.onTouchEvent( i_me );
		}

		final int i_action = i_me.getAction();

		if( ( ACTION_MASK & i_action ) == MotionEvent.ACTION_CANCEL )
		{
			m_cancel( i_me );
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	//-----------------------------------------------------------
	//...methods for GestureDetector.OnGestureListener
	//-----------------------------------------------------------

	@Override
	public boolean onDown( MotionEvent i_me )
	{
		m_background_tap();

		return true;
	}

	@Override
	public boolean onFling(
		MotionEvent i_e1,
		MotionEvent i_e2,
		float i_dx,
		float i_dy )
	{
		// A drag clears the tap color so it does not look like a tap.
		m_cancel( i_e1 );

		return true;
	}

	@Override
	public void onLongPress( MotionEvent i_me )
	{
		m_cancel( i_me );

		// Long presses post only when the long_tap attribute is true.
		if( m_flag_longtap )
		{
			m_post( EventType.LONG_TAPPED );
		}
	}

	@Override
	public boolean onScroll(
		MotionEvent i_e1,
		MotionEvent i_e2,
		float i_dx,
		float i_dy )
	{
		m_cancel( i_e1 );

		return true;
	}

	@Override
	public void onShowPress( MotionEvent i_me )
	{
		//...nothing to do.
	}

	@Override
	public boolean onSingleTapUp( MotionEvent i_me )
	{
		if( m_check == null )
		{
			m_post( EventType.CLICKED_OR_CHECKED );
		} else
		{
			// Replaces the action code with ACTION_CANCEL, keeping the upper bits, so the checkbox
			// ends its press without performing its own click. The explicit setChecked below then
			// toggles it once and fires onCheckedChanged.
			i_me.setAction(
				i_me.getAction()
					& ~ACTION_MASK//...cancel.
					| MotionEvent.ACTION_CANCEL//...and cancel tapping.
			);

			m_check.onTouchEvent( i_me );

			//...reverse checked status.
			m_check.setChecked( !m_check.isChecked() );

			//...reset select item because detector does not cancel tap event.
			m_background_untap();
		}

		return true;
	}

	//-----------------------------------------------------------
	//...methods for CompoundButton.OnCheckedChangeListener
	//-----------------------------------------------------------

	@Override
	public void onCheckedChanged( CompoundButton i_btn, boolean i_chk )
	{
		// Fires for user taps and for SetCheck calls alike; the origin comes from m_listener_info.
		m_post( i_chk ? EventType.CLICKED_OR_CHECKED : EventType.UNCHECKED );
	}

	//-----------------------------------------------------------
	//...internal use
	//-----------------------------------------------------------

	private void m_background_tap()
	{
		setBackgroundColor( COLOR_TAP );
	}

	/**
	 * Example: an icon item after SetCheck(true) gets COLOR_HIGHLIGHTED, and a checked checkbox
	 * item without a selection manager gets the default color.
	 */
	private void m_background_untap()
	{
		setBackgroundColor(
			( m_check == null && m_flag_check_highlight )
				||
				( m_check != null && m_check.isChecked() && m_selection_manager != null )
				? COLOR_HIGHLIGHTED//...background color is highlighted.
				: m_default_background//...background color is user specified.
		);
	}

	private void m_post( EventType i_type )
	{
		if( m_listener != null )
		{
			m_listener.onItemClicked( this, i_type, m_listener_info );
		}

		// The reset happens even when no listener is set, so a PROGRAM origin applies to exactly
		// one post.
		m_listener_info = LISTENER_INFO_DEFAULT;

		if( m_selection_manager != null )
		{
			m_selection_manager.UpdateItem( this, i_type );
		}

		m_background_untap();
	}

	private void m_cancel( MotionEvent o_me )
	{
		m_background_untap();
	}

	//-----------------------------------------------------------
	//...internal classes or interfaces
	//-----------------------------------------------------------

	public static
	class ListItemSelectionManager
		implements
			SelectionManager
	{

		private final ListItem m_list;

		/**
		 * An item with this id is never marked selected, even if it equals m_selection_id.
		 */
		private final int m_unused_id;

		private int m_selection_id;

		public ListItemSelectionManager(
			ListItem o_list,
			int i_unused_id )
		{
			m_list = o_list;

			m_unused_id = i_unused_id;
		}

		public
		int SelectionID()
		{
			return m_selection_id;
		}

		/**
		 * This only triggers a redraw of the list; items take the new selection the next time
		 * UpdateItem(ClickItem) runs.
		 */
		public
		void SelectionID( int i_id )
		{
			m_selection_id = i_id;
			m_list.invalidate();
		}

		@Override
		public
		void UpdateItem( ClickItem o_item )
		{
			final int i_item_id = o_item.getId();

			// Example with m_unused_id -1 and m_selection_id 5: item 5 is selected and item 3 is
			// not.
			boolean b_select_item = i_item_id != m_unused_id && i_item_id == m_selection_id;

			o_item.SetCheck( b_select_item );

			m_list.ListItemModified();
		}

		@Override
		public
		void UpdateItem( ClickItem o_item, EventType i_type )
		{
			//...nothing to do.
		}

	}

	public enum EventType
	{
		CLICKED_OR_CHECKED,
		UNCHECKED,
		LONG_TAPPED
	}

	/**
	 * i_info tells the receiver whether the event came from the user or the program.
	 */
	public interface Listener
	{

		public void onItemClicked( ClickItem o_item, EventType i_type, ListenerInfo i_info );

	}

	/**
	 * The one-argument form runs when the manager is attached; the two-argument form runs after
	 * each posted event.
	 */
	public interface SelectionManager
	{

		public
		void UpdateItem( ClickItem o_item );

		public
		void UpdateItem( ClickItem o_item, EventType i_type );

	}

	/**
	 * INITIALIZE copies property to view; MODIFIED copies view to property.
	 */
	enum PropertyUpdateMode
	{
		INITIALIZE,
		MODIFIED
	}

}
