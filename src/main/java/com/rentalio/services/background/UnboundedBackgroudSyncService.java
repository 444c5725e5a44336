/*
 * Runs a repeating background sync on a daemon thread and is controlled by broadcasts, not by
 * binding. Each start command registers a receiver for BROADCAST_START_TIMEOUT. A broadcast whose
 * stopService extra is false starts the loop unless a loop thread is still alive, and one whose
 * extra is true stops the service. The receiver, the loop and onDestroy share the volatile
 * stopService flag, so the loop ends after its current pass once the flag is set.
 */
package com.rentalio.services.background;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.services.R;
import com.rentalio.services.adapter.KitabooServiceAPI;

public class UnboundedBackgroudSyncService extends Service
{
	private Context _context;	

	private SharedPreferences _myPrefs;
	
	/**
	 * Written on the main thread by the receiver and onDestroy and read by the sync thread;
	 * volatile so the loop sees the change without further locking.
	 */
	private volatile boolean stopService;

	private Thread syncThread;
	
	public static final String BROADCAST_START_TIMEOUT = "com.rentalio.kitaboo.cloudreader.UnboundedBackgroudSyncService";

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy()
	{
		stopService = true;
		try
		{
			// Wrapped in a try because unregistering a receiver that was never registered throws,
			// for example when no start command ran.
			unregisterReceiver(startAndStopResetSessionTimeoutService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			// From API 33 the export must be declared; not exported means only broadcasts sent
			// from within this app reach the receiver.
			registerReceiver(startAndStopResetSessionTimeoutService, new IntentFilter(BROADCAST_START_TIMEOUT), Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(startAndStopResetSessionTimeoutService, new IntentFilter(BROADCAST_START_TIMEOUT));
		}
		return Service.START_STICKY;
	}
	
	public BroadcastReceiver startAndStopResetSessionTimeoutService = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				_context = context;
				
				Bundle bundle = intent.getExtras();
				// A missing extra reads as false, so a broadcast without it is treated as a start
				// request.
				stopService	= bundle.getBoolean("stopService");
				
				// A start request while the loop thread is alive is ignored, so a second loop is
				// not started beside it.
				if(!stopService && syncThread != null && syncThread.isAlive())
				{
					return;
				}
				if(stopService)
				{
					// stopSelf leads to onDestroy, which sets the flag again and unregisters this
					// receiver.
					stopSelf();
				}				
				else
				{			
					Thread t = new Thread(new Runnable() 
					{						
						@Override
						public void run() 
						{
							while(!stopService)
							{
								KitabooServiceAPI.getObject().getServiceAdapter().backgroundSync(0, UserController.getInstance(getBaseContext()).getUserVO().getUserID());
														
								try
								{
									// Pauses between passes for the number of milliseconds held in
									// the sync_scheduler_timout_limit string resource; an
									// interrupt only cuts the pause short and the loop carries on.
									Thread.sleep(Integer.parseInt(UnboundedBackgroudSyncService.this.getResources().getString(R.string.sync_scheduler_timout_limit)));
								}
								catch(InterruptedException iE)
								{
									
								}
							}
						}
					});
					
					// As a daemon it does not by itself keep the process alive.
					t.setDaemon(true);
					t.start();
					syncThread = t;
						
			    }			    	   
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			

		}
	};
}
