/*
 * Probes a server's ports and reports which are usable through a PortScanListener. scanPorts sends
 * an echo to each of six ports on the login host and pings the API host over HTTPS for port 443.
 * Every outcome, success or failure, is written into one shared map under its lock. The callback
 * that fills the seventh entry sends the filtered map to the listener, which gets port 443 plus
 * any closed ports. When both host names are null or empty, every entry is written at once and the
 * listener is called before scanPorts returns.
 */
package com.renriza.mobilesdk;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkUtils {

    /**
     * Package-level wrapper for filteredPortScanResult; the return type is a raw HashMap, so
     * callers get an unparameterized map.
     */
    static HashMap getFilteredPortScanResult(HashMap<Integer, PortScanResult> portScanResult){

        return filteredPortScanResult(portScanResult);

    }

    /**
     * Package-level wrapper for hasScannedAllPorts, used by the echo callbacks inside scanPorts.
     */
    static boolean isScanComplete(HashMap<Integer, PortScanResult> portScanResult){

        return hasScannedAllPorts(portScanResult);
    }

    /**
     * Filter the result after scanning for supported ports.
     * i.e. return the result for port 443 and all closed ports
     *
     * @param portScanResult
     * @return
     */
    private static HashMap<Integer, PortScanResult> filteredPortScanResult(
            HashMap<Integer, PortScanResult> portScanResult){

        // A new map is built, so the input map is left unchanged.
        HashMap<Integer, PortScanResult> result = new HashMap<>();

        Iterator<Map.Entry<Integer, PortScanResult>> itr = portScanResult.entrySet().iterator();

        while(itr.hasNext()){
            Map.Entry<Integer, PortScanResult> entry = itr.next();

                // Integer key unboxes for the comparison. Port 443 is kept whether open or closed;
                // any other port is kept only if closed. Example: {443 open, 5101 open, 4102
                // closed} becomes {443 open, 4102 closed}.
                if( entry.getKey() == 443 || !entry.getValue().isOpen){

                    result.put(entry.getKey(), entry.getValue());
                }
        }

        return result;
    }

    /**
     * Scanning is complete when each port has been checked. There are 7 ports
     * need to be scanned.
     */
    private static boolean hasScannedAllPorts(HashMap<Integer, PortScanResult> portScanResult){

        // Only whether each of the seven keys has an entry is checked, not whether the port is
        // open; entries for other ports do not affect the result.
        if(portScanResult.get(5101)!=null &&
        portScanResult.get(5102)!=null &&
        portScanResult.get(5103)!=null &&
        portScanResult.get(5104)!=null &&
        portScanResult.get(4102)!=null &&
        portScanResult.get(4103)!=null &&
        portScanResult.get(443)!=null
                ){

            return true;
        }else{

            return false;
        }

    }


    /**
     * Scan for ports of the server
     */
    public void scanPorts(Environment env, PortScanListener l){

        // Shared by all callbacks and used as their lock, so each write and the completeness check
        // that follows it happen together; final so the anonymous listeners and the lambda can
        // capture it.
        final HashMap<Integer, PortScanResult> result = new HashMap<>();

        //
        // (1) Scan 5101~5104, 4102, 4103
        //
        String hostName = env.loginHostname();

        // A null or empty login host skips the echoes and records all six ports as closed in the
        // else branch.
        if (hostName != null && hostName.length() > 0) {

            // The third argument is true for ports 5101 to 5104 and false for 4102 and 4103,
            // matching the TLS and AES categories stored in their results.
            SocketEchoManager man1 = new SocketEchoManager(hostName, 5101, true);
            // Both callbacks record a result for the port, so any outcome counts toward
            // completion; onScanFinished runs on the thread delivering the callback while it holds
            // the map's lock.
            man1.sendEcho(new SocketEchoManager.Listener() {
                @Override
                public void onEchoSucceeded() {
                    synchronized (result) {
                        result.put(5101, new PortScanResult(5101, PortScanResult.Category.COMMAND_TLS, true));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }

                @Override
                public void onEchoFailed(int errorCode) {
                    synchronized (result) {
                        // A failure records the port as closed; the errorCode is not kept in the
                        // result.
                        result.put(5101, new PortScanResult(5101, PortScanResult.Category.COMMAND_TLS, false));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }
            });

            SocketEchoManager man2 = new SocketEchoManager(hostName, 5102, true);
            man2.sendEcho(new SocketEchoManager.Listener() {
                @Override
                public void onEchoSucceeded() {
                    synchronized (result) {
                        result.put(5102, new PortScanResult(5102, PortScanResult.Category.AUDIO_TLS, true));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }

                @Override
                public void onEchoFailed(int errorCode) {
                    synchronized (result) {
                        result.put(5102, new PortScanResult(5102, PortScanResult.Category.AUDIO_TLS, false));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }
            });

            SocketEchoManager man3 = new SocketEchoManager(hostName, 5103, true);
            man3.sendEcho(new SocketEchoManager.Listener() {
                @Override
                public void onEchoSucceeded() {
                    synchronized (result) {
                        result.put(5103, new PortScanResult(5103, PortScanResult.Category.VIDEO_TLS, true));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }

                @Override
                public void onEchoFailed(int errorCode) {

                    synchronized (result) {
                        result.put(5103, new PortScanResult(5103, PortScanResult.Category.VIDEO_TLS, false));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }
            });

            SocketEchoManager man4 = new SocketEchoManager(hostName, 5104, true);
            man4.sendEcho(new SocketEchoManager.Listener() {
                @Override
                public void onEchoSucceeded() {
                    synchronized (result) {
                        result.put(5104, new PortScanResult(5104, PortScanResult.Category.COMMAND_TLS_ALT, true));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }

                @Override
                public void onEchoFailed(int errorCode) {
                    synchronized (result) {
                        result.put(5104, new PortScanResult(5104, PortScanResult.Category.COMMAND_TLS_ALT, false));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }
            });

            // Same pattern as the TLS ports above, but for 4102 with the AES audio category and
            // false as the third argument.
            SocketEchoManager man5 = new SocketEchoManager(hostName, 4102, false);
            man5.sendEcho(new SocketEchoManager.Listener() {
                @Override
                public void onEchoSucceeded() {
                    synchronized (result) {
                        result.put(4102, new PortScanResult(4102, PortScanResult.Category.AUDIO_AES, true));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }

                @Override
                public void onEchoFailed(int errorCode) {
                    synchronized (result) {
                        result.put(4102, new PortScanResult(4102, PortScanResult.Category.AUDIO_AES, false));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }

                }
            });

            SocketEchoManager man6 = new SocketEchoManager(hostName, 4103, false);
            man6.sendEcho(new SocketEchoManager.Listener() {
                @Override
                public void onEchoSucceeded() {
                    synchronized (result) {
                        result.put(4103, new PortScanResult(4103, PortScanResult.Category.VIDEO_AES, true));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }

                }

                @Override
                public void onEchoFailed(int errorCode) {
                    synchronized (result) {
                        result.put(4103, new PortScanResult(4103, PortScanResult.Category.VIDEO_AES, false));
                        if (isScanComplete(result)) {
                            l.onScanFinished(getFilteredPortScanResult(result));
                        }
                    }
                }
            });

        } else {

            // Written without the lock because no echo has been started on this path yet;
            // completeness is checked only once the 443 entry is added below.
            result.put(5101, new PortScanResult(5101, PortScanResult.Category.COMMAND_TLS, false));
            result.put(5102, new PortScanResult(5102, PortScanResult.Category.AUDIO_TLS, false));
            result.put(5103, new PortScanResult(5103, PortScanResult.Category.VIDEO_TLS, false));
            result.put(5104, new PortScanResult(5104, PortScanResult.Category.COMMAND_TLS_ALT, false));
            result.put(4102, new PortScanResult(4102, PortScanResult.Category.AUDIO_AES, false));
            result.put(4103, new PortScanResult(4103, PortScanResult.Category.VIDEO_AES, false));
        }

        //
        // (2) Scan 443 - is it in use?
        //
        final String apiHostName = env.apiHostname();
        // Port 443 is checked through an HTTPS API ping rather than a socket echo; a null or empty
        // API host marks it closed.
        if (apiHostName != null && apiHostName.length() > 0) {
            try {
                // just check if Web port is open
                final String rdKey = RequestTracker.generateKey();
                // The lambda runs when the call answers, possibly after some or all echo
                // callbacks, so it also checks for completion.
                HttpRequestManager.callApi(rdKey, "https://" + apiHostName, RestApi.API.APP_PING, null, null,
                        (String requesterId, RenrizaHttpResponse httpResponse) -> {
                                int statusCode = httpResponse.getResponseCode();
                                boolean isRightApi = requesterId.equals(rdKey);
                                // Open only when the response belongs to the key generated here
                                // and the status is 200; any other status, such as 404, records
                                // 443 as closed.
                                boolean isWebPortOpen = isRightApi && statusCode == HttpURLConnection.HTTP_OK; //200
                                synchronized (result) {
                                    result.put(443, isWebPortOpen ? new PortScanResult(443, PortScanResult.Category.WEB, true)
                                            : new PortScanResult(443, PortScanResult.Category.WEB, false));
                                    // Calls the private methods directly; this gives the same
                                    // result as the wrappers used by the echo callbacks.
                                    if (hasScannedAllPorts(result)) {
                                        l.onScanFinished(filteredPortScanResult(result));
                                    }
                                }
                        });
            } catch (Exception e) {
                // If callApi throws, 443 is recorded closed at once, and the listener fires here
                // if the echoes have already filled the other six entries.
                synchronized (result) {
                    result.put(443, new PortScanResult(443, PortScanResult.Category.WEB, false));
                    if (hasScannedAllPorts(result)) {
                        l.onScanFinished(filteredPortScanResult(result));
                    }
                }
            }
        } else {
            // With no API host, 443 is recorded closed; if the login host was also empty, all
            // seven entries now exist and the listener is called before scanPorts returns.
            synchronized (result) {
                result.put(443, new PortScanResult(443, PortScanResult.Category.WEB, false));
                if (hasScannedAllPorts(result)) {
                    l.onScanFinished(filteredPortScanResult(result));
                }
            }
        }

    }

    /**
     * Receives the filtered map, so a result holding only port 443 means all six echo ports
     * answered.
     */
    public interface PortScanListener {

        void onScanFinished(HashMap<Integer, PortScanResult> result);
    }



}
