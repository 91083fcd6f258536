package com.raltedex.RaltedexMobileSDK.providers;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raltedex.RaltedexMobileSDK.models.SdkConfig2;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SdkConfigLoader extends Application {
    /**
     * Static and required: until setContext is called, loadConfig throws inside its try and
     * returns a new, unparsed SdkConfig.
     */
    public static Context context;



    /**
     * Lines are joined without separators, which JSON tolerates. The stream is not closed here;
     * callers close it. Parse errors are logged and not rethrown.
     */
    private void readConfig(InputStream inStream, SdkConfig2 sdkConfig)
    {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));


            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }

            String myJson = new String();
            myJson = out.toString();

            sdkConfig.parseConfig(new JSONObject(myJson));
        }
        catch (Exception ex)
        {
            Log.e("Error", "Error reading configuration: " + ex.getMessage());;
        }
    }

    public SdkConfig2 loadConfig(boolean forceRefresh)
    {
        return loadConfigWithOptions(forceRefresh, false);
    }

    /**
     * The bundled asset is always parsed first, and the cached copy is parsed over it. Without
     * forceRefresh and with no cache file, FileInputStream throws, the exception is caught, and
     * the asset-based config is returned.
     */
    public SdkConfig2 loadConfigWithOptions(boolean forceRefresh, boolean netConfigDisabled)
    {
        SdkConfig2 sdkConfig = new SdkConfig2();

        try {
            // Start from the settings bundled in the assets
            InputStream inStream = SdkConfigLoader.context.getAssets().open("sdkconfig.json");
            if (inStream != null) {
                readConfig(inStream, sdkConfig);
                inStream.close();
            }

            String localConfigPath = SdkConfigLoader.context.getCacheDir().getAbsolutePath() + File.separator + "sdkconfig.json";

            // A refresh first resets the cache file to the bundled copy, so the cache holds the
            // bundled settings until the download overwrites it.
            if(forceRefresh) {

                // Delete the current config file in the cache directory
                File configFile = new File(localConfigPath);
                if (configFile.exists())
                    configFile.delete();


                inStream = SdkConfigLoader.context.getAssets().open("sdkconfig.json");
                OutputStream outStream = new FileOutputStream(localConfigPath);

                byte[] buffer = new byte[1024];

                int length;

                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0) {

                    outStream.write(buffer, 0, length);

                }

                //close the content
                inStream.close();
                outStream.close();
                outStream.flush();

                // Without a net config url, keep the bundled settings
                if(netConfigDisabled || sdkConfig.netConfig == null || sdkConfig.netConfig.length() <= 0)
                {
                    return sdkConfig;
                }

                // Get the settings from the net config url and
                // overwrite the local storage version of sdkconfig.json
                new ConfigDownloadTask().execute(sdkConfig.netConfig, localConfigPath).get(5000, TimeUnit.MILLISECONDS);
                // The get above blocks the calling thread for up to 5000 ms. A timeout throws, is
                // caught below, and the asset-based config is returned without reading the cache.
                inStream = new FileInputStream(localConfigPath);
                // Now reinitialize using the downloaded settings;
                readConfig(inStream, sdkConfig);
            }
            else
            {
                // Apply the sdkconfig.json in the cache directory
                inStream = new FileInputStream(localConfigPath);
                readConfig(inStream, sdkConfig);
            }
            inStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdkConfig;
    }

    //Sets the context used to reach the assets and the cache directory
    public void setContext(Context mContext) {SdkConfigLoader.context = mContext;}


    /**
     * The parameters are the source URL, then the destination path, and the body is written over
     * that file. Errors are only logged, so a caller waiting on the task cannot tell a failed
     * download apart.
     */
    class ConfigDownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);
                OutputStream output = new FileOutputStream(sUrl[1]);

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }

                input.close();
                output.close();
                output.flush();

            } catch (Exception e) {

                try
                {
                    Log.e("Error", "Error retrieving net config: " + e.getMessage());;
                }
                catch(Exception ex)
                {
                    Log.e("Error", "Error retrieving net config: " + ex.getMessage());;
                }
            }
            return null;
        }
    }
}
