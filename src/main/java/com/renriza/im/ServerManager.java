/*
 * Holds the app's server endpoints and session id in one shared static instance. The instance is
 * filled from a Properties object by parseServerProperties, or one value at a time by the setters,
 * and is read back through static getters. API and website hosts are given an http or https scheme
 * when they are set. Their getters fall back from websiteHost to apiHost to restAPIBaseUrlString,
 * so an unset host still yields a base URL. reset() swaps in a fresh instance with every field at
 * its initial value. Two helpers fill {{name}} placeholders in URL templates and cut the query
 * string off a URL.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

import java.util.Properties;
import java.util.StringTokenizer;

public class ServerManager
{
	public static String DEFAULT_API_HOSTNAME = "web.service.example";
	public static String DEFAULT_LOGIN_HOSTNAME = "server.service.example";
	/**
	 * Every getter and setter reads or writes this one instance, so a call to reset() discards
	 * every value stored before it.
	 */
	private static ServerManager mServerManager = new ServerManager();

	private String restAPIBaseUrlString = "";
	private String apiHost = "";
	private String websiteHost = "";
	private String eventServerURLString = "";
	private String firmwareUpdateServerURLString = "";
	private String legalEULAURLString = "";
	private String legalTOSURLString = "";
	private String premiumServiceInfoRequestURLString = "";
	private String premiumServiceProductListURLString = "";
	private String premiumServiceRegistrationURLString = "";
	private String userRegistrationURLString = "";
	private String forgotPasswordURLString = "";
	private String passwordResetURLString = "";
	private String inviteFriendURLString = "";
	private String helpURLString = "";
	private String premiumMarketingURLString = "";
	private String pushNotificationRegistrationURLString = "";
	/**
	 * Kept unless parseServerProperties finds a mediaConnectionLogTimeout key.
	 */
	private int mediaConnectionLogTimeout = 15;

	/**
	 * Filled only from the "sid" key in parseServerProperties; no setter writes it.
	 */
	private String sessionId = "";

	/**
	 * setApiHost stores null for a null or empty input, so this getter tests both cases before
	 * falling back to the stored REST base URL.
	 */
	public static String getApiHost()
	{
		if((mServerManager.apiHost == null) || (mServerManager.apiHost.isEmpty()))
		{
			return mServerManager.restAPIBaseUrlString;
		}
		else
		{
			return mServerManager.apiHost;
		}
	}
	
	public static String getEventServerURLString()
	{
		return mServerManager.eventServerURLString;
	}

	public static String getFirmwareUpdateServerURLString()
	{
		return mServerManager.firmwareUpdateServerURLString;
	}

	public static String getForgotPasswordURLString()
	{
		return mServerManager.forgotPasswordURLString;
	}

	public static String getHelpURLString()
	{
		return mServerManager.helpURLString;
	}

	public static String getInviteFriendURLString()
	{
		return mServerManager.inviteFriendURLString;
	}

	public static String getLegalEULAURLString()
	{
		return mServerManager.legalEULAURLString;
	}

	public static String getLegalTOSURLString()
	{
		return mServerManager.legalTOSURLString;
	}

	public static int getMediaConnectionLogTimeout()
	{
		return mServerManager.mediaConnectionLogTimeout;
	}

	public static String getPasswordResetURLString()
	{
		return mServerManager.passwordResetURLString;
	}

	public static String getPremiumMarketingURLString()
	{
		return mServerManager.premiumMarketingURLString;
	}

	public static String getPremiumServiceInfoRequestURLString()
	{
		return mServerManager.premiumServiceInfoRequestURLString;
	}

	public static String getPremiumServiceProductListURLString()
	{
		return mServerManager.premiumServiceProductListURLString;
	}

	public static String getPremiumServiceRegistrationURLString()
	{
		return mServerManager.premiumServiceRegistrationURLString;
	}

	public static String getPushNotificationRegistrationURLString()
	{
		return mServerManager.pushNotificationRegistrationURLString;
	}

	/**
	 * Returns the API host when one is set, not the stored base URL, which it gives only as the
	 * fallback.
	 */
	public static String getRestAPIBaseUrl()
	{
		return getApiHost();
	}
	
	public static String getSessionId()
	{
		return mServerManager.sessionId;
	}

	
	public static String getUserRegistrationURLString()
	{
		return mServerManager.userRegistrationURLString;
	}

	public static String getWebsiteHost()
	{
		String url = mServerManager.websiteHost;

		if((url == null) || (url.isEmpty()))
		{
			url = mServerManager.apiHost;
		}

		if((url == null) || (url.isEmpty()))
		{
			url = mServerManager.restAPIBaseUrlString;
		}

		return url;
	}
	
	/**
	 * Only keys present in props are applied, and absent keys leave earlier values as they are, so
	 * repeated calls layer on top of each other unless reset() runs first. Each value is cast to
	 * String, so a non-String value throws ClassCastException.
	 */
	public static void parseServerProperties(Properties props)
	{
/*
		restAPIBaseUrlString: Stored without the /cxs/api suffix; used as the fallback when apiHost or websiteHost aren't set.
		apiHost: Normalized to carry a protocol, "https" unless one is given.
*/
		LogUtils.println("========== begin parsing server properties...");
		
		if(props.containsKey("restAPIBaseUrlString"))
		{
			String apiUrl = (String) props.get("restAPIBaseUrlString");
			if(apiUrl != null)
			{
				apiUrl = apiUrl.replace("/cxs/api", "");
				mServerManager.restAPIBaseUrlString = apiUrl;
			}
		}
		
		if(props.containsKey("apiHost"))
		{
			String apiUrl = (String) props.get("apiHost");
			// Goes through the setter so the value gets the same scheme normalization as a direct
			// call.
			ServerManager.setApiHost(apiUrl);
			LogUtils.println("><><><><>< apiHost: " + apiUrl);
		}

		if(props.containsKey("websiteHost"))
		{
			String websiteUrl = (String) props.get("websiteHost");
			ServerManager.setWebsiteHost(websiteUrl);
		}

		if(props.containsKey("eventServerURLString"))
		{
			mServerManager.eventServerURLString = (String) props.get("eventServerURLString");
		}
		
		if(props.containsKey("firmwareUpdateServerURLString"))
		{
			mServerManager.firmwareUpdateServerURLString = (String) props.get("firmwareUpdateServerURLString");
		}
		
		if(props.containsKey("legalEULAURLString"))
		{
			mServerManager.legalEULAURLString = (String) props.get("legalEULAURLString");
		}

		if(props.containsKey("legalTOSURLString"))
		{
			mServerManager.legalTOSURLString = (String) props.get("legalTOSURLString");
		}

		if(props.containsKey("premiumServiceInfoRequestURLString"))
		{
			mServerManager.premiumServiceInfoRequestURLString = (String) props.get("premiumServiceInfoRequestURLString");
		}

		if(props.containsKey("premiumServiceProductListURLString"))
		{
			mServerManager.premiumServiceProductListURLString = (String) props.get("premiumServiceProductListURLString");
		}

		if(props.containsKey("premiumServiceRegistrationURLString"))
		{
			mServerManager.premiumServiceRegistrationURLString = (String) props.get("premiumServiceRegistrationURLString");
		}
		
		if(props.containsKey("userRegistrationURLString"))
		{
			mServerManager.userRegistrationURLString = (String) props.get("userRegistrationURLString");
		}

		if(props.containsKey("forgotPasswordURLString"))
		{
			mServerManager.forgotPasswordURLString = (String) props.get("forgotPasswordURLString");
		}

		if(props.containsKey("passwordResetURLString"))
		{
			mServerManager.passwordResetURLString = (String) props.get("passwordResetURLString");
		}

		if(props.containsKey("inviteFriendURLString"))
		{
			mServerManager.inviteFriendURLString = (String) props.get("inviteFriendURLString");
		}

		if(props.containsKey("helpURLString"))
		{
			mServerManager.helpURLString = (String) props.get("helpURLString");
		}

		if(props.containsKey("premiumMarketingURLString"))
		{
			mServerManager.premiumMarketingURLString = (String) props.get("premiumMarketingURLString");
		}

		if(props.containsKey("sid"))
		{
			mServerManager.sessionId = (String) props.get("sid");
		}
		
		if(props.containsKey("pushNotificationRegistrationURLString"))
		{
			mServerManager.pushNotificationRegistrationURLString = (String) props.get("pushNotificationRegistrationURLString");
		}
		
		if(props.containsKey("mediaConnectionLogTimeout"))
		{
			// A value that is not a decimal integer makes Integer.parseInt throw
			// NumberFormatException, which ends parsing here and leaves this field unchanged.
			mServerManager.mediaConnectionLogTimeout = Integer.parseInt(props.getProperty("mediaConnectionLogTimeout"));
		}
	}

	/**
	 * Replaces every "{{arg}}" token, not just the first. Example: ("/users/{{id}}/x", "id", "42")
	 * gives "/users/42/x". A null value removes the token instead, giving "/users//x". A null
	 * template throws NullPointerException.
	 */
	public static String replaceArgWithValue(String httpStringRaw, String arg, String value)
	{
		String httpString = httpStringRaw;
		String HTTPArg = "{{" + arg + "}}";
		String valueToUse = "";
		if(value != null)
		{
			valueToUse = value;
		}
		httpString = httpString.replace(HTTPArg, valueToUse);
		
		return httpString;
	}

	public static void reset()
	{
		mServerManager = new ServerManager();
	}

	public static void setApiHost(String apiUrl)
	{
		String finalUrl = null;
		
		if((apiUrl != null) && !apiUrl.isEmpty())
		{
			// StringTokenizer treats its delimiter string as a set of single characters, here
			// backslash, colon and slash. The first token is therefore the text before the first
			// of these, and leading delimiters are skipped. An input made only of these characters
			// has no token, so nextToken throws NoSuchElementException.
			StringTokenizer st = new StringTokenizer(apiUrl, "\\://");
			String protocol = st.nextToken().toLowerCase();
			if(protocol.equals("http") || protocol.equals("https"))
			{
				// If http protocol was explicitly specified, then assume the caller wants to override the default "https".
				finalUrl = apiUrl.replace("\\:", ":");
			}
			
			if((finalUrl == null) || (finalUrl.isEmpty()))
			{
				// Retries the scheme test with only colon and slash as delimiters.
				st = new StringTokenizer(apiUrl, "://");
				protocol = st.nextToken().toLowerCase();
				if(protocol.equals("http") || protocol.equals("https"))
				{
					// If http protocol was explicitly specified, then assume the caller wants to override the default "https".
					finalUrl = apiUrl;
				}
			}

			if((finalUrl == null) || (finalUrl.isEmpty()))
			{
				// If option settings DO NOT explicitly specify an http protocol, then assume "https".
				finalUrl = "https://" + apiUrl;
			}
		}

		mServerManager.apiHost = finalUrl;
	}

	public static void setEventServerURLString(String eventServerURLString)
	{
		mServerManager.eventServerURLString = eventServerURLString;
	}

	public static void setFirmwareUpdateServerURLString(String firmwareUpdateServerURLString)
	{
		mServerManager.firmwareUpdateServerURLString = firmwareUpdateServerURLString;
	}

	public static void setForgotPasswordURLString(String forgotPasswordURLString)
	{
		mServerManager.forgotPasswordURLString = forgotPasswordURLString;
	}

	public static void setHelpURLString(String helpURLString)
	{
		mServerManager.helpURLString = helpURLString;
	}

	public static void setInviteFriendURLString(String inviteFriendURLString)
	{
		mServerManager.inviteFriendURLString = inviteFriendURLString;
	}

	public static void setLegalEULAURLString(String legalEULAURLString)
	{
		mServerManager.legalEULAURLString = legalEULAURLString;
	}

	public static void setLegalTOSURLString(String legalTOSURLString)
	{
		mServerManager.legalTOSURLString = legalTOSURLString;
	}

	public static void setPasswordResetURLString(String passwordResetURLString)
	{
		mServerManager.passwordResetURLString = passwordResetURLString;
	}

	public static void setPremiumMarketingURLString(String premiumMarketingURLString)
	{
		mServerManager.premiumMarketingURLString = premiumMarketingURLString;
	}

	public static void setPremiumServiceInfoRequestURLString(String premiumServiceInfoRequestURLString)
	{
		mServerManager.premiumServiceInfoRequestURLString = premiumServiceInfoRequestURLString;
	}

	public static void setPremiumServiceProductListURLString(String premiumServiceProductListURLString)
	{
		mServerManager.premiumServiceProductListURLString = premiumServiceProductListURLString;
	}

	public static void setPremiumServiceRegistrationURLString(String premiumServiceRegistrationURLString)
	{
		mServerManager.premiumServiceRegistrationURLString = premiumServiceRegistrationURLString;
	}

	public static void setPushNotificationRegistrationURLString(String pushNotificationRegistrationURLString)
	{
		mServerManager.pushNotificationRegistrationURLString = pushNotificationRegistrationURLString;
	}

	public static void setUserRegistrationURLString(String userRegistrationURLString)
	{
		mServerManager.userRegistrationURLString = userRegistrationURLString;
	}

	public static void setWebsiteHost(String websiteUrl)
	{
		String finalUrl = null;
		
		if((websiteUrl != null) && !websiteUrl.isEmpty())
		{
			StringTokenizer st = new StringTokenizer(websiteUrl, "\\://");
			String protocol = st.nextToken().toLowerCase();
			if(protocol.equals("http") || protocol.equals("https"))
			{
				// If http protocol was explicitly specified, then assume the server wants to override the default "https".
				finalUrl = websiteUrl.replace("\\:", ":");
			}
			
			if((finalUrl == null) || (finalUrl.isEmpty()))
			{
				st = new StringTokenizer(websiteUrl, "://");
				protocol = st.nextToken().toLowerCase();
				if(protocol.equals("http") || protocol.equals("https"))
				{
					// If http protocol was explicitly specified, then assume the server wants to override the default "https".
					finalUrl = websiteUrl;
				}
			}

			if((finalUrl == null) || (finalUrl.isEmpty()))
			{
				// If http protocol was NOT explicitly specified, then assume the server wants the default "https".
				finalUrl = "https://" + websiteUrl;
			}
		}

		mServerManager.websiteHost = finalUrl;
	}

	/**
	 * Cuts at the first '?', so "a/b?c=1&d=2" becomes "a/b". A URL with no '?' is returned
	 * unchanged, and a null input throws NullPointerException.
	 */
	public static String truncateUrl(String uri)
	{
		String truncatedUrl = uri;
		int index = truncatedUrl.indexOf('?');
		if(index != -1)
		{
			truncatedUrl = truncatedUrl.substring(0, index);
		}
		
		return truncatedUrl;
	}
}
