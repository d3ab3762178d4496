package net.renvevan.android.libs.media;

import static net.renvevan.android.libs.Package.SystemRingerMode;
import static net.renvevan.android.libs.Package.SystemVibrator;

import android.media.MediaPlayer;
import android.net.Uri;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Package.RingerMode;
import net.renvevan.android.libs.Task;

/**
 * notification sound player
 *
 */
public final class NotificationPlayer
{
	/**
	 * length/repeat of a sound
	 *
	 */
	public static final class	SoundLength
	{
		/**
		 * repeat flag
		 */
		public final boolean	repeat;
		/**
		 * max play time[ms]
		 */
		public final Long		length;

		/**
		 * @param i_repeat     repeat flag
		 * @param i_length     max play time[ms]
		 */
		public SoundLength(boolean i_repeat, Long i_length)
		{
			repeat = i_repeat;
			length = i_length;
		}
	}

	/**
	 * notification sound player type
	 *
	 */
	public static enum SoundPlayerType
	{
		/**
		 * use {@link MediaPlayer}
		 */
		MEDIA_PLAYER,
		/**
		 * use {@link RingtonePlayer}
		 */
		RINGTONE_PLAYER,
	};

	/**
	 * inquiry(interface) of notification sound data
	 *
	 */
	public static interface		PlayData
	{
		/**
		 * play in phone call mode
		 * @return             play on phone call mode
		 */
		public boolean			PlayInCall();
		/**
		 * play sound name
		 * @return             sound uri string
		 */
		public String			SoundName();
		/**
		 * sound length
		 * @return             sound length
		 */
		public SoundLength		SoundLength();
		/**
		 * sound volume
		 * @return             sound volume
		 */
		public Float			SoundVolume();
		/**
		 * notification sound player type
		 * @return             type
		 */
		public SoundPlayerType	SoundPlayerType();
		/**
		 * vibration pattern
		 * @return             pattern
		 */
		public long[]			VibratePattern();
		/**
		 * wait play(onGoing flag)
		 * @return             onGoing flag
		 */
		public boolean			PlayWait();
	}

	/**
	 * @param o_st             common status of system status
	 * @param o_data           notification sound data
	 */
	public static void			PlayWait(Task.Status o_st, PlayData o_data)
	{
		// Vibration and sound are decided separately by the ringer mode. Sound plays only in
		// NORMAL mode.
		String					sn = o_data.SoundName();
		SoundLength				sl = o_data.SoundLength();
		Float					sv = o_data.SoundVolume();
		SoundPlayerType			st = o_data.SoundPlayerType();
		long[]					vp = o_data.VibratePattern();
		RingerMode				rm = SystemRingerMode(o_st.Context());

		if ((rm != RingerMode.SILENT && vp != null) || (sn != null && rm == RingerMode.VIBRATE)) {
			// A repeat index of -1 plays the pattern once. A null pattern throws, which is
			// swallowed like a playback failure.
			try {
				SystemVibrator(o_st.Context()).vibrate(vp, -1);
			} catch (Throwable e) {
			}
		}
		if (sn != null) {
			try {
				if (rm == RingerMode.NORMAL) {
					if (st == SoundPlayerType.MEDIA_PLAYER) {
						MediaPlayer		mp = MediaPlayer.create(o_st.Context(), Uri.parse(sn));

						try {
							mp.setLooping(sl.repeat);
							if (sv != null) {
								mp.setVolume(sv, sv);
							}
							mp.start();
							long			stt = DateTime.GetTime();

							// Polls without sleeping until waiting is off, the task stops, playback
							// ends, or the length in ms has passed. A null length means no time limit.
							for (;
									o_data.PlayWait() && o_st.Continue()
									&& mp.isPlaying()
									&& (sl.length == null || sl.length >= DateTime.GetTime() - stt);) { 
							}
						} finally {
							mp.stop();
							mp.release();
						}
					}
					else if (st == SoundPlayerType.RINGTONE_PLAYER) {
						RingtonePlayer	rp = new RingtonePlayer(o_st.Context(), Uri.parse(sn));

						// For RingtonePlayer, 0 means unlimited, so a zero length is raised to 1
						// ms to keep it finite. A null length maps to 0.
						rp.Play(sl.length == null ? 0 : Math.max(sl.length, 1), sl.repeat);
						for (; o_data.PlayWait() && o_st.Continue() && rp.PlayingFlag();) {
						}
					}
				}
			}
			catch (Throwable e) {
			}
		}
	}
}
