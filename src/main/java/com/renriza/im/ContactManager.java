/*
 * Singleton created by init(), whose constructor also creates the CommandHandler that listens for
 * server commands. On login it clears the session lists and friends, then parses the user's own
 * device list and the buddy list from ConnectionManager into TendDevice records held by
 * DevicesManager. Only after that does it start the refresh wait and the keep-alive thread.
 * CommandHandler calls back into it for device info, status changes, trial success and motion
 * image packets; images are decoded and handed to the single MotionListener. It also builds and
 * sends modify-device commands.
 */
package com.renriza.im;

import com.sysalor.cxs.util.ByteBuffer2;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceServiceSettings;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.FriendsManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.NotificationSettings;
import com.renriza.mobilesdk.TendDevice;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

public class ContactManager {

	/**
	 * Stays null until init() runs, so callers check getInstance() for null.
	 */
	private static ContactManager mContactManager = null;
	public static final String ANDROID_MAC = "50-50-50-50-50-50";

	private boolean mIsAutoDonk = false;
	private CommandHandler m_cmdHandler = null;
	/**
	 * getMyAutodonkList returns this list itself, so callers see its live contents; it is cleared
	 * on every login.
	 */
	private LinkedList<String> m_myAutodonkDevs = new LinkedList<String>();

	/**
	 * Ids of groups whose type field is 2. The group pass in parseBuddyList fills it, and the
	 * owner pass then uses it to pick public users.
	 */
	private Vector<String> m_pubGroupVector = new Vector<String>();
	private Vector<String> m_pubUserVector = new Vector<String>();
	private MotionListener m_motionImgListener = null;
	private boolean m_isLoggedIn = false;
	private long m_motionLastReceivedTimeInMs = 0;

	private ContactManager() {
		this(false);
	}

	/**
	 * Creating the CommandHandler here means registration only succeeds when ConnectionManager
	 * already exists at init() time.
	 */
	private ContactManager(boolean isDevice) {

		m_isDevice = isDevice;
		m_cmdHandler = new CommandHandler();

	}

	/**
	 * Runs at each login so entries from an earlier session do not pile up.
	 */
	private void clearCameraLists() {

		m_myAutodonkDevs.clear();
		m_pubGroupVector.clear();
		m_pubUserVector.clear();

	}

	public static ContactManager getInstance() {
		return mContactManager;
	}

	public static void init() {
		// Each call replaces the instance, and with it creates and registers a fresh
		// CommandHandler.
		mContactManager = new ContactManager();
	}

	protected void finalize() {
		try {
			m_cmdHandler = null;
		} catch (Throwable t) {
		}
	}

	public String getLoginFailMsg() {
		if (ConnectionManager.getInstance() != null) {
			return ConnectionManager.getInstance().getLoginFailMsg();
		}
		// An empty string stands for no ConnectionManager.
		return "";
	}

	public long getMotionLastReceivedTime() {
		return m_motionLastReceivedTimeInMs;
	}

	public LinkedList<String> getMyAutodonkList() {
		return m_myAutodonkDevs;
	}

	public int getNumOfMyAutodonk() {

		return m_myAutodonkDevs.size();
	}

	void handleDeviceInfo(String from, String info, boolean isAutodonk) {

		DevicesManager.getInstance().parseDeviceInfoString(from, info);
	}

	void handleDeviceStatusChange(String sender) {

		DevicesManager.getInstance().handleDeviceStatusChange(sender);;
	}

