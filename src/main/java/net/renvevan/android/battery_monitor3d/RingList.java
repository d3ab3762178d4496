/*
 * Lists audio rows flagged as notification or ringtone and maps them to a dialog where index 0
 * means no sound. The upper and lower settings keep a signed id in Config: zero for no sound,
 * negative for a group 1 row, positive for group 0. Selections turn the dialog index back into a
 * list position, store the signed id and preview the sound through one lock-guarded player.
 */
package net.renvevan.android.battery_monitor3d;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;

import net.renvevan.android.libs.Scope;
import net.renvevan.android.libs.media.AudioContent;
import net.renvevan.android.libs.media.RingtonePlayer;

// 着信音リスト
public final class RingList extends AudioContent {
	
	// コンストラクター
	public RingList(Scope o_context) {
		// Column order matters: column 1 is the title read by GetDlgTitle and column 3 is
		// is_ringtone.
		super(o_context, new String[] { "_id", "title", "is_notification", "is_ringtone" }, "is_notification" + "!=0" + " or " + "is_ringtone" + "!=0");
	}
	
	// リングの再生
	public void PlayDlgRingtone(int i_index, long i_stop) {
		Uri o_uri = GetContentUri(i_index);
		InstantPlay(Context(), o_uri, i_stop);
	}
	
	/**
	 * Dialog index 0 means no sound, and list entries start at 1. A row found at list position 4
	 * gives dialog index 5. An id that is not found also gives 0. A negative id searches group 1,
	 * otherwise group 0, for the id's magnitude.
	 */
	public int GetDlgIndex(long i_rid) {
		if(i_rid == 0) return 0;
		Integer o_index = GetIndex(Math.abs(i_rid), i_rid < 0 ? 1 : 0);
		return o_index == null || o_index < 0 ? 0 : o_index + 1;
	}
	
	public int GetDlgIndexUpper() {
		Config o_config = new Config(Context());
		return GetDlgIndex(o_config.UpperAudio());
	}
	
	public int GetDlgIndexLower() {
		Config o_config = new Config(Context());
		return GetDlgIndex(o_config.LowerAudio());
	}
	
	/**
	 * Gives the no-sound text for id 0, for a missing cursor and for a null title.
	 */
	public String GetDlgTitle(long i_rid) {
		if(i_rid == 0) {
			return Context().getString(R.string.cfg_nosound);
		} else {
			Cursor o_cursor = GetCursor(Math.abs(i_rid), (i_rid < 0 ? 1 : 0));
			if(o_cursor == null) {
				return Context().getString(R.string.cfg_nosound);
			} else {
				String s_result = o_cursor.getString(1);
				return s_result == null ? Context().getString(R.string.cfg_nosound) : s_result;
			}
		}
	}
	
	public boolean GetDlgLooping() {
		Integer i_ring = ReadInteger("is_ringtone");
		return i_ring == null || i_ring == 0 ? false : true;
	}
	
	/**
	 * Dialog index 5 becomes list position 4, and a group 1 row with id 12 is saved as -12. Index
	 * 0 saves 0 and stops playback.
	 */
	public void SetDlgUpperRingtone(int i_index) {
		Config o_config = new Config(Context());
		if(i_index == 0) {
			o_config.UpperAudio(0, false);
			RingtonePlayer.InstantStop();
		} else {
			int i_group = GetGroupIndex(i_index - 1);
			Long o_rid = GetID(i_index - 1);
			// 列3: is_ringtone
			Integer o_ring = ReadInteger(3);
			if(o_rid != null) {
				if(i_group == 1) {
					o_config.UpperAudio(-o_rid, GetDlgLooping());
				} else {
					o_config.UpperAudio(o_rid, GetDlgLooping());
				}
				// A stop time of 0 plays the preview once through the MediaPlayer; otherwise the
				// configured upper time goes to RingtonePlayer.
				PlayDlgRingtone(i_index - 1, o_ring == null || o_ring == 0 ? 0 : o_config.UpperAudioTime());
			}
		}
	}
	
	public void SetDlgLowerRingtone(int i_index) {
		Config o_config = new Config(Context());
		if(i_index == 0) {
			o_config.LowerAudio(0, false);
			RingtonePlayer.InstantStop();
		} else {
			int i_group = GetGroupIndex(i_index - 1);
			Long o_rid = GetID(i_index - 1);
			// 列3: is_ringtone
			Integer o_ring = ReadInteger(3);
			if(o_rid != null) {
				if(i_group == 1) {
					o_config.LowerAudio(-o_rid, GetDlgLooping());
				} else {
					o_config.LowerAudio(o_rid, GetDlgLooping());
				}
				PlayDlgRingtone(i_index - 1, o_ring == null || o_ring == 0 ? 0 : o_config.LowerAudioTime());
			}
		}
	}
	
	// インスタントリング再生
	private static final Object m_player_sync = new Object();
	private static MediaPlayer m_player;
	
	/**
	 * Stops any RingtonePlayer sound and releases the previous player first, so previews started
	 * here do not overlap. A null context or uri only stops. Errors while creating or starting are
	 * swallowed, leaving nothing playing.
	 */
	public static void InstantPlay(Context i_context, Uri i_content, long i_stop) {
		synchronized(m_player_sync) {
			RingtonePlayer.InstantStop();
			if(m_player != null) {
				m_player.stop();
				m_player.release();
				m_player = null;
			}
			if(i_context == null || i_content == null) return;
			if(i_stop == 0) {
				try {
					m_player = MediaPlayer.create(i_context, i_content);
					m_player.setLooping(false);
					m_player.start();
				} catch(Throwable o_exception) { }
			} else {
				try {
					RingtonePlayer.InstantPlay(i_context, i_content, i_stop, false);
				} catch(Throwable o_exception) { }
			}
		}
	}
	
	/**
	 * Stops without releasing; the next InstantPlay releases the held player.
	 */
	public static void InstantStop() {
		synchronized(m_player_sync) {
			RingtonePlayer.InstantStop();
			if(m_player != null) m_player.stop();
		}
	}
}
