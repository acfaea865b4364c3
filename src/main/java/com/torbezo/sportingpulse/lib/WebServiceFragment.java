/*
 * Base for fragments that take web service results relayed by the activity; returning true marks
 * the request id as handled.
 */
package com.torbezo.sportingpulse.lib;

import com.actionbarsherlock.app.SherlockFragment;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;

public abstract class WebServiceFragment extends SherlockFragment {
	protected abstract boolean onServiceResponse(String requestId, WebServiceResponseStatus status);
	protected abstract boolean onServiceError(String requestId, Exception exception);
}