	/**
	 * Applies fixed motion settings and then sends the update with no listener: motion on, email
	 * off, push on, sensitivity 3. It returns quietly when the device has no motion service
	 * settings, and any exception, such as an unknown sender, is swallowed.
	 */
	public void handleDvrTrialSuccess(String sender) {
		try {
			Device device = DevicesManager.getInstance().getDeviceByAlias(sender);
			DeviceServiceSettings motionServiceSettings = device.getSettings().getCamSettings().getMotionServiceSettings();
			if (motionServiceSettings == null) {
				return;
			}
			NotificationSettings notificationSettings = motionServiceSettings.getNotificationSettings();
			device.getSettings().getCamSettings().setMotionEnabled(true);
			notificationSettings.setEmailNotificationEnabled(false);
			notificationSettings.setPushNotificationEnabled(true);
			device.getSettings().getCamSettings().setMotionSensitivity(3);

			DevicesManager.getInstance().updateDevice(device, null);
		} catch (Exception e) {
			// Silent catch
		}
	}

	boolean isAutoDonk() {
		return mIsAutoDonk;
	}

	public boolean isLoggedIn() {
		return m_isLoggedIn;
	}

	/**
	 * Order matters: state is cleared before parsing, and refreshing and keep-alive start only
	 * after both lists have been loaded.
	 */
	void onLoggedIn(ConnectionManager cmgr) {
		m_isLoggedIn = true;
		clearCameraLists();
		FriendsManager.getInstance().clear();
		parseMyDevList(cmgr.getMyDevListString());
		parseBuddyList(cmgr.getBuddyListString(), cmgr.getMsgListString());
		cmgr.startRefreshWait();
		cmgr.startKeepAliveThread();

	}

