/*
 * Routes incoming server traffic to the rest of the SDK. The constructor registers this handler as
 * the ConnectionManager's command listener, but only when a ConnectionManager already exists.
 * Binary packets with the header bytes 22, 1 go to ContactManager, which decodes the motion image.
 * Text commands are matched by name, and their tokens are parsed and applied to DevicesManager,
 * the media connection managers, AuthenticationManager or ContactManager. setLifeCycle separately
 * records a pause flag for each activity slot.
 */
package com.renriza.im;

import com.sysalor.cxs.util.ByteBuffer2;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.MediaConnectionManager;
import com.renriza.mobilesdk.SdkConfig;
import com.renriza.mobilesdk.Sharing;
import com.renriza.mobilesdk.TendDevice;

import java.util.List;
import java.util.StringTokenizer;

public class CommandHandler implements CommandListener {

	/**
	 * One pause flag per activity slot, indexed by activityNum; it stays null when no
	 * ConnectionManager existed at construction, and setLifeCycle then does nothing.
	 */
	private boolean[] m_pauses = null;
	private long m_lastPauseTime = 0;

	public CommandHandler() {
		// Without a ConnectionManager nothing is registered and no pause array is created, so
		// ConnectionManager has to be set up before this handler is built.
		if(ConnectionManager.getInstance() == null) return;
		ConnectionManager.getInstance().setCommandListener(this);

		// Twelve slots, so the valid indices are 0 to 11, and every slot starts as paused.
		m_pauses = new boolean[12];
		for(int i=0; i<m_pauses.length; i++) {
			m_pauses[i] = true;
		}
	}

	@Override
	public void parseBinaryData(ByteBuffer2 buf) {

		byte buff[] = buf.getBuffer();
		// At least three bytes are needed so the two header bytes can be read; shorter packets and
		// packets with any other header are ignored.
		if (buff.length > 2) {
			// 22 marks a JPEG image packet, 1 marks its data field
			if (buff[0] == 22 && buff[1] == 1) {
				if (ContactManager.getInstance() != null) {
					// The whole buffer is passed on; setMotionImageBuffer reads past the two
					// header bytes itself.
					ContactManager.getInstance().setMotionImageBuffer(buf);
					return;
				}
			}
		}
	}

