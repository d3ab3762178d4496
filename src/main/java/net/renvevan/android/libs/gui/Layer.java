/*
 * Base for drawing on a SurfaceItem as a transparent overlay; subclasses paint in onLayer and may
 * hook creation and destruction. A format callback stores the format and redraws at once.
 * DrawLayer draws nothing until a format has arrived.
 */
package net.renvevan.android.libs.gui;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

public
abstract class Layer
	implements
		SurfaceItem.Listener
{

	private SurfaceItem.Listener.Format m_format;

	public abstract void onLayer( Canvas o_canvas, SurfaceItem.Listener.Format o_format );

	public void onLayerCreate( SurfaceItem o_item )
	{
		//...override in subclasses.
	}

	public void onLayerDestroy( SurfaceItem o_item )
	{
		//...override in subclasses.
	}

	public final
	void DrawLayer( LayoutManager.Interface o_views, int i_rid )
	{
		DrawLayer( o_views.SurfaceItem( i_rid ) );
	}

	public final
	void DrawLayer( SurfaceItem o_item )
	{
		if( m_format != null && o_item != null )
		{
			Canvas o_canvas = o_item.DrawCanvas();
			if( o_canvas != null )
			{
				// Clears to fully transparent so each frame starts empty.
				o_canvas.drawColor( 0x0, PorterDuff.Mode.CLEAR );

				onLayer( o_canvas, m_format );

				o_item.DrawCanvas( o_canvas );
			}
		}
	}

	@Override
	public final
	void onSurfaceCreate( SurfaceItem o_item )
	{
		o_item.SetSurfaceTypeNormal()
			.SetSurfaceTransparent();

		this.onLayerCreate( o_item );
	}

	@Override
	public final
	void onSurfaceDestroy( SurfaceItem o_item )
	{
		this.onLayerDestroy( o_item );
	}

	@Override
	public final
	void onSurfaceFormat( SurfaceItem o_item, SurfaceItem.Listener.Format o_format )
	{
		m_format = o_format;

		DrawLayer( o_item );
	}

}
