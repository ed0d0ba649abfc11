/*
 * Plays short effects through a SoundPool and one background track through a MediaPlayer, from a
 * single lazily created instance. Effects are loaded from assets on first use and cached by file
 * name. The pool's load-complete listener plays each sample once it is ready, and later calls play
 * the cached id directly. setContext must be called before any playback, since both paths read the
 * stored context. releaseAllSound tears down both players and rebuilds them through the same
 * initialisation the constructor uses.
 */
package com.tencent.tmgp.zpoww.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {
	/**
	 * The holder class defers creating the instance until getInstance first touches it.
	 */
	private static class SingletonHolder {
		private static final SoundManager INSTANCE = new SoundManager();
	}
	
	public static SoundManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private SoundManager() {
		initSoundManager();
	}
	
	private Context context;
	private MediaPlayer mediaPlayer;
	private boolean isPlayBG;
	
	private void initSoundManager() {
		soundList = new HashMap<String, Integer>();
		
		mediaPlayer = new MediaPlayer();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Up to ten streams can play at once on the music stream.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		} else {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
		}
		
		// Play each sound as soon as it has finished loading
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundPool.play(sampleId, 1, 1, 1, 0, 1);
			}
		});
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	
	private SoundPool soundPool;
	Map<String, Integer> soundList;
	
	public void play(final String fileName) {
		play(fileName, 0L);
	}
	
	public void play(final String fileName, long startDelay){
		// The Handler binds to the calling thread's looper, so play must be called from a thread
		// that has one. A delay of 0 still runs on a later loop pass.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					AssetManager assetManager = context.getAssets();
					
					// The first call for a name only loads it, and the load-complete listener then
					// plays it. The cache entry is stored right after load returns its id, so
					// repeat calls skip loading.
					if( soundList.containsKey(fileName) ) {
						int key = soundList.get(fileName);
						
						soundPool.play(key, 1, 1, 1, 0, 1);
					}else {
						// The descriptor is opened only to load, and closed once the pool has it.
						AssetFileDescriptor discriptor = assetManager.openFd(fileName);
						int key = soundPool.load(discriptor, 1);
						discriptor.close();
						soundList.put(fileName, key);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, startDelay);
	}
	
	public void bgPlay(String fileName, float volume, boolean isLopping) {
		try {
			// While isPlayBG is true, a call with another file name does not switch tracks; it
			// only resumes the current one if it is paused.
			if(!isPlayBG) {
				isPlayBG = true;
				// fileName is looked up at runtime as a raw resource name.
				int resourceId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
				AssetFileDescriptor afd = context.getResources().openRawResourceFd(resourceId);
				
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.prepare();
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.setLooping(isLopping);
				mediaPlayer.start();
			}else {
				if(!mediaPlayer.isPlaying()) {
					isPlayBG = true;
					mediaPlayer.start();
				}
			}
		} catch (IOException e) {
			// The track is not prepared, so the next bgPlay loads it again.
			isPlayBG = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves isPlayBG true, so the next bgPlay resumes instead of reloading.
	 */
	public void bgPause() {
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
	}
	
	/**
	 * Clearing isPlayBG makes the next bgPlay reset and prepare again, which a stopped MediaPlayer
	 * needs before it can start.
	 */
	public void bgStop() {
		if(mediaPlayer != null) {
			isPlayBG = false;
			mediaPlayer.stop();
		}
	}
	
	/**
	 * Releases the pool, the cache and the current MediaPlayer and creates new ones; the next bgPlay
	 * loads its track again.
	 */
	public void releaseAllSound() {
		soundPool.release();
		soundPool = null;
		soundList.clear();
		soundList = null;
		mediaPlayer.release();
		isPlayBG = false;
		
		initSoundManager();
	}
}
