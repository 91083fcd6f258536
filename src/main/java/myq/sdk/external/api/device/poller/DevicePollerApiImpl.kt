/*
 * Keeps one shared device-list LiveData and attaches a do-nothing observer per lifecycle owner, so
 * the device flow stays collected while an owner actively observes. observeLifecycle adds a
 * lifecycle observer that detaches the owner's observer at unregisterAt and, at the opposite
 * event, calls dispatchLifecycleEvent, which launches the observe once the owner reaches that
 * state. For example, with ON_STOP the observer is removed at each stop and added back after the
 * next start. Status fetches and support checks pass straight to the DeviceApi interactor.
 */
package myq.sdk.external.api.device.poller

import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import myq.sdk.data.model.Device2
import myq.sdk.external.api.device.model.DeviceModelPlaceholder
import myq.sdk.external.api.device.model.ErrorInfo
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.device.DeviceApi
import myq.sdk.internal.api.device.DeviceControllerImpl
import myq.sdk.internal.api.utils.deliverResult
import java.util.WeakHashMap

class DevicePollerApiImpl(
    private val interactor: DeviceApi = DeviceControllerImpl()
) : DevicePoller {

    /**
     * One observer instance serves every registration of an owner. LiveData ignores a repeated
     * observe with the same owner, and removeObserver detaches exactly that instance.
     */
    private val ownerObservers = WeakHashMap<LifecycleOwner, Observer<List<Device2>>>()

    // one instance, so the observer added to it can be removed from it again
    private val devicesLiveData: LiveData<List<Device2>> by lazy {
        // asLiveData starts collecting when the LiveData gains an active observer and cancels
        // after it has had none for a while, which is why an observer that ignores the list is
        // still attached.
        interactor.getDevicesFlow().asLiveData()
    }

    // listen for devices list changes
    private fun observeDevices(owner: LifecycleOwner) {
        // Runs inside a lifecycleScope coroutine, which dispatches on the main thread, as
        // LiveData.observe requires.
        getDevices().observe(owner, ownerObservers.getOrPut(owner) { Observer { onDevicesChanged(it) } })
    }

    private fun onDevicesChanged(devices: List<Device2>) {
        // nothing to do; observing keeps the devices flow collected
    }

    /**
     * A launchWhen block stays suspended until the owner reaches the matching state and is
     * cancelled if the owner is destroyed first; any other event does nothing.
     */
    private fun dispatchLifecycleEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> owner.lifecycleScope.launchWhenCreated { observeDevices(owner) }
            Lifecycle.Event.ON_START -> owner.lifecycleScope.launchWhenStarted { observeDevices(owner) }
            Lifecycle.Event.ON_RESUME -> owner.lifecycleScope.launchWhenResumed { observeDevices(owner) }
            else -> Unit
        }
    }

    /**
     * The map entry is kept after removal, so the same observer instance is reused when the owner
     * registers again; an owner that never observed is a no-op.
     */
    private fun removeDevicesObserver(owner: LifecycleOwner) {
        ownerObservers[owner]?.let { getDevices().removeObserver(it) }
    }

    override fun fetchDeviceStatus(
        device: Device2,
        callback: Consumer<ApiResult<ErrorInfo, DeviceModelPlaceholder>>) {
        interactor.updateDeviceSettings(device) { result ->
            result.deliverResult(callback)
        }
    }

    override fun isPolling(device: Device2): Boolean {
        return interactor.isDeviceSupported(device)
    }

    fun getDevices(): LiveData<List<Device2>> = devicesLiveData


    /**
     * Observe given owner to unregister from the global devices list change event at [unregisterAt]
     * and to register again at the matching opposite event
     */
    override fun observeLifecycle(owner: LifecycleOwner, unregisterAt: Lifecycle.Event) {
        // addObserver replays the events up to the owner's current state, so an owner that is
        // already started gets onCreate and onStart here at once. Each call adds another lifecycle
        // observer.
        owner.lifecycle.addObserver(object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            private fun onDestroy() {
                if (unregisterAt == Lifecycle.Event.ON_DESTROY) {
                    removeDevicesObserver(owner)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            private fun onPause() {
                if (unregisterAt == Lifecycle.Event.ON_PAUSE) {
                    removeDevicesObserver(owner)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            private fun onStop() {
                if (unregisterAt == Lifecycle.Event.ON_STOP) {
                    removeDevicesObserver(owner)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            private fun onCreate() {
                if (unregisterAt == Lifecycle.Event.ON_DESTROY) {
                    dispatchLifecycleEvent(owner, Lifecycle.Event.ON_CREATE)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            private fun onStart() {
                if (unregisterAt == Lifecycle.Event.ON_STOP) {
                    dispatchLifecycleEvent(owner, Lifecycle.Event.ON_START)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            private fun onResume() {
                if (unregisterAt == Lifecycle.Event.ON_PAUSE) {
                    dispatchLifecycleEvent(owner, Lifecycle.Event.ON_RESUME)
                }
            }
        })

        // watch immediately if state match
        dispatchLifecycleEvent(owner, Lifecycle.Event.ON_RESUME)
    }
}
