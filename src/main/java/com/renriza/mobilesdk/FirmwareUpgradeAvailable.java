package com.renriza.mobilesdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.util.RenrizaCookieManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Information about a firmware upgrade that is available for a device.
 */

public class FirmwareUpgradeAvailable {
  /**
   * Parameter name under which the device ID is substituted into the release notes page URL.
   */
  static class Constants {
    static final String DEVICE_ID_KEY = "deviceId";
  }

  private String deviceId;

  @Expose
  @SerializedName("importanceLevel")
  private UpgradeImportanceLevel importanceLevel;

  @Expose
  @SerializedName("releaseDttm")
  private Date releaseDttm;

  @Expose
  @SerializedName("releaseNotesHtml")
  private String releaseNotesHtml;

  @Expose
  @SerializedName("releaseNotesPlainText")
  private String releaseNotesPlainText;

  @Expose
  @SerializedName("releaseNotesUrl")
  private String releaseNotesUrl;

  @Expose
  @SerializedName("version")
  private String version;

  /**
   * Builds the URL from the "releaseNotes" mobile page entry, not from the releaseNotesUrl field.
   * Returns null when that entry is absent. A non-empty device ID is passed as the deviceId
   * parameter; otherwise no parameters are passed.
   */
  private String releaseNotesUrlString() {
    MobilePageUrlsManager manager = MobilePageUrlsManager.getInstance();
    MobilePageUrl mobilePageUrl = manager.getMobilePageUrl("releaseNotes");

    if (mobilePageUrl != null) {
      String deviceId = this.deviceId;
      String url = null;

      if (deviceId != null && !deviceId.isEmpty()) {
        Map<String, String> urlParameters = new HashMap<>();
        urlParameters.put(Constants.DEVICE_ID_KEY, this.deviceId);
        url = mobilePageUrl.getMobilePageUrl(urlParameters, null);
      } else {
        url = mobilePageUrl.getMobilePageUrl(null, null);
      }

      return url;
    }

    return null;
  }

  String getDeviceId() {
    return deviceId;
  }

  /**
   * This method returns the {@link UpgradeImportanceLevel} of the upgrade.
   *
   * @return the importance level of the upgrade
   */
  public UpgradeImportanceLevel getImportanceLevel() {
    return importanceLevel;
  }

  /**
   * This method returns the release date of the new firmware.
   *
   * @return A Date on which the new firmware was released
   */
  public Date getReleaseDttm() {
    return releaseDttm;
  }

  /**
   * This method returns the release notes of the upgrade as HTML.
   *
   * @return A String containing HTML that details the release notes for the firmware upgrade
   */
  public String getReleaseNotesHtml() {
    return this.releaseNotesHtml;
  }

  /**
   * This method returns the release notes of the upgrade as plain text.
   *
   * @return A String containing the release notes for the firmware upgrade
   */
  public String getReleaseNotesPlainText() {
    return releaseNotesPlainText;
  }

  /**
   * This method returns the URL of the release notes.
   *
   * @return A String containing the URL that points to the page with the release notes
   */
  public String getReleaseNotesUrl() {
    return this.releaseNotesUrl;
  }

  /**
   * This method returns the version number available for the firmware upgrade.
   *
   * @return A String containing the version number
   */
  public String getVersion() {
    return version;
  }

  /**
   * Method that indicates whether a release notes page URL is available.
   *
   * @return <code>true</code> if you can use the method {@link #loadReleaseNotes(WebView)} to
   * display the release notes; <code>false</code> otherwise.
   */
  public boolean hasReleaseNotesWebPage() {
    // Depends on the mobile page configuration, not on whether releaseNotesUrl is set.
    String url = releaseNotesUrlString();
    return (url != null);
  }

  /**
   * Loads the release notes page into the given WebView.
   * @param webView the WebView to reuse for this call
   */
  public void loadReleaseNotes(WebView webView) {
    String releaseNotesUrlString = releaseNotesUrlString();
    if (releaseNotesUrlString == null) {
      return;
    }

    WebSettings webSettings = webView.getSettings();
    // JavaScript and the session cookie are set up before loading. The cookie is set only if not
    // already enabled for that URL.
    webSettings.setJavaScriptEnabled(true);
    if (!RenrizaCookieManager.isCookieEnabled(releaseNotesUrlString)) {
      RenrizaCookieManager.setSessionCookieForWebView(releaseNotesUrlString);
    }

    // WebView loading must run on the UI thread, so the load is posted to the main looper. This
    // method returns before the page starts loading.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable myRunnable = new Runnable() {
      @Override
      public void run() {
        webView.loadUrl(releaseNotesUrlString);
      }
    };

    // Loads the URL on the main thread
    mainHandler.post(myRunnable);
  }

  /**
   * Skipped when this object has a device ID that differs from the argument's. Otherwise every
   * field is overwritten, including with nulls.
   */
  void merge(FirmwareUpgradeAvailable firmwareUpgradeAvailable) {
    // Note: we cannot merge updates across devices
    if (this.deviceId != null && !this.deviceId.equals(firmwareUpgradeAvailable.deviceId)) {
      return;
    }

    this.deviceId = firmwareUpgradeAvailable.deviceId;
    this.version = firmwareUpgradeAvailable.version;
    this.releaseDttm = firmwareUpgradeAvailable.releaseDttm;
    this.importanceLevel = firmwareUpgradeAvailable.importanceLevel;
    this.releaseNotesHtml = firmwareUpgradeAvailable.releaseNotesHtml;
    this.releaseNotesPlainText = firmwareUpgradeAvailable.releaseNotesPlainText;
    this.releaseNotesUrl = firmwareUpgradeAvailable.releaseNotesUrl;
  }

  void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  void setVersion(String version) {
    this.version = version;
  }
}
