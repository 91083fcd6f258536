/*
 * Routes a device list request to whichever listener DevicesManager holds at the moment the result
 * arrives. It passes itself to retrieveDeviceList as the callback with no filter, and forwards
 * both success and failure. On success it first marks the services service as having retrieved the
 * device list on login.
 */
package com.renriza.mobilesdk;

import java.util.List;

/* Helper class to retrieve the device list:
 * => retrieve the list with call to DevicesManager.retrieveDeviceList(..)
 * => notify the DevicesManager's device list listener of the result.
 */
public class DevicesHelper implements DevicesManager.DeviceListListener {

	@Override
	public void onDeviceListRetrievalFailed( int requestCode, ErrorResponse error ) {
		DevicesManager.DeviceListListener listener = DevicesManager.getInstance().getDeviceListListener();
		if ( null == listener ) {
			return;
		}

		listener.onDeviceListRetrievalFailed( requestCode, error );
	}

	@Override
	public void onDeviceListRetrievalSucceeded( List<Device> devices ) {
		SdkConfig config = SdkConfig.getInstance();
		if ( null != config ) {
			ServicesService services = config.getServicesService();
			if ( null != services ) {
				services.setHasRetrievedDeviceListOnLogin( true );
			}
		}

		DevicesManager.DeviceListListener listener = DevicesManager.getInstance().getDeviceListListener();
		if ( null == listener ) {
			return;
		}

		listener.onDeviceListRetrievalSucceeded( devices );
	}

	public void retrieveDeviceList() {
		DevicesManager deviceManager = DevicesManager.getInstance();
		// When there is no DevicesManager instance, nothing is requested and no listener is told
		// anything.
		if ( null == deviceManager ) {
			return;
		}

		deviceManager.retrieveDeviceList( (DeviceFilter)null, this );
	}
}
