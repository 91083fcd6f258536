package com.veldetro.myq.features.places.devices;

import com.veldetro.network.framework.model.tendservices.TendErrors;
import com.veldetro.network.framework.model.tendservices.TendSettings;

/**
 * Receives Tend service results and state changes.
 */
public interface TendServiceListener {
	/**
	 * Delivers the errors from a Tend service call.
	 */
	public void onTendServiceResult(TendErrors tendErrors);
	/**
	 * Reports the new on or off state together with its settings.
	 */
	public void onTendStateChanged(boolean on, TendSettings settings);
}
