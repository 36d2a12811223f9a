package i.love.lyric;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * isPlaying and isStop mirror the player state only through these methods; calls made straight on
 * player leave them stale.
 */
public class LyricPlayer {
	String music_path = "";
	MediaPlayer player = null;
	boolean isPlaying = false;
	boolean isStop = false;
	int seekbar = 0;
	Context context;

	/**
	 * This constructor leaves player null, so every method that touches player throws.
	 */
	public LyricPlayer() {
	}

	public LyricPlayer(Context ctx) {
		context = ctx;
		player = new MediaPlayer();

	}

	/*----------------------player-------------------------------*/
	public void setPlayer_File(String path) {
		music_path = path;
		// stop and reset return the player to idle, because setDataSource is accepted only there.
		player.stop();
		player.reset();
		try {
			player.setDataSource(music_path);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isStop = true;
					isPlaying = false;
				}
			});
			// After a load the track is prepared but not started; a failed load leaves the player
			// unprepared and no path set, so start does nothing.
			isPlaying = false;
		} catch (IOException e) {
			music_path = "";
		}
	}

	public void setPlayer_Start() {
		if (!hasPath())
			return;
		player.start();
		isPlaying = true;
		isStop = false;
	}

	public void setPlayer_Pause() {
		player.pause();
		isPlaying = false;
	}

	public void setPlayer_Stop() {
		isPlaying = false;
		isStop = true;
		player.stop();
		player.reset();
	}

	public void setSeekBar_Seek(int seek) {
		seekbar = seek;
	}

	/**
	 * This seeks to the value stored earlier by setSeekBar_Seek(int), so set it first. For
	 * example, a stored 5000 seeks to 5 s.
	 */
	public void setSeekBar_Seek() {
		player.seekTo(seekbar);
	}

	public void setPlayer_SeekNext(int seek) {

		// Positions are in milliseconds, so a current 10000 plus 3000 seeks to 13000.
		player.seekTo((player.getCurrentPosition() + seek));
	}

	public void setPlayer_SeekFront(int seek) {
		player.seekTo((player.getCurrentPosition() - seek));
	}

	/*-----------------------get----------------------------------*/
	public boolean getPlayer_isPlay() {
		return isPlaying;
	}

	public int getPlayer_CurPos() {
		return player.getCurrentPosition();
	}

	public int getMax() {
		return player.getDuration();
	}

	public boolean getIsStop() {
		return isStop;
	}

	public boolean hasPath() {
		boolean dis = false;
		// True only when a path has been set, meaning it is non-empty.
		if (music_path.length() != 0 && music_path.length() >= 0) {
			dis = true;
		}
		return dis;
	}
	/*------------------------------------------------------------*/
}
