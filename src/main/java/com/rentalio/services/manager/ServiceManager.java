package com.rentalio.services.manager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rentalio.services.R;
import com.rentalio.services.adapter.KitabooServiceAdapter;
import com.rentalio.services.client.NewRestClient;
import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.interfaces.IServiceRequest;
import com.rentalio.services.listener.IServiceAdapterResponseListener;

import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Runs service requests. The priority queue is served in order by one worker thread and reports
 * on the main thread; executeImmediately runs on the caller's thread and reports there. Background
 * sync goes to the SyncAdapter through the sync framework.
 */
public class ServiceManager
{
	private static final String TAG = "ServiceManager";
	public static final String EXTRA_BOOK_ID = "BOOKID";

	private static ServiceManager sInstance;

	private final Context mContext;
	private final Handler mMainHandler;
	private final LinkedBlockingQueue<QueuedRequest> mPriorityQueue = new LinkedBlockingQueue<QueuedRequest>();
	private Thread mWorker;

	private static class QueuedRequest
	{
		final IServiceRequest request;
		final IServiceAdapterResponseListener listener;

		QueuedRequest(IServiceRequest request, IServiceAdapterResponseListener listener)
		{
			this.request = request;
			this.listener = listener;
		}
	}

	private ServiceManager(Context context)
	{
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized ServiceManager getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new ServiceManager(context);
		}
		return sInstance;
	}

	/**
	 * Queues the request for the worker thread; the listener is called on the main thread. A null
	 * request (it could not be built) is reported at once as an error without a request.
	 */
	public void addtoPriorityQueue(IServiceRequest request, IServiceAdapterResponseListener adapterListener)
	{
		final IServiceAdapterResponseListener listener = bind(adapterListener);
		if (request == null)
		{
			mMainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.requestErrorOccured(null);
				}
			});
			return;
		}
		mPriorityQueue.add(new QueuedRequest(request, listener));
		startWorker();
	}

	/**
	 * Runs the request on the calling thread and calls the listener on it before returning.
	 */
	public void executeImmediately(IServiceRequest request, IServiceAdapterResponseListener listener)
	{
		listener = bind(listener);
		if (request == null)
		{
			listener.requestErrorOccured(null);
			return;
		}
		boolean success = runRequest(request);
		SoftReference<IServiceRequest> reference = new SoftReference<IServiceRequest>(request);
		if (success)
		{
			listener.requestCompleted(reference);
		}
		else
		{
			listener.requestErrorOccured(reference);
		}
	}

	/**
	 * Asks the sync framework to run the SyncAdapter for one book (0 = all books of the logged-in
	 * user) on the account the application registered. The SyncAdapter reads the user itself.
	 */
	public void addToBackgroundQueue(long bookID, long userID)
	{
		Account[] accounts = AccountManager.get(mContext).getAccountsByType(mContext.getString(R.string.account_type));
		if (accounts == null || accounts.length == 0)
		{
			Log.w(TAG, "no sync account, background sync of book " + bookID + " skipped");
			return;
		}
		Bundle extras = new Bundle();
		extras.putLong(EXTRA_BOOK_ID, bookID);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		ContentResolver.requestSync(accounts[0], mContext.getString(R.string.account_authority), extras);
	}

	/** The adapter's callback bound to the listener of the call being made (see KitabooServiceAdapter). */
	private static IServiceAdapterResponseListener bind(IServiceAdapterResponseListener listener)
	{
		return listener instanceof KitabooServiceAdapter ? ((KitabooServiceAdapter) listener).bindListener() : listener;
	}

	private synchronized void startWorker()
	{
		if (mWorker != null && mWorker.isAlive())
		{
			return;
		}
		mWorker = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					final QueuedRequest item;
					try
					{
						item = mPriorityQueue.take();
					}
					catch (InterruptedException e)
					{
						return;
					}
					final boolean success = runRequest(item.request);
					mMainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// item keeps the request strongly reachable during the callback.
							SoftReference<IServiceRequest> reference = new SoftReference<IServiceRequest>(item.request);
							if (success)
							{
								item.listener.requestCompleted(reference);
							}
							else
							{
								item.listener.requestErrorOccured(reference);
							}
						}
					});
				}
			}
		}, "ServiceManager-worker");
		mWorker.setDaemon(true);
		mWorker.start();
	}

	/**
	 * Executes the request and fills its response: fillData on success, otherwise fillError with
	 * the error body or with the name of the transport failure. Returns whether it succeeded.
	 */
	private boolean runRequest(IServiceRequest request)
	{
		try
		{
			String body = execute(request);
			if (body == null)
			{
				return false;
			}
			if (request.isRequestSuccessful(body))
			{
				request.fillData(body);
				return true;
			}
			if (request.canRedirect() && isRedirect(body))
			{
				request.updateRedirectionUrl();
				body = execute(request);
				if (body == null)
				{
					return false;
				}
				if (request.isRequestSuccessful(body))
				{
					request.fillData(body);
					return true;
				}
			}
			request.fillError(body);
		}
		catch (Exception e)
		{
			Log.e(TAG, "request " + request.getRequestType() + " failed", e);
			request.fillError("Exception");
		}
		return false;
	}

	/**
	 * Returns the response body, or null after calling fillError with the failure name when
	 * nothing was read.
	 */
	private String execute(IServiceRequest request)
	{
		NewRestClient client = request.getClient();
		try
		{
			client.execute(request.getRequestMethod());
		}
		catch (SocketTimeoutException e)
		{
			request.fillError("SocketTimeoutException");
			return null;
		}
		catch (Exception e)
		{
			request.fillError("Exception");
			return null;
		}
		String body = client.getResponse();
		if (body == null)
		{
			// No body was read.
			request.fillError("Exception");
		}
		return body;
	}

	private boolean isRedirect(String body)
	{
		try
		{
			JSONObject json = new JSONObject(body);
			return json.has("responseMsg")
					&& json.getString("responseCode").equals(String.valueOf(ServiceConstants.RESPONSE_CODE_REDIRECT));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
