package com.veldetro.network.framework.service.api.v6.devices;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.lockservice.AutoRelockTimer;
import com.veldetro.network.framework.model.lockservice.FirmwareInfo;
import com.veldetro.network.framework.model.lockservice.LockList;
import com.veldetro.network.framework.model.lockservice.LockMessage;
import com.veldetro.network.framework.model.lockservice.Pin;
import com.veldetro.network.framework.model.lockservice.PinList;
import com.veldetro.network.framework.model.v6.devices.lock.AddLockV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.CreateLockPinV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.LockFirmwareUpdateCompleteV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.PairLockHubV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.PostLockMessageV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.RemoveLockV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockPinV6RequestDto;
import com.veldetro.network.framework.model.v6.devices.lock.UpdateLockV6RequestDto;

/**
 * Here the version is always the last parameter, so its mask bit depends on how many arguments
 * precede it: bit = 1 << (parameter count - 1). For example, addLock has gatewayId, dto, callback
 * and version, which puts the version at index 3 and gives bit 8. updateLockPin has seven
 * parameters, which gives 64. Adding or removing a parameter ahead of apiVersion moves its bit,
 * and the matching bridge test must change with it.
 */
public interface LockApi {
    void addLock(String gatewayId, AddLockV6RequestDto addLockV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void deviceLock(String gatewayId, String lockId, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void deviceUnlock(String gatewayId, String lockId, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void updateLock(String gatewayId, String lockId, UpdateLockV6RequestDto updateLockV6RequestDto, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void updateLockPin(String gatewayId, String lockId, UpdateLockPinV6RequestDto updateLockPinV6RequestDto, String pinId, boolean force, RequestCallback<Pin> requestCallback, ApiVersion apiVersion);

    void deleteLockPin(String gatewayId, String lockId, String pinId, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void removeLock(String gatewayId, String lockId, RemoveLockV6RequestDto removeLockV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void lookupLocks(String gatewayId, String[] lockIds, String query, RequestCallback<LockList> requestCallback, ApiVersion apiVersion);

    void getLockPinsList(String gatewayId, String lockId, RequestCallback<PinList> requestCallback, ApiVersion apiVersion);

    void createLockPin(String gatewayId, String lockId, CreateLockPinV6RequestDto createLockPinV6RequestDto, boolean force, RequestCallback<Pin> requestCallback, ApiVersion apiVersion);

    void getLockPin(String gatewayId, String lockId, String pinId, RequestCallback<Pin> requestCallback, ApiVersion apiVersion);

    void syncLockPins(String gatewayId, String lockId, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void prepareLockFirmware(String gatewayId, String lockId, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void lockFirmwareUpdateComplete(String gatewayId, String lockId, LockFirmwareUpdateCompleteV6RequestDto lockFirmwareUpdateCompleteV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void getLockFirmwareLocation(String gatewayId, String lockId, RequestCallback<FirmwareInfo> requestCallback, ApiVersion apiVersion);

    void getMessage(String gatewayId, String lockId, String messageId, RequestCallback<LockMessage> requestCallback, ApiVersion apiVersion);

    void getState(String gatewayId, String lockId, boolean force, String requestId, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void pairLockHub(String gatewayId, String lockId, PairLockHubV6RequestDto pairLockHubV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void disconnectLockFromHub(String gatewayId, String lockId, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    void updateTimerToLock(String gatewayId, String lockId, boolean force, AutoRelockTimer autoRelockTimer, RequestCallback<AutoRelockTimer> requestCallback, ApiVersion apiVersion);

    void postMessage(String gatewayId, String lockId, PostLockMessageV6RequestDto postLockMessageV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion);

    /* Bridges for calls that omit the API version, which then defaults to v6_0. */
    public final class DefaultImpls {
        /**
         * The handler must be null; any other value throws before the lock service is called, so
         * the callback never fires.
         */
        public static void addLock(LockApi lockApi, String gatewayId, AddLockV6RequestDto addLockV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addLock");
            }
            // Index 3 of (gatewayId, dto, callback, apiVersion) gives 1 << 3 = 8.
            if ((mask & 8) != 0) {
                // This runs only when the bit is set; otherwise the caller's version is forwarded
                // unchanged, null included.
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.addLock(gatewayId, addLockV6RequestDto, requestCallback, apiVersion);
        }

        public static void createLockPin(LockApi lockApi, String gatewayId, String lockId, CreateLockPinV6RequestDto createLockPinV6RequestDto, boolean force, RequestCallback<Pin> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createLockPin");
            }
            // apiVersion is at index 5, after gatewayId, lockId, dto, force and callback, so 1 <<
            // 5 = 32.
            if ((mask & 32) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.createLockPin(gatewayId, lockId, createLockPinV6RequestDto, force, requestCallback, apiVersion);
        }

        public static void deleteLockPin(LockApi lockApi, String gatewayId, String lockId, String pinId, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deleteLockPin");
            }
            // Index 5, after gatewayId, lockId, pinId, force and callback, gives 32.
            if ((mask & 32) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.deleteLockPin(gatewayId, lockId, pinId, force, requestCallback, apiVersion);
        }

        public static void deviceLock(LockApi lockApi, String gatewayId, String lockId, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deviceLock");
            }
            // Index 4, after gatewayId, lockId, force and callback, gives 1 << 4 = 16.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.deviceLock(gatewayId, lockId, force, requestCallback, apiVersion);
        }

        public static void deviceUnlock(LockApi lockApi, String gatewayId, String lockId, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: deviceUnlock");
            }
            // Same shape as deviceLock, so the bit is also 16.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.deviceUnlock(gatewayId, lockId, force, requestCallback, apiVersion);
        }

        public static void disconnectLockFromHub(LockApi lockApi, String gatewayId, String lockId, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: disconnectLockFromHub");
            }
            // Index 3, after gatewayId, lockId and callback, gives 8.
            if ((mask & 8) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.disconnectLockFromHub(gatewayId, lockId, requestCallback, apiVersion);
        }

        public static void getLockFirmwareLocation(LockApi lockApi, String gatewayId, String lockId, RequestCallback<FirmwareInfo> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getLockFirmwareLocation");
            }
            // Same three leading arguments as disconnectLockFromHub, so the bit is 8.
            if ((mask & 8) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.getLockFirmwareLocation(gatewayId, lockId, requestCallback, apiVersion);
        }

        public static void getLockPin(LockApi lockApi, String gatewayId, String lockId, String pinId, RequestCallback<Pin> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getLockPin");
            }
            // pinId adds one argument before the callback, pushing the version to index 4, which
            // gives 16.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.getLockPin(gatewayId, lockId, pinId, requestCallback, apiVersion);
        }

        public static void getLockPinsList(LockApi lockApi, String gatewayId, String lockId, RequestCallback<PinList> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getLockPinsList");
            }
            // Index 3 gives bit 8, as in getLockFirmwareLocation.
            if ((mask & 8) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.getLockPinsList(gatewayId, lockId, requestCallback, apiVersion);
        }

        public static void getMessage(LockApi lockApi, String gatewayId, String lockId, String messageId, RequestCallback<LockMessage> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMessage");
            }
            // messageId puts the version at index 4, which gives 16.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.getMessage(gatewayId, lockId, messageId, requestCallback, apiVersion);
        }

        public static void getState(LockApi lockApi, String gatewayId, String lockId, boolean force, String requestId, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getState");
            }
            // force and requestId both precede the callback, placing the version at index 5, which
            // gives 32.
            if ((mask & 32) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.getState(gatewayId, lockId, force, requestId, requestCallback, apiVersion);
        }

        public static void lockFirmwareUpdateComplete(LockApi lockApi, String gatewayId, String lockId, LockFirmwareUpdateCompleteV6RequestDto lockFirmwareUpdateCompleteV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: lockFirmwareUpdateComplete");
            }
            // The request body makes four leading arguments, so the version is at index 4 and the
            // bit is 16.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.lockFirmwareUpdateComplete(gatewayId, lockId, lockFirmwareUpdateCompleteV6RequestDto, requestCallback, apiVersion);
        }

        public static void lookupLocks(LockApi lockApi, String gatewayId, String[] lockIds, String query, RequestCallback<LockList> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: lookupLocks");
            }
            // lockIds and query occupy indexes 1 and 2, leaving the version at index 4, which
            // gives 16.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.lookupLocks(gatewayId, lockIds, query, requestCallback, apiVersion);
        }

        public static void pairLockHub(LockApi lockApi, String gatewayId, String lockId, PairLockHubV6RequestDto pairLockHubV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: pairLockHub");
            }
            // The body sits between lockId and callback, so the version is at index 4 and the bit
            // is 16.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.pairLockHub(gatewayId, lockId, pairLockHubV6RequestDto, requestCallback, apiVersion);
        }

        public static void postMessage(LockApi lockApi, String gatewayId, String lockId, PostLockMessageV6RequestDto postLockMessageV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: postMessage");
            }
            // Same argument count as pairLockHub, so the bit is 16.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.postMessage(gatewayId, lockId, postLockMessageV6RequestDto, requestCallback, apiVersion);
        }

        public static void prepareLockFirmware(LockApi lockApi, String gatewayId, String lockId, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: prepareLockFirmware");
            }
            // Only gatewayId, lockId and callback precede the version, so the bit is 8.
            if ((mask & 8) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.prepareLockFirmware(gatewayId, lockId, requestCallback, apiVersion);
        }

        public static void removeLock(LockApi lockApi, String gatewayId, String lockId, RemoveLockV6RequestDto removeLockV6RequestDto, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: removeLock");
            }
            // The body argument puts the version at index 4, which gives 16.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.removeLock(gatewayId, lockId, removeLockV6RequestDto, requestCallback, apiVersion);
        }

        public static void syncLockPins(LockApi lockApi, String gatewayId, String lockId, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: syncLockPins");
            }
            // force puts the version at index 4, giving 16, unlike the 8 used by getLockPinsList
            // for the same ids.
            if ((mask & 16) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.syncLockPins(gatewayId, lockId, force, requestCallback, apiVersion);
        }

        public static void updateLock(LockApi lockApi, String gatewayId, String lockId, UpdateLockV6RequestDto updateLockV6RequestDto, boolean force, RequestCallback<Void> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateLock");
            }
            // Index 5, after gatewayId, lockId, dto, force and callback, gives 32.
            if ((mask & 32) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.updateLock(gatewayId, lockId, updateLockV6RequestDto, force, requestCallback, apiVersion);
        }

        public static void updateLockPin(LockApi lockApi, String gatewayId, String lockId, UpdateLockPinV6RequestDto updateLockPinV6RequestDto, String pinId, boolean force, RequestCallback<Pin> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateLockPin");
            }
            // This is the only seven-parameter method. pinId and force both sit before the
            // callback, so the version is at index 6 and the bit is 64.
            if ((mask & 64) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.updateLockPin(gatewayId, lockId, updateLockPinV6RequestDto, pinId, force, requestCallback, apiVersion);
        }

        public static void updateTimerToLock(LockApi lockApi, String gatewayId, String lockId, boolean force, AutoRelockTimer autoRelockTimer, RequestCallback<AutoRelockTimer> requestCallback, ApiVersion apiVersion, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateTimerToLock");
            }
            // Index 5, after gatewayId, lockId, force, timer and callback, gives 32.
            if ((mask & 32) != 0) {
                apiVersion = ApiVersion.v6_0;
            }
            lockApi.updateTimerToLock(gatewayId, lockId, force, autoRelockTimer, requestCallback, apiVersion);
        }
    }
}
