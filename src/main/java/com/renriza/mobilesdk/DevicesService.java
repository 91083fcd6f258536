/*
 * Looks up DeviceInfo records through the session's services service and passes device updates on
 * to a list of internal listeners. Every lookup returns null when the service was built without a
 * session. The listener list is a synchronized list, and traversal and index-based removal hold
 * its lock, as Collections.synchronizedList requires for iteration.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DevicesService {

    private final List<InternalListener> internalListeners = Collections.synchronizedList( new ArrayList<InternalListener>() );
    private final Session session;

    DevicesService( Session session ) {
        this.session = session;
    }

    void addInternalListener( InternalListener listener ) {
        // A listener already present by equals is skipped, so adding the same one twice still
        // gives one callback per update.
        if ( !internalListeners.contains( listener ) ) {
            internalListeners.add( listener );
        }
    }

    void clearDevicesManagersFromInternalListeners() {
        synchronized ( internalListeners ) {
            // Example: with [A, B, C] where A and B are DevicesManager instances, A is removed at
            // index 0, B shifts to 0 and is removed, then C is kept and i becomes 1, which ends
            // the loop.
            for ( int i = 0; i < internalListeners.size(); ) {
                boolean removed = false;

                InternalListener internalListener = internalListeners.get( i );
                if ( internalListener instanceof DevicesManager ) {
                    internalListeners.remove( i );
                    removed = true;
                }

                if ( false == removed ) {
                    ++i; // after a removal the next element has moved to index i
                }
            }
        }
    }

    void clearInternalListeners() {
        internalListeners.clear();
    }

    /**
     * Tries the device id first and falls back to the alias only when the id is null, empty or
     * finds nothing; device itself must be non-null.
     */
    DeviceInfo deviceInfoForDevice( Device device ) {
        DeviceInfo deviceInfo = null;

        String deviceId = device.getDeviceId();
        if ( null != deviceId && !deviceId.isEmpty() ) {
            deviceInfo = deviceInfoWithDeviceId( deviceId );

            if ( null != deviceInfo ) {
                return ( deviceInfo );
            }
        }

        String deviceAlias = device.getDeviceAlias();
        if ( null != deviceAlias && !deviceAlias.isEmpty() ) {
            deviceInfo = deviceInfoWithDeviceAlias( deviceAlias );

            if ( null != deviceInfo ) {
                return ( deviceInfo );
            }
        }

        return ( null );
    }

    public DeviceInfo deviceInfoWithDeviceAlias( String deviceAlias ) {
        if ( null != session ) {
            return ( session.getServicesService().deviceInfoWithDeviceAlias( deviceAlias ) );
        }

        return ( null );
    }

    public DeviceInfo deviceInfoWithDeviceId( String deviceId ) {
        if ( null != session ) {
            return ( session.getServicesService().deviceInfoWithDeviceId( deviceId ) );
        }

        return ( null );
    }

    public List<DeviceInfo> getItems() {
        if ( null != session ) {
            return ( session.getServicesService().getItems() );
        }

        return ( null );
    }

    /*
     * Notifies the internal listeners of a device update.
     */
    void handleInternalOnDeviceUpdate( final DeviceInfo deviceInfo ) {
        synchronized ( internalListeners ) {
            // Listeners must not add or remove internal listeners from inside onDeviceUpdated: the
            // lock is reentrant, so the change goes through and the for-each can then throw
            // ConcurrentModificationException.
            for ( final InternalListener listener : internalListeners ) {
                listener.onDeviceUpdated( deviceInfo );
            }
        }
    }

    void removeInternalListener( InternalListener listener ) {
        internalListeners.remove( listener );
    }

    interface InternalListener {

        void onDeviceUpdated( final DeviceInfo deviceInfo );
    }
}