	@Override
	public void parseCmdData(String cmdName, String sender, StringTokenizer st, String wholeLine) {
		// Any exception from a branch, such as NoSuchElementException when a command has too few
		// tokens, ends up in the outer catch and is only printed; unknown command names fall
		// through and do nothing.
		try {

			LogUtils.println("CMD <- " + wholeLine);

			if (cmdName.equals("status")) {
				// Falls back to 1 when the token is not an integer; the parse error is printed and
				// the default is kept.
				int status = 1;
				if (st.hasMoreTokens()) {

					String tmp = st.nextToken().trim();
					try {
						status = Integer.parseInt(tmp);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The sender alias identifies the device. An unknown sender is ignored, and a
					// status command with no token changes nothing.
					TendDevice device = (TendDevice) DevicesManager.getInstance().getOriginalDeviceByAlias(sender);
					if (device != null) {
						device.setStatus(status);
						ContactManager.getInstance().handleDeviceStatusChange(sender);
					}
				}
				return;
			}

			else if (cmdName.equals("videomid")) {
				try {
					// Expects five tokens in order: media id, address, action, user id and media
					// type; a missing token throws and is printed by the catch below.
					String mediaId = st.nextToken().trim();
					String ip_port = st.nextToken().trim();
					String cmd = st.nextToken().trim();
					String strUserId = st.nextToken().trim();
					String strMediaType = st.nextToken().trim();
					int mediaType = Integer.parseInt(strMediaType);
					if (cmd.equals("accept-video-receive")) {
						if (ip_port.startsWith("rtp://")) {
							if (mediaType == 8 || mediaType == 9 || mediaType == 10) {
								ip_port = ip_port.substring(6);
							} else {
								return;
							}
						}
						// The user id selects the video connection manager; when there is none,
						// the reply is dropped.
						MediaConnectionManager mediaConnectionManager = SdkConfig.getInstance().getMediaConnectionsService().videoConnectionManager(strUserId);
						if (mediaConnectionManager == null) {
							return;
						}
						mediaConnectionManager.handleAcceptAVReceive(mediaType, mediaId, ip_port);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			else if (cmdName.equals("chatmid")) {
				try {
					String mediaId = st.nextToken().trim();
					String ip_port = st.nextToken().trim();
					String cmd = st.nextToken().trim();
					String strUserId = st.nextToken().trim();
					// Same layout as videomid, except for one extra token between the user id and
					// the media type, which is read and discarded.
					st.nextToken().trim();
					String strMediaType = st.nextToken().trim();
					int mediaType = Integer.parseInt(strMediaType);
					if (cmd.equals("accept-audio-receive")) {
						if (ip_port.startsWith("rtp://")) {
							if (mediaType == 8 || mediaType == 9 || mediaType == 10) {
								ip_port = ip_port.substring(6);
							} else {
								return;
							}
						}
						// Here the user id selects the audio connection manager instead of the
						// video one.
						MediaConnectionManager mediaConnectionManager = SdkConfig.getInstance().getMediaConnectionsService().audioConnectionManager(strUserId);
						if (mediaConnectionManager == null) {
							return;
						}
						mediaConnectionManager.handleAcceptAVReceive(mediaType, mediaId, ip_port);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			else if (cmdName.equals("kick-out")) {
				if (AuthenticationManager.getInstance() != null) {
					// Logs out with the KICK_OUT reason; this is skipped when no
					// AuthenticationManager exists.
					AuthenticationManager.getInstance().logout(null, AuthenticationManager.LogoutReason.KICK_OUT);
				}
				return;
			}

			else if (cmdName.equals("device-info") || cmdName.equals("spydonk-device-info")) {
				// The first token is the info payload; the boolean is true only for the
				// spydonk-device-info name.
				String data = st.nextToken().trim();
				if (ContactManager.getInstance() != null) {
					ContactManager.getInstance().handleDeviceInfo(sender, data, cmdName.equals("spydonk-device-info"));
					LogUtils.println("=========== VideoDeviceInfo parsed!");
				}
				return;
			}

			else if (cmdName.equals("news")) {
				// Accepted and deliberately ignored.
				return;
			}

			else if (cmdName.equals("share-list")) {
				// The payload holds one line per device in the form "alias,entry,entry,...", so
				// "cam1,u1,u2" adds u1 and u2 to cam1's share list. Unknown aliases and blank
				// lines are skipped.
				String data = st.nextToken();
				StringTokenizer lineTokenizer = new StringTokenizer(data, "\n");
				while (lineTokenizer.hasMoreTokens()) {
					String line = lineTokenizer.nextToken().trim();
					StringTokenizer commaTokenizer = new StringTokenizer(line, ",");

					if (commaTokenizer.hasMoreTokens()) {
						String cAlias = commaTokenizer.nextToken().trim();
						Device device = DevicesManager.getInstance().getOriginalDeviceByAlias(cAlias);
						if (device == null) {
							continue;
						}

						Sharing sharing = device.getSettings().getSharing();
						// A Sharing object is created and attached on first use, so a device's
						// first share-list command still has somewhere to store its entries.
						if (sharing == null) {
							sharing = new Sharing();
							device.getSettings().setSharing(sharing);
						}

						while (commaTokenizer.hasMoreTokens()) {
							sharing.addToShareList(commaTokenizer.nextToken().trim());
						}

						LogUtils.println("share list is parsed! ----- alias=" + cAlias + " ----- share list: " + DevicesManager
								.getInstance().getDeviceByAlias(cAlias).getSettings().getSharing().getShareList());
					}
				}
				return;
			}

			else if (cmdName.equals("dvr-trial-success")) {
				if (ContactManager.getInstance() != null) {
					ContactManager.getInstance().handleDvrTrialSuccess(sender);
				}
				return;
			}

			else if (cmdName.equals("add-device")) {
				try {
					// Tokens are the alias, an integer status and a display name; a non-integer
					// status throws, and the catch below drops the command.
					final String cAlias = st.nextToken();
					int status = Integer.parseInt(st.nextToken());
					String disp = st.nextToken();

					// Both the sender and the new alias must be non-empty, or the command does
					// nothing.
					if (sender != null && !sender.isEmpty() && cAlias != null && !cAlias.isEmpty()) {

						if (DevicesManager.getInstance() == null) {
							return;
						}

						DevicesManager deviceMgr = DevicesManager.getInstance();
						// An existing device with this alias is reused and updated in place rather
						// than duplicated.
						TendDevice newDevice = (TendDevice) deviceMgr.getOriginalDeviceByAlias(cAlias);
						if (newDevice == null) {
							newDevice = new TendDevice();
						}
						newDevice.setDeviceAlias(cAlias);
						newDevice.getSettings().setDisplayName(disp);
						newDevice.setStatus(status);
						deviceMgr.addDevice(newDevice);
						// With a device id only that device is refreshed; otherwise the whole list
						// is refreshed. Both the success and the failure callbacks report
						// onDeviceAdded, so listeners are told of the new alias even when the
						// refresh fails.
						String deviceId = newDevice.getDeviceId();
						if (deviceId != null && !deviceId.isEmpty()) {
							deviceMgr.retrieveDeviceById(deviceId, new DevicesManager.DeviceUpdateListener() {

								@Override
								public void onDeviceUpdated(Device device) {
									// The change listener is looked up when the callback runs, not
									// when the request starts, so a listener set in the meantime
									// is the one notified.
									DevicesManager.DeviceListChangeListener deviceListChangeListener = DevicesManager.getInstance()
											.getDeviceListChangeListener();
									if (deviceListChangeListener != null) {
										deviceListChangeListener.onDeviceAdded(cAlias);
									}
								}

								@Override
								public void onDeviceUpdateFailed(Device device, int errorCode, ErrorResponse errorResponse) {
									DevicesManager.DeviceListChangeListener deviceListChangeListener = DevicesManager.getInstance()
											.getDeviceListChangeListener();
									if (deviceListChangeListener != null) {
										deviceListChangeListener.onDeviceAdded(cAlias);
									}
								}
							});

						} else {
							// Sync the local device list when deviceID is not available.
							deviceMgr.retrieveDeviceList(null, new DevicesManager.DeviceListListener() {

								@Override
								public void onDeviceListRetrievalSucceeded(List<Device> deviceList) {
									DevicesManager.DeviceListChangeListener deviceListChangeListener = DevicesManager.getInstance()
											.getDeviceListChangeListener();
									if (deviceListChangeListener != null) {
										deviceListChangeListener.onDeviceAdded(cAlias);
									}
								}

								@Override
								public void onDeviceListRetrievalFailed(int errorCode, ErrorResponse errorResponse) {
									DevicesManager.DeviceListChangeListener deviceListChangeListener = DevicesManager.getInstance()
											.getDeviceListChangeListener();
									if (deviceListChangeListener != null) {
										deviceListChangeListener.onDeviceAdded(cAlias);
									}
								}
							});

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			else if (cmdName.equals("rem-device")) {
				// Removes the device by alias and then notifies the change listener; a missing
				// alias token throws and is printed by the outer catch.
				String cAlias = st.nextToken();
				if (DevicesManager.getInstance() != null) {
					DevicesManager.getInstance().removeDevice(cAlias);
					DevicesManager.DeviceListChangeListener deviceListChangeListener = DevicesManager.getInstance().getDeviceListChangeListener();
					if (deviceListChangeListener != null) {
						deviceListChangeListener.onDeviceRemoved(cAlias);
					}
				}
				return;
			}

		} catch (Exception e) {
			// This inner try guards only the printing of the stack trace.
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Records the pause state for one activity slot; an index outside 0 to 11, or a missing array,
	 * is ignored, and the pause time is stamped only when pausing.
	 */
	public void setLifeCycle(boolean pause, int activityNum) {
		if(m_pauses == null || activityNum <0 || activityNum >= m_pauses.length) return;

		m_pauses[activityNum] = pause;
		if(pause) {
			m_lastPauseTime = System.currentTimeMillis();
		}
	}

}
