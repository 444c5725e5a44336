package com.rentalio.services.adapter;

import android.content.Context;

import com.rentalio.services.constants.ServiceConstants;
import com.rentalio.services.interfaces.IServiceInterFaceAdapter;

/**
 * Entry point of the service layer. init is called once by the application with the server root
 * and the client id; every caller then reaches the server through getServiceAdapter().
 */
public class KitabooServiceAPI
{
	private static KitabooServiceAPI sObject;
	private IServiceInterFaceAdapter mServiceAdapter;

	private KitabooServiceAPI()
	{
	}

	public static synchronized KitabooServiceAPI getObject()
	{
		if (sObject == null)
		{
			sObject = new KitabooServiceAPI();
		}
		return sObject;
	}

	/**
	 * @param serverUrl server root, ending with "/"; every request path is appended to it
	 */
	public void init(Context context, String serverUrl, String clientId)
	{
		ServiceConstants.SERVICE_SERVER_ROOT = serverUrl;
		mServiceAdapter = new KitabooServiceAdapter(context, clientId);
	}

	public IServiceInterFaceAdapter getServiceAdapter()
	{
		return mServiceAdapter;
	}
}
