package com.lanrolor.artistapppg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.EventObject;

/**
 * Static holder for the single MusicPlayerService connection in this process.
 */
public class MusicPlayerController {
	
    private static ServiceConnectedListener _serviceConnectedListener = null;
    private static MusicPlayerService mBoundService = null;
    
    /**
     * Starting the service before binding keeps it alive after clients unbind. A started service
     * runs until it is stopped explicitly.
     */
    public static void Initialize(Context context) {
    	context.startService(new Intent(context, MusicPlayerService.class));
    	doBindService(context);
    }
    
    private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mBoundService = ((MusicPlayerService.LocalBinder)service).getService();
            fireOnServiceConnected();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
        	mBoundService = null;
        }
    };

    private static void doBindService(Context context) {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
    	context.bindService(new Intent(context, 
                MusicPlayerService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns null until onServiceConnected has run, and null again after a disconnect. Callers
     * must check for null or wait for the listener.
     */
    public static MusicPlayerService getMusicPlayerService() {
    	return mBoundService;
    }
        
	
	
	public static interface ServiceConnectedListener {
		public void onServiceConnected(EventObject evt);
	}
	
	/**
	 * Only one listener is kept, and setting a new one replaces the old. A listener set after the
	 * connection is made is not called for it.
	 */
	public static synchronized void setServiceConnectedListener(ServiceConnectedListener serviceConnectedListener) {
		_serviceConnectedListener = serviceConnectedListener;
	}
	
	private static synchronized void fireOnServiceConnected() {
		if (_serviceConnectedListener != null) {
			// The event source is the bound service itself.
			EventObject e = new EventObject(mBoundService);
            _serviceConnectedListener.onServiceConnected(e);
        }
	}
}
