/*
 * Wraps one MediaPlayer held in a static field; the Context constructor replaces it, and the
 * static getters read whichever player was created last. isPlaying and isStop hold play state.
 * setPlayer_File must precede setPlayer_Start; its completion listener marks the player stopped
 * and calls reSet on LyricView.getIsl() when that is non-null. setSeekBar_Seek(int) stores a
 * position in milliseconds, and setSeekBar_Seek() applies it.
 */
package i.love.lyric;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicPlayer{
	Context context;
	static String music_path ="";
	static MediaPlayer player = null;
	static boolean isPlaying = false;
	static boolean isStop = true;
	int seekbar = 0;
	public MusicPlayer(){
		
	}
	public MusicPlayer(Context context){	
		this.context = context;
		player = new MediaPlayer();
	}
	public void setPlayer_File(String path)
	{	
		music_path = path;
		// MediaPlayer takes a new data source only in its idle state, which reset returns it to.
		player.stop();
		player.reset();
		try{
			player.setDataSource(music_path);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					isStop = true;
					isPlaying = false;
					if(LyricView.getIsl() != null)
						LyricView.getIsl().reSet();
				}
			});
			isPlaying = false;
		}catch (IOException e) {
			// A file that cannot be loaded leaves no path set, so start does nothing.
			music_path = "";
		}
	}
	public void setPlayer_Start()
	{		
		if(!hasPath())
			return;
		player.start();	
		isPlaying = true;
		isStop = false;
	}
	public void setPlayer_Pause()
	{
		player.pause();
		isPlaying = false;
	}
	public void setPlayer_Stop()
	{
		isPlaying = false;
		isStop = true;
		player.stop();
		player.reset();
	}
	public void setSeekBar_Seek(int seek)
	{
		seekbar = seek;
	}
	public void setSeekBar_Seek()
	{
		player.seekTo(seekbar);
	}
	public void setPlayer_SeekNext(int seek)
	{
		// Offsets are in milliseconds; at 10000, a call with 5000 seeks to 15000.
		player.seekTo(player.getCurrentPosition() + seek);
	}
	public void setPlayer_SeekFront(int seek)
	{
		player.seekTo(player.getCurrentPosition() - seek);
	}

	public static boolean getPlayer_isPlay()
	{
		return isPlaying;
	}
	public static int getPlayer_CurPos()
	{
		return player.getCurrentPosition();
	}
	public static int getMax()
	{
		return player.getDuration();
	}
	public static boolean getIsStop()
	{
		return isStop;
	}
	/**
	 * Returns whether a path has been set; setPlayer_File clears it when loading that file
	 * fails.
	 */
	public static boolean hasPath()
	{
		if(music_path.length() == 0 || music_path.length() < 0)
			return false;
		else
			return true;
	}
}
