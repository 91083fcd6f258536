/*
 * Keeps a session alive by signing in again with the stored host, username and password after a
 * login fails. It retries once a second through an Android Handler and reports the final outcome
 * to AuthenticationManager's listeners. relogin() passes this object as the callback to
 * ConnectionManager.signIn, so each attempt ends in onLoginSucceeded or onLoginFailed. Those
 * callbacks either stop the loop or schedule the next relogin(). terminate() sets a flag that
 * makes relogin() and both callbacks return without acting, which ends the loop.
 */
package com.renriza.im;

import android.os.Handler;

import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;

import java.lang.reflect.Field;

class SessionManager implements AuthenticationManager.OnLoginFinishedListener {

    /**
     * With the 1000 ms delay below, the loop gives up after about two minutes of retries plus the
     * time the sign-in attempts themselves take.
     */
    private static final int RELOGIN_ATTEMPTS_MAX = 120;
    private String  mUsername = "";
    private String  mPassword = "";
    private String mHost = "";
    private int reloginAttempts = 0;
    private boolean isTerminated = false;

    private Runnable reloginRunnable = new Runnable(){
        @Override
        public void run(){
            relogin();
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so a SessionManager
     * must be created on a thread that has one, and retries run on that thread.
     */
    private Handler handler = new Handler();
    
    SessionManager(String username, String password, String host){
        mUsername = username;
        mPassword = password;
        mHost = host;
    }

    @Override
    public void onLoginFailed(int errorCode){
        if (isTerminated) return;

        // The counter counts scheduled retries. With a 0 start, failures 1 through 120 each
        // schedule one retry, and failure 121 takes the give-up path.
        if(reloginAttempts < RELOGIN_ATTEMPTS_MAX) {
            reloginAttempts ++;
            handler.postDelayed(reloginRunnable, 1000);
        } else {
            LogUtils.println(SessionManager.class.getSimpleName(), "Relogin Failed!");
            if (AuthenticationManager.getInstance()!=null) {
                AuthenticationManager.ConnectionChangeListener connectionChangeListener = AuthenticationManager.getInstance().getConnectionChangeListener();
                if(connectionChangeListener != null){
                    connectionChangeListener.onReconnectionFailed(errorCode);
                }
                AuthenticationManager.ReconnectionListener reconnectionListener = null;
                // Logs out before reading the reconnection listener, so the read sees whatever
                // value logout() leaves in that field.
                AuthenticationManager.getInstance().logout(null, AuthenticationManager.LogoutReason.CONNECTION_LOST);
                try {
                    // reconnectionListener is read by reflection from the AuthenticationManager
                    // instance. Any lookup or access error is printed and leaves the listener
                    // null, so that notice is skipped.
                    Field field = AuthenticationManager.class.getDeclaredField("reconnectionListener");
                    field.setAccessible(true);
                    reconnectionListener = (AuthenticationManager.ReconnectionListener) field.get(AuthenticationManager.getInstance());
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if(reconnectionListener != null){
                    reconnectionListener.onReconnectionFailed();
                }
            }
        }
    }
    
    @Override
    public void onLoginSucceeded(){

        // Cancels any pending retry before the terminated check, so a queued relogin cannot fire
        // after a success even on a terminated session.
        handler.removeCallbacks(reloginRunnable);
        if (isTerminated) return;

        // Resets the budget so a later failure again gets the full 120 retries.
        reloginAttempts = 0;
        AuthenticationManager.ConnectionChangeListener connectionChangeListener = null;
        if (AuthenticationManager.getInstance()!=null) {
            connectionChangeListener = AuthenticationManager.getInstance().getConnectionChangeListener();
        }

        if(connectionChangeListener != null){
            connectionChangeListener.onReconnected();
        }

        AuthenticationManager.ReconnectionListener reconnectionListener = null;
        try {
            Field field = AuthenticationManager.class.getDeclaredField("reconnectionListener");
            field.setAccessible(true);
            reconnectionListener = (AuthenticationManager.ReconnectionListener) field.get(AuthenticationManager.getInstance());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if(reconnectionListener != null){
            reconnectionListener.onReconnectionSucceeded();
        }

        LogUtils.println(SessionManager.class.getSimpleName(), "Relogin Successful!");
    }

    void relogin() {
        if (!isTerminated) {
            if (ConnectionManager.getInstance() != null) {
                // Passes this object as the listener, which closes the retry loop through
                // onLoginFailed. No attempt is made when ConnectionManager has no instance, and no
                // callback follows.
                ConnectionManager.getInstance().signIn(mHost, mUsername, mPassword, this);
            }
        }
    }
    
    void terminate() {
        isTerminated = true;
    }
}
