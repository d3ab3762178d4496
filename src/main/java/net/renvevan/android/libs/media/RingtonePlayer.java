package net.renvevan.android.libs.media;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import net.renvevan.android.libs.DateTime;

/**
 * ringtone player
 *
 */
public final class RingtonePlayer
{
	private static final Instant
						m_instant = new Instant();

	/**
	 * Holds at most one instant player. Each call stops the previous player and waits for it
	 * before starting the next. Synchronizing serializes callers.
	 */
	private static final class	Instant
	{
		RingtonePlayer	m_player;

		public synchronized void
							Play(Ringtone i_ringtone, long i_wait, boolean i_force_repeat)
		{
			if (m_player != null) {
				m_player.StopWait();
			}
			m_player = new RingtonePlayer(i_ringtone);
			m_player.Play(i_wait, i_force_repeat);
		}

		public synchronized void
							Play(Context o_context, Uri i_uri, long i_wait, boolean i_force_repeat)
		{
			if (m_player != null) {
				m_player.StopWait();
			}
			m_player = new RingtonePlayer(o_context, i_uri);
			m_player.Play(i_wait, i_force_repeat);
		}

		public synchronized void
							Stop()
		{
			if (m_player != null) {
				m_player.StopWait();
			}
		}
	}

	/**
	 * execute notification immediately<br>
	 * stops the previous instant notification first<br>
	 * 
	 * @param i_ringtone       {@link Ringtone}, null for do nothing
	 * @param i_wait           terminate period, 0 for unlimited
	 * @param i_force_repeat   repeat notification even if once does
	 */
	public static void			InstantPlay(Ringtone i_ringtone, long i_wait, boolean i_force_repeat)
	{
		if (i_ringtone != null) {
			m_instant.Play(i_ringtone, i_wait, i_force_repeat);
		}
	}

	/**
	 * execute notification immediately<br>
	 * stops the previous instant notification first<br>
	 * 
	 * @param o_context        context, null for do nothing
	 * @param i_uri            notification sound/ringtone uri, null for do nothing
	 * @param i_wait           terminate period, 0 for unlimited
	 * @param i_force_repeat   repeat notification even if once does
	 */
	public static void			InstantPlay(Context o_context, Uri i_uri, long i_wait, boolean i_force_repeat)
	{
		if (o_context != null && i_uri != null) {
			m_instant.Play(o_context, i_uri, i_wait, i_force_repeat);
		}
	}

	/**
	 * stop immediately<br>
	 * waits until the instant notification has finished<br>
	 * 
	 */
	public static void			InstantStop()
	{
		m_instant.Stop();
	}

	/**
	 * m_play is true from Play until the worker thread finishes. m_stop asks that thread to quit.
	 * Both are guarded by this.
	 */
	private boolean				m_play;
	private boolean				m_stop;
	private boolean				m_repeat;
	private long				m_wait;
	private final Ringtone		m_ringtone;

	/**
	 * @param i_ringtone       {@link Ringtone} instance
	 */
	public RingtonePlayer(Ringtone i_ringtone)
	{
		m_ringtone = i_ringtone;
	}

	/**
	 * @param o_context        context, null for do nothing
	 * @param i_uri            notification sound/ringtone uri, null for do nothing
	 */
	public RingtonePlayer(Context o_context, Uri i_uri)
	{
		m_ringtone = (o_context == null || i_uri == null ? null
				: RingtoneManager.getRingtone(o_context, i_uri));
	}

	/**
	 * stop playing
	 * @return        playing, can't stop immediately(wait for finishing playing)
	 */
	public synchronized boolean	Stop()
	{
		m_stop = true;
		return m_play;
	}

	/**
	 * stop playing
	 * 
	 */
	public void					StopWait()
	{
		while (Stop()) {
			Thread.yield();
		}
	}

	/**
	 * play ringtone
	 * @param i_wait             terminate period, 0 for unlimited
	 * @param i_force_repeat     repeat playing
	 * @return                   already playing
	 */
	public boolean				Play(long i_wait, boolean i_force_repeat)
	{
		boolean					play = false;

		if (m_ringtone != null) {
			synchronized (this) {
				if (m_play) {
					return true;
				}
				m_play = true;
				m_stop = false;
			}
			m_wait = i_wait;
			m_repeat = i_force_repeat;
			new Thread(
				new Runnable() {
	
					@Override
					public void		run()
					{
						m_main();
					}
				}).start();
		}
		return play;
	}

	/**
	 * playing?
	 * @return                   playing
	 */
	public synchronized boolean	PlayingFlag()
	{
		return m_play;
	}

	private void				m_main()
	{
		long					stt = DateTime.GetTime();

		m_ringtone.play();
		// Loops until the time limit passes (m_wait 0 means none), a stop is requested, or the
		// tone ends without repeat. When repeat is on, a finished tone is restarted.
		for (;;) {
			if (m_wait != 0 && m_wait <= DateTime.GetTime() - stt) {
				break;
			}
			Thread.yield();
			synchronized (this) {
				if (m_stop) {
					break;
				}
			}
			if (m_ringtone.isPlaying()) {
			}
			else {
				if (m_repeat == false) {
					break;
				}
				else {
					m_ringtone.play();
				}
			}
		}
		m_ringtone.stop();
		// Both flags are cleared together so a later Play can start again and StopWait returns.
		synchronized (this) {
			m_play = m_stop = false;
		}
	}
}
