/*
 * Runs a bound service that wraps one lazily created MediaPlayer, streams a track from its URL and
 * exposes the player as a MediaPlayerControl. playAudioTrack resets the player and prepares it
 * asynchronously. The prepared callback puts the service in the foreground with a notification
 * built from the current track, starts playback and notifies track-changed listeners; completion
 * notifies track-ended listeners. The flags isPreparing and isPrepared, together with
 * percentBuffered, are shared between the control methods and the player callbacks and gate the
 * duration and seek queries. Clients in the same process obtain the instance through LocalBinder.
 */
package com.lanrolor.artistapppg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.MediaController;

import com.lanrolor.lvcdt_5171572.R;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

public class MusicPlayerService extends Service implements MediaController.MediaPlayerControl {
    private static final String LOG_TAG = MusicPlayerService.class.getSimpleName();

	// This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();
	/**
	 * Created on the first playAudioTrack call and reused afterwards; onDestroy releases and nulls
	 * it. pause, start and getAudioSessionId dereference it directly, so they need a track to have
	 * been played first.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * True from playAudioTrack until preparation finishes or fails, which lets isPlaying report
	 * true while the stream is still buffering.
	 */
	private boolean isPreparing = false;
	/**
	 * Set only by the prepared callback; until then getDuration returns 0 and seekTo does nothing.
	 */
	private boolean isPrepared = false;
	/**
	 * A string resource ID reused as the foreground notification ID, so every startForeground call
	 * replaces the same notification.
	 */
	private int mNotificationId = R.string.notification_music_service;
	/**
	 * startForegroundCompat reads its title and text, so it must be set before preparation
	 * completes or start() is called.
	 */
	private AudioTrack currentTrack = null;

	@Override
    public void onCreate() {
    }

	/**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
    	MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
		// Drops the foreground notification before the player is released; the null check covers a
		// service that never played anything.
		stopForeground(true);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    

	/**
	 * A plain holder: the player uses only url, title and text feed the notification, and the IDs
	 * are carried for callers reading getCurrentTrack.
	 */
	public class AudioTrack {
		public String url;
		public String title;
		public String text;
		public int albumId;
		public int workId;
		public int trackId;
		
		public AudioTrack(String url, String title, String text, int albumId, int workId, int trackId) {
			this.url = url;
			this.title = title;
			this.text = text;
			this.albumId = albumId;
			this.workId = workId;
			this.trackId = trackId;
		}
	}
	
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * @return the isPreparing
	 */
	public boolean isPreparing() {
		return isPreparing;
	}

	/**
	 * @return the isPrepared
	 */
	public boolean isPrepared() {
		return isPrepared;
	}

