/*
 * A process-wide registry that registers broadcast receivers on one context and remembers them, so
 * calls through it never register or unregister the same receiver twice. The first getInstance
 * call fixes the context and later calls ignore theirs. The receiver list is static and shared by
 * every caller.
 */
package com.rentalio.kitaboocloud.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.rentalio.kitaboo.constants.Constants;

import java.util.ArrayList;

public class ReceiverManager
{
   private Context _context;

   private static ArrayList<BroadcastReceiver> _receivers = new ArrayList<BroadcastReceiver>();;
   
   private static ReceiverManager _ref;
   
   private ReceiverManager (Context context) 
   {
      _context = context;
   }    
   
   /**
    * Synchronized, so two threads cannot each create an instance.
    */
   public static synchronized ReceiverManager getInstance(Context context)  
   {
      if (_ref == null)  
      {
         _ref = new ReceiverManager (context);            
      }
      return _ref;
   }
   
   public void registerReceiver (BroadcastReceiver receiver, IntentFilter intentFilter)
   {
      // A receiver already in the list is skipped, even when a different filter is passed.
      if (!isReceiverRegistered(receiver))
      {     
         _receivers.add(receiver);         
         _context.registerReceiver(receiver, intentFilter);
         
         if (Constants.IS_DEBUG_ENABLED) 
            Log.i(getClass().getSimpleName(), "registered receiver: "+receiver+"  with filter: "+intentFilter);
      }
   }

   public boolean isReceiverRegistered (BroadcastReceiver receiver)
   {      
	   boolean registered = _receivers.contains(receiver);
      
      if (Constants.IS_DEBUG_ENABLED) 
         Log.i(getClass().getSimpleName(), "is receiver "+receiver+" registered? "+registered);
      
      return registered;
   }

   public void unregisterReceiver (BroadcastReceiver receiver)
   {
      if (isReceiverRegistered(receiver))
      {
         _receivers.remove(receiver);         
         _context.unregisterReceiver(receiver);
         
         if (Constants.IS_DEBUG_ENABLED) 
            Log.i(getClass().getSimpleName(), "unregistered receiver: "+receiver);
      }
   }

   public void unregisterAllReceivers ()
   {
	   // An exception while unregistering ends the loop and is printed only in debug builds;
	   // receivers after the failing one stay in the list.
	   try
       {
           synchronized(_receivers)
           {
	           // iterate over a copy, the list itself is modified in the loop
	           for (BroadcastReceiver receiver : new ArrayList<BroadcastReceiver>(_receivers))
	           {
	               if (isReceiverRegistered(receiver))
	               {
	                  _receivers.remove(receiver);
	                  _context.unregisterReceiver(receiver);
	                  if (Constants.IS_DEBUG_ENABLED) 
	                     Log.i(getClass().getSimpleName(), "unregistered receiver: "+receiver);
	               }
	            }
           }
       }
       catch (Exception e)
       {
           if (Constants.IS_DEBUG_ENABLED)
               e.printStackTrace();
       }
   }
}
