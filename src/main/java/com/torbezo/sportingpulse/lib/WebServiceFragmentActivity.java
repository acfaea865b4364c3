/*
 * Receives web service result broadcasts while resumed and routes each one first to the activity,
 * then to its attached fragments. Each attached fragment is recorded through a weak reference. The
 * receiver is registered in onResume and unregistered in onPause. A successful status goes to
 * onServiceResponse and a failed one to onServiceError. When the activity returns false, fragments
 * are tried in attach order until one returns true.
 */
package com.torbezo.sportingpulse.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torbezo.sportingpulse.Manifest;
import com.torbezo.sportingpulse.data.webservice.WebService;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class WebServiceFragmentActivity extends BaseFragmentActivity {

	private WebServiceBroadcastReceiver mReceiver = null;
	/**
	 * Weak references let a dropped fragment be collected; stale entries stay in the list, and
	 * getFragment reports them as null.
	 */
	private List<WeakReference<Fragment>> mFragmentList;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);		
		// A fragment attached more than once is listed more than once.
		getFragmentList().add(new WeakReference<Fragment>(fragment));		
    }
	
	private List<WeakReference<Fragment>> getFragmentList()
	{
		if (mFragmentList == null)
		{
			mFragmentList = new ArrayList<WeakReference<Fragment>>();
		}
		
		return mFragmentList;
	}
	
	@Override
    protected void onPause()
    {
		// mReceiver is null until the first onResume, so there is nothing to unregister before a
		// registration.
		if (mReceiver != null)
		{
			unregisterReceiver(getBroadcastReceiver());
		}
		
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// getBroadcastReceiver runs first, so mReceiver is non-null when its filter is read. Only
    	// senders holding the app's signature permission, as WebService does, can reach it.
    	registerReceiver(getBroadcastReceiver(), mReceiver.getFilter(), Manifest.permission.ACCESS_DATA, null);    
    }
    
    private BroadcastReceiver getBroadcastReceiver()
    {
    	if (mReceiver == null)
    	{
    		mReceiver = new WebServiceBroadcastReceiver();
    	}
    	
    	return mReceiver;
    }   
    
    private class WebServiceBroadcastReceiver extends BroadcastReceiver
	{
		public IntentFilter getFilter()
		{
			IntentFilter result = new IntentFilter(WebService.RESULT_BROADCAST);
			result.addCategory(Intent.CATEGORY_DEFAULT);
			return result;
		}	
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The keys "status" and "requestid" must match the extras the sender puts in the
			// result intent.
			WebServiceResponseStatus status =
				(WebServiceResponseStatus) intent.getParcelableExtra("status");

			String requestId = intent.getStringExtra("requestid");			
			
			if (status.wasSuccessful())
			{
				if (!onServiceResponse(requestId, status))
				{
					passStatusToFragments(requestId, status);
				}
			}
			else
			{
				if (!onServiceError(requestId, status.getException()))
				{
					passExceptionToFragments(requestId, status.getException());
				}
			}
		}
		
		private void passStatusToFragments(String requestId, WebServiceResponseStatus status)
		{
			boolean handled = false;
			
			// Stops at the first fragment that returns true. A null from getFragment fails the
			// instanceof test and is skipped.
			for (int i = 0; i < getFragmentList().size() && !handled; ++i)
			{					
				Fragment fragment =  getFragment(i);
				// Only fragments that are still added receive a successful response.
				if (fragment instanceof WebServiceFragment && fragment.isAdded())
				{			
					handled = ((WebServiceFragment)fragment).onServiceResponse(requestId, status);
				}
			}		
		}
		
		private void passExceptionToFragments(String requestId, Exception exception)
		{
			boolean handled = false;
			
			for (int i = 0; i < getFragmentList().size() && !handled; ++i)
			{					
				Fragment fragment =  getFragment(i);
				// Unlike responses, errors also go to fragments that are no longer added.
				if (fragment instanceof WebServiceFragment)
				{			
					handled = ((WebServiceFragment)fragment).onServiceError(requestId, exception);
				}		
			}			
		}
	}
    
    /**
     * Returns null for a fragment that has been garbage collected or detached, so every caller
     * must allow for null.
     */
    private Fragment getFragment(int idx)
    {    	
    	WeakReference<Fragment> f = getFragmentList().get(idx);  
		Fragment result = f.get();
		
		if (result == null || result.isDetached())
		{
			result = null;
		}
		
		return result;
    }
    
    protected abstract boolean onServiceResponse(String requestId, WebServiceResponseStatus status);
	protected abstract boolean onServiceError(String requestId, Exception exception);
}
