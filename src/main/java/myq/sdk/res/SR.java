package myq.sdk.res;

import com.veldetro.android.liftmaster.myq.R;

/**
 * The app resources that the SDK reads by name. The SDK and the app share one resource table, so
 * each id here is the one aapt gives the app.
 */
public final class SR {

    private SR() {
    }

    public static final class drawable {
        public static final int camera = R.drawable.camera;
        public static final int garage_door_closed = R.drawable.garage_door_closed;
        public static final int garage_door_closing = R.drawable.garage_door_closing;
        public static final int garage_door_open = R.drawable.garage_door_open;
        public static final int garage_door_opening = R.drawable.garage_door_opening;
        public static final int garage_door_stopped = R.drawable.garage_door_stopped;
        public static final int garage_door_unknown = R.drawable.garage_door_unknown;
        public static final int gate_closed = R.drawable.gate_closed;
        public static final int gate_closing = R.drawable.gate_closing;
        public static final int gate_open = R.drawable.gate_open;
        public static final int gate_opening = R.drawable.gate_opening;
        public static final int gate_stopped = R.drawable.gate_stopped;
        public static final int gate_unknown = R.drawable.gate_unknown;
        public static final int ic_camera = R.drawable.ic_camera;
        public static final int ic_lock_locked = R.drawable.ic_lock_locked;
        public static final int ic_lock_unknown = R.drawable.ic_lock_unknown;
        public static final int ic_lock_unlocked = R.drawable.ic_lock_unlocked;
        public static final int ic_vkp_camera = R.drawable.ic_vkp_camera;
        public static final int lamp_off = R.drawable.lamp_off;
        public static final int lamp_on = R.drawable.lamp_on;
        public static final int lamp_unknown = R.drawable.lamp_unknown;
    }

    public static final class string {
        public static final int BluetoothNotSupported = R.string.BluetoothNotSupported;
        public static final int BluetoothOff = R.string.BluetoothOff;
        public static final int BluetoothOutOfRange = R.string.BluetoothOutOfRange;
        public static final int Camera = R.string.Camera;
        public static final int GarageDoor = R.string.GarageDoor;
        public static final int Gate = R.string.Gate;
        public static final int Hub = R.string.Hub;
        public static final int HubConnectionError = R.string.HubConnectionError;
        public static final int Lamp = R.string.Lamp;
        public static final int LocationOff = R.string.LocationOff;
        public static final int Lock = R.string.Lock;
        public static final int Locked = R.string.Locked;
        public static final int LowBattery = R.string.LowBattery;
        public static final int Offline = R.string.Offline;
        public static final int Online = R.string.Online;
        public static final int Pending = R.string.Pending;
        public static final int SensorCommError = R.string.SensorCommError;
        public static final int Unlock = R.string.Unlock;
        public static final int Unlocked = R.string.Unlocked;
        public static final int auto_reverse = R.string.auto_reverse;
        public static final int close = R.string.close;
        public static final int closed = R.string.closed;
        public static final int closing = R.string.closing;
        public static final int falcon_camera = R.string.falcon_camera;
        public static final int hawkeye_camera = R.string.hawkeye_camera;
        public static final int moving = R.string.moving;
        public static final int off = R.string.off;
        public static final int offline = R.string.offline;
        public static final int on = R.string.on;
        public static final int open = R.string.open;
        public static final int opening = R.string.opening;
        public static final int posilock = R.string.posilock;
        public static final int state_unknown = R.string.state_unknown;
        public static final int stopped = R.string.stopped;
        public static final int tend_camera = R.string.tend_camera;
        public static final int turn_off = R.string.turn_off;
        public static final int turn_on = R.string.turn_on;
        public static final int vkp_camera = R.string.vkp_camera;
    }

    public static final class integer {
        public static final int HubConnectionErrorCode = R.integer.HubConnectionErrorCode;
    }
}
