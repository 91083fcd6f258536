/*
 * Receives device-view selections and active-state toggles, each with the view holder involved.
 */
package com.veldetro.myq.features.places.view;

public interface DeviceViewListener {
	void onDeviceSelected(ViewPagerDeviceView.DeviceViewHolder holder);

	void onDeviceToggled(ViewPagerDeviceView.DeviceViewHolder holder, boolean isActive);
}
