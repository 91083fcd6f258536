/*
 * Sends one echo request that carries a token to a hub servlet URL and returns what came back as
 * Properties. sendEcho takes a fresh frame from getBlankCxnet, sets action 303 and the token data,
 * opens a connection with getConnection, writes the frame and reads the reply. A reply with action
 * 303 yields its data properties. A reply with action 1, a failed write or a null reply yields
 * ERROR_CODE and NAK entries. Any exception yields a NAK of "Unexpected error occurs", so callers
 * treat the presence of NAK as failure.
 */
package com.renriza.mobilesdk;

import com.sysalor.cxs.client.CXNetConnection;
import com.sysalor.cxs.util.CxsException;
import com.sysalor.cxs.util.CxnetParser;
import com.sysalor.cxs.util.ErrorMessages;
import com.sysalor.cxs.util.FieldFormatException;

import java.net.MalformedURLException;
import java.util.Properties;

class SocketEchoConnection
{
    private final String serverUrl;

    SocketEchoConnection(String server, int port, boolean isSsl)
    {
        LogUtils.println("ScanPort - ScanPortTimedSocket - Constructing ScanPortTimedSocket");

        serverUrl = (isSsl ? "https://" : "http://") +
                server +
                ":" +
                port +
                "/cxs/servlet/com.sysalor.cxs.server.CXSHubDIM";
    }

    private CxnetParser getBlankCxnet()
    {
        // Builds a new frame on each call with fixed header values and empty from, conference id,
        // options and data; sendEcho then replaces the default action id 100.
        CxnetParser blankCxnet = new CxnetParser();
        {
            blankCxnet.setName(65);
            blankCxnet.setVersion(3);
            blankCxnet.setServiceId(121);
            blankCxnet.setServerId("**");
            blankCxnet.setCryptoId(2);
            blankCxnet.setActionId(100);
            blankCxnet.setDirection(0);
            blankCxnet.clearFrom();
            blankCxnet.clearConferenceId();
            blankCxnet.clearOptions();
            blankCxnet.clearData();
        }

        return blankCxnet;
    }

    private CXNetConnection getConnection(String uri) throws CxsException, MalformedURLException
    {
        // Any exception thrown while connecting reaches the outer catch in sendEcho, and
        // systemConnection stays null there.
        CXNetConnection systemConnection =  new CXNetConnection(uri);
        systemConnection.checkNullAuth();
        systemConnection.reconnectIfNeeded(true);

        return systemConnection;
    }

    Properties sendEcho(String token)
    {
        CXNetConnection systemConnection = null;
        // Starts empty, so a reply whose action id is neither 303 nor 1 comes back as empty
        // properties, with no token and no NAK.
        Properties dataProperties = new Properties();

        try
        {
            CxnetParser blankCxnet = getBlankCxnet();
            blankCxnet.setActionId(303);

            Properties tokenProperties = new Properties();
            tokenProperties.put("token", token);
            blankCxnet.setDataProperties(tokenProperties);

            Properties optionsProperties = new Properties();
            blankCxnet.setOptionsProperties(optionsProperties);

            systemConnection = getConnection(serverUrl);
            CxnetParser returnCxnet = null;
            if (!systemConnection.write(blankCxnet))
            {
                // A failed write reports the request itself as an error
                blankCxnet.setActionId(1);
                blankCxnet.setOptionsInt(704);
                returnCxnet = blankCxnet;
            }
            else
            {
                // receive can give null, which the check below handles.
                returnCxnet = systemConnection.receive();
            }
            
            if (returnCxnet == null)
            {
                // A missing reply is turned into an action 1 frame with error 704, the same as a
                // failed write.
                returnCxnet = new CxnetParser();
                returnCxnet.setActionId(1);
                returnCxnet.setOptionsInt(704);
            }

            // Parsing returnCxnet
            if (returnCxnet.getActionId() == 303)
            {
                try
                {
                    dataProperties = returnCxnet.getDataProperties();
                    LogUtils.println(dataProperties.toString());
                }
                catch (Exception exp)
                {
                    // Set to null before rethrowing so the outer catch builds fresh properties
                    // that hold only the NAK.
                    dataProperties = null;
                    throw exp;
                }
            }
            else if (returnCxnet.getActionId() == 1)
            {
                int error = returnCxnet.getOptionsInt();
                LogUtils.println(" actionID is set to ERROR errorId = " + error);
                dataProperties.put("ERROR_CODE", error);
                // A positive code is turned into a message through ErrorMessages; zero or a
                // negative code gets the fixed text instead.
                dataProperties.put("NAK", error > 0 ? ErrorMessages.getMessage(error) : "CXC_ERROR_RETURN");
            }

            // On a normal run the connection is closed and the method returns here, so the close
            // below runs only after an exception.
            systemConnection.closeInBackground();
            return dataProperties;
        }
        catch (Exception exp1)
        {
            if (dataProperties == null)
            {
                dataProperties = new Properties();
            }
            dataProperties.put("NAK", "Unexpected error occurs");
        }

        // Null when getConnection threw; otherwise the connection is closed, and any failure while
        // closing is only printed.
        if (systemConnection != null)
        {
            try
            {
                systemConnection.closeInBackground();
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
            }
        }

        return dataProperties;
    }

}