	/**
	 * @return the currentTrack
	 */
	public AudioTrack getCurrentTrack() {
		return currentTrack;
	}
	
	
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// The flags are updated before playback starts and listeners are fired last, so
			// listeners see isPrepared true and a playing player.
			startForegroundCompat(mNotificationId);
			isPrepared = true;
			isPreparing = false;
			mp.start();
			fireOnTrackChanged();
		}
    };

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Only notifies listeners; the flags and the foreground state are left unchanged, so
			// isPrepared stays true after the end.
			fireOnTrackEnded();
		}
    };

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			stopForeground(true);
			isPrepared = false;
			isPreparing = false;
			percentBuffered = 0;
			
			// reset returns the player to its idle state so the next playAudioTrack can give it a
			// new data source.
			mMediaPlayer.reset();
			
			return true; //true means we handled the error - false will cause the completion listener to be called.
		}
    };

    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
		}
    };

    /**
     * Holds the latest buffering percentage reported by the player; it is cleared on a new track,
     * on stop and on error.
     */
    private int percentBuffered = 0;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			percentBuffered = percent;
		}
    };
    
    
    /**
     * Flags are set before the player work. If setDataSource or prepareAsync throws, the error is
     * logged and isPreparing is cleared.
     */
    public void playAudioTrack(AudioTrack audioTrack) {
		currentTrack = audioTrack;
		isPrepared = false;
		// Setting this before any player work makes isPlaying report true at once, even while the
		// URL is still loading.
		isPreparing = true;
		percentBuffered = 0;
		
    	try {
    		// Listeners are attached once at creation, and later tracks reuse the same player.
    		if (mMediaPlayer == null) {
    	        mMediaPlayer = new MediaPlayer();
    	        mMediaPlayer.setOnCompletionListener(onCompletionListener);
    	        mMediaPlayer.setOnPreparedListener(onPreparedListener);
    	        mMediaPlayer.setOnErrorListener(onErrorListener);
    	        mMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
    	        mMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    		}
    		
    		// MediaPlayer accepts setDataSource only in its idle state, so a player that has
    		// already handled a track must be reset first.
    		mMediaPlayer.reset();
	        mMediaPlayer.setDataSource(currentTrack.url);
			// Returns at once; playback begins in onPrepared, or onError runs if preparation
			// fails.
			mMediaPlayer.prepareAsync();
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "error: "+e.getMessage(), e);
			isPreparing = false;
		}
	}
	
	public void stopMusic() {
		stopForeground(true);

		isPrepared = false;
		isPreparing = false;
		percentBuffered = 0;
		
		try {
			// Only a player that is currently playing is stopped and reset; a paused or preparing
			// player keeps its state while the flags above are cleared.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
		        mMediaPlayer.stop();
    			mMediaPlayer.reset();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "error: "+e.getMessage(), e);
		}
	}
	

	
	
	/** Track changed listener **/
	public static interface TrackChangedListener {
		public void onTrackChanged(EventObject evt);
	}
	
	private List<TrackChangedListener> _trackChangedListeners = new ArrayList<TrackChangedListener>();
	
	public synchronized void addTrackChangedListener(TrackChangedListener trackChangedListener) {
		// The contains check rejects duplicates, so each listener is called at most once per
		// event.
		if (!_trackChangedListeners.contains(trackChangedListener)) {
			_trackChangedListeners.add(trackChangedListener);
		}
	}

	public synchronized void removeTrackChangedListener(TrackChangedListener trackChangedListener) {
		_trackChangedListeners.remove(trackChangedListener);
	}

	public synchronized void removeAllTrackChangedListeners() {
		_trackChangedListeners.clear();
	}
	

	private synchronized void fireOnTrackChanged() 
    {
		// Iteration holds the service lock, so add and remove calls from other threads wait until
		// every listener has been called.
		EventObject e = new EventObject(this);
		Iterator<TrackChangedListener> i = _trackChangedListeners.iterator();
	    while(i.hasNext()) {
	    	i.next().onTrackChanged(e);
	    }
    }
	
	
	
	
	/** Track ended listener **/
	public static interface TrackEndedListener {
		public void onTrackEnded(EventObject evt);
	}
	
	private List<TrackEndedListener> _trackEndedListeners = new ArrayList<TrackEndedListener>();
	
	public synchronized void addTrackEndListener(TrackEndedListener trackEndedListener) {
		// Duplicates are rejected the same way as for track-changed listeners.
		if (!_trackEndedListeners.contains(trackEndedListener)) {
			_trackEndedListeners.add(trackEndedListener);
		}
	}

	public synchronized void removeTrackEndListener(TrackEndedListener trackEndedListener) {
		_trackEndedListeners.remove(trackEndedListener);
	}

	public synchronized void removeAllTrackEndListeners() {
		_trackEndedListeners.clear();
	}
	

	private synchronized void fireOnTrackEnded() 
    {
		EventObject e = new EventObject(this);
		Iterator<TrackEndedListener> i = _trackEndedListeners.iterator();
	    while(i.hasNext()) {
	    	i.next().onTrackEnded(e);
	    }
    }
	
	
	
	/**
	 * These capabilities are reported as true regardless of the player's state.
	 */
	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}
	
	public int getAudioSessionId() {
		return mMediaPlayer.getAudioSessionId();
	}

	public int getBufferPercentage() {
		return this.percentBuffered;
	}
	
	public int getCurrentPosition() {
		// Returns 0 until the first track creates a player.
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}
	
	public int getDuration() {
		return this.isPrepared ? mMediaPlayer.getDuration() : 0;
	}
	
    public boolean isPlaying() {
    	return isPreparing || (mMediaPlayer != null && mMediaPlayer.isPlaying());
    }
    
    
    public void pause() {
		// Pausing gives up foreground status and its notification; start() puts them back.
		stopForeground(true);
		mMediaPlayer.pause();
	}
    
    public void seekTo(int pos) {
    	// Example: with a duration of 180000 ms, seekTo(180000) or seekTo(200000) lands at 179500.
    	// Until the track is prepared there is no duration, and the seek is dropped.
    	if (!isPrepared) {
    		return;
    	}
    	// isPrepared holds here, so this is the player's real duration rather than 0.
    	int totalDuration = getDuration();

        // a seek at or past the end lands half a second before it
        if(pos >= totalDuration){
        	mMediaPlayer.seekTo(totalDuration - 500);
        }else{
        	mMediaPlayer.seekTo(pos);
        }
    }
    

    public void start() {
    	// The notification is posted before playback resumes, using the fields of currentTrack.
    	startForegroundCompat(mNotificationId);
    	mMediaPlayer.start();
    }
	
    private void startForegroundCompat(int id) {
		Intent myIntent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, 0);

		// The notification starts with an empty ticker and a zero timestamp; its ticker is then
		// replaced with the track text, and setLatestEventInfo supplies the expanded title and
		// text and the tap intent that opens MainActivity.
		Notification notification = new Notification(R.drawable.ic_sb_music, "", 0L);
		notification.tickerText = currentTrack.text;
		notification.setLatestEventInfo(this, currentTrack.title, currentTrack.text, pendingIntent);
		startForeground(id, notification);
	}

}