	/**
	 * Builds a map of the first message for each id, then makes three passes over the buddy list:
	 * groups, owners, then plain friend lines. The group pass must come first because the owner
	 * pass filters on its results. Any exception ends parsing silently, keeping whatever was added
	 * so far.
	 */
	void parseBuddyList(String buddyListString, String msgBuddyListString) {
		try {
			HashMap<String, String> msgFromMap = new HashMap<String, String>();

			if (msgBuddyListString != null) {

				StringTokenizer msgBuddyListTokenizer = new StringTokenizer(msgBuddyListString, "\n");
				while (msgBuddyListTokenizer.hasMoreTokens()) {
					String line = msgBuddyListTokenizer.nextToken().trim();
					StringTokenizer commaTokenizer = new StringTokenizer(line, ",");
					if (commaTokenizer.countTokens() >= 2) {
						String conreteID = commaTokenizer.nextToken().trim();
						String data = commaTokenizer.nextToken().trim();
						// The text is turned back into its single-byte values and decoded as
						// UTF-8, recovering UTF-8 that arrived one byte per char, so "Ã©" becomes
						// "é".
						byte[] msg = data.getBytes("ISO8859-1");
						String decodedMsg = new String(msg, 0, msg.length, "UTF-8");
						// Only the first message per id is kept; later lines with the same id are
						// ignored.
						if (!msgFromMap.containsKey(conreteID)) {
							msgFromMap.put(conreteID, decodedMsg);
						}
					}
				}
			}

			// parsing public group list

			if (buddyListString != null && buddyListString.length() > 0) {
				StringTokenizer lineTokenizer = new StringTokenizer(buddyListString, "\n");
				while (lineTokenizer.hasMoreTokens()) {
					String line = lineTokenizer.nextToken().trim();
					// Group lines look like "<group>,id,type"; a non-integer type counts as 1, and
					// only type 2 is recorded.
					if (line.startsWith("<group>")) {
						StringTokenizer commaTokenizer = new StringTokenizer(line, ",");
						if (commaTokenizer.countTokens() >= 3) {
							commaTokenizer.nextToken();
							String groupCmpId = commaTokenizer.nextToken().trim();
							int type = 1;
							String tmp = commaTokenizer.nextToken().trim();
							try {
								type = Integer.parseInt(tmp);
							} catch (Exception e) {

							}

							if (type == 2) {
								m_pubGroupVector.add(groupCmpId);
							}
						}
					}
				}
			}

			// parsing public user list

			if (buddyListString != null && buddyListString.length() > 0) {
				StringTokenizer lineTokenizer = new StringTokenizer(buddyListString, "\n");
				while (lineTokenizer.hasMoreTokens()) {
					String line = lineTokenizer.nextToken().trim();
					// Owner lines look like "<owner>,id,group[,status,message]"; the user is kept
					// only when its group was recorded as type 2 in the previous pass.
					if (line.startsWith("<owner>")) {
						StringTokenizer commaTokenizer = new StringTokenizer(line, ",");
						if (commaTokenizer.countTokens() >= 3) {
							commaTokenizer.nextToken();
							String cmpId = commaTokenizer.nextToken().trim();
							String g_id = commaTokenizer.nextToken().trim();// group
							int status = 1;
							// Status and message are read only when a fourth field exists; a
							// fourth field without a fifth throws, and the local catch ignores it.
							if (commaTokenizer.hasMoreTokens()) {
								try {
									status = Integer.parseInt(commaTokenizer.nextToken().trim());

								} catch (Exception e) {
								}
								String msg = null;
								try {
									byte[] str = commaTokenizer.nextToken().trim().getBytes("ISO8859-1");
									msg = new String(str, 0, str.length, "UTF-8");
								} catch (Exception e) {
								}

							}

							if (m_pubGroupVector.contains(g_id)) {
								m_pubUserVector.add(cmpId);
							}

						}
					}
				}
			}

			// parsing simple friend list

			if (buddyListString != null && buddyListString.length() > 0) {
				StringTokenizer lineTokenizer = new StringTokenizer(buddyListString, "\n");
				while (lineTokenizer.hasMoreTokens()) {
					String line = lineTokenizer.nextToken().trim();
					// Tagged lines were handled by the earlier passes.
					if (line.startsWith("<group>") || line.startsWith("<owner>")) {
						continue;
					}

					StringTokenizer commaTokenizer = new StringTokenizer(line, ",");

					// Exactly four fields are required: alias, owner, status and display name. Any
					// other count skips the line, which is why commas in names must arrive
					// escaped.
					if (commaTokenizer.countTokens() == 4) {
						String myalias = commaTokenizer.nextToken().trim();
						String ownerId = commaTokenizer.nextToken().trim();
						// Lines whose owner equals this fixed id are skipped.
						if (ownerId.equals("seedonktest")) { continue; }
						int status = 1;
						String tmp = commaTokenizer.nextToken().trim();
						try {
							status = Integer.parseInt(tmp);
						} catch (Exception e) {
						}
						String disp = commaTokenizer.nextToken().trim();
						if (disp != null) {
							byte[] enMsg = disp.getBytes("ISO8859-1");
							disp = new String(enMsg, "UTF-8");
							// Commas inside display names arrive as "&#44;" because the comma is
							// the field separator. They are restored after UTF-8 decoding.
							disp = disp.replace("&#44;", ",");
						}

						// An existing device with this alias is reused, so its other settings
						// survive and only these fields are overwritten.
						TendDevice device = (TendDevice) DevicesManager.getInstance().getOriginalDeviceByAlias(myalias);
						if (device == null) {
							device = new TendDevice();
						}
						device.getSettings().setDisplayName(disp);
						device.setDeviceAlias(myalias);
						device.setStatus(status);
						device.setOwnerAlias(ownerId);
						DevicesManager.getInstance().addDevice(device);

						LogUtils.println("DEVICE: " + myalias + ", OWNER: " + ownerId + ", status: " + status + " DISP: " + disp );
					}
				}

			}
		} catch (Exception e) {
		}
	}

	void parseMyDevList(String myDevListString) {
		// A null list means there is nothing to load.
		if (myDevListString == null) { return; }

		try {
			// Every device in this list gets the current user's alias as its owner.
			String ownerId = AuthenticationManager.getInstance().getCurrentUser().getAlias();
			StringTokenizer lineTokenizer = new StringTokenizer(myDevListString, "\n");
			while (lineTokenizer.hasMoreTokens()) {
				String myalias;
				int status = 1;

				String line = lineTokenizer.nextToken().trim();
				if (line.startsWith("<group>")) {
					continue;
				}

				// Fields: alias, skipped, status, skipped, platform, display name. A line with
				// fewer than six fields is skipped.
				StringTokenizer commaTokenizer = new StringTokenizer(line, ",");
				if (commaTokenizer.countTokens() < 6) {
					continue;
				}
				myalias = commaTokenizer.nextToken().trim();
				commaTokenizer.nextToken();
				String tmp = commaTokenizer.nextToken().trim();
				try {
					status = Integer.parseInt(tmp);
				} catch (Exception e) {
				}
				commaTokenizer.nextToken();
				commaTokenizer.nextToken().trim();// plat

				// Only the sixth field is read as the display name; any further fields are
				// ignored, and unlike the buddy list this value is not trimmed.
				String disp = commaTokenizer.nextToken();

				if (disp != null) {
					byte[] enMsg = disp.getBytes("ISO8859-1");
					disp = new String(enMsg, "UTF-8");
					disp = disp.replace("&#44;", ",");
				}

				TendDevice device = (TendDevice) DevicesManager.getInstance().getOriginalDeviceByAlias(myalias);
				if (device == null) {
					device = new TendDevice();
				}
				device.getSettings().setDisplayName(disp);
				device.setDeviceAlias(myalias);
				device.setStatus(status);
				device.setOwnerAlias(ownerId);
				DevicesManager.getInstance().addDevice(device);

				LogUtils.println("MY DEVICE: " + myalias + ", status: " + status + " DISP: " + disp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean m_isDevice = false;

	public boolean isDevice() {
		return m_isDevice;
	}

	// region Settings operations
	public void sendModifyDeviceCommand(String targetDeviceAlias, String changes) {
		if (ConnectionManager.getInstance() == null) {
			return;
		}
		String userId = AuthenticationManager.getInstance().getCurrentUser().getAlias();
		// Builds "modify-device|<user>|<changes>|", so user u1 with changes "a=1" sends
		// "modify-device|u1|a=1|" to the target alias; empty changes send nothing.
		if (changes.length() > 0) {
			String cmd = "modify-device" + "|" + userId + "|";

			cmd += changes;
			cmd += "|";

			ConnectionManager.getInstance().sendCmd(cmd, targetDeviceAlias);
		}
	}

	public void setLifeCycle(boolean pause, int activityNum) {
		// Pass-through; the handler ignores the call when it never created its pause array.
		m_cmdHandler.setLifeCycle(pause, activityNum);

	}

	public void setMotionImageBuffer(ByteBuffer2 buf) {
		try {
			// Skips the two header bytes that CommandHandler already checked.
			buf.readByte();// image type marker
			buf.readByte();// data field marker

			// After the header come four length-prefixed strings, then the declared image length.
			String from = buf.readPrefixedString();
			String to = buf.readPrefixedString();
			String type = buf.readPrefixedString();
			String imgName = buf.readPrefixedString();
			int imgLength = buf.readInt();

			int remainingBytes = buf.remaining();
			LogUtils.println("recv  jpg buff " + imgName + "," + imgLength);

			// The image is delivered only when the declared length equals the bytes left exactly,
			// for example 1000 and 1000; anything shorter or longer is dropped.
			if (imgLength == remainingBytes) {
				ByteBuffer2 thumbNail = new ByteBuffer2(imgLength);
				buf.readFully(thumbNail.getBuffer());
				// The listener is read once into a local, so a listener cleared between the null
				// check and the call cannot cause a null dereference.
				MotionListener listener = m_motionImgListener;
				if (listener != null) {
					listener.motionImgReceived(from, to, type, imgName, thumbNail);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Holds a single listener; a new call replaces the previous one, and null stops delivery.
	 */
	public void setMotionImgListener(MotionListener listener) {
		m_motionImgListener = listener;
	}

	// endregion

	// constants
	public static final String HARDWARE_ID = "vid_1111-pid_2222-mi_00";
}
