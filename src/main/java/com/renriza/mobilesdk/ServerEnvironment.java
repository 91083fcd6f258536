/*
 * Maps a server environment type to the login, API and website host names the SDK connects to. For
 * each fixed type the getters return built-in host names, and the API and website getters return
 * the same host. CUSTOM returns the host names given to the three-argument constructor. The public
 * fields are read on every call, so changing them after construction changes what the getters
 * return.
 */
package com.renriza.mobilesdk;

/**
 * Represents a target Renriza server environment.
 */
public class ServerEnvironment implements Environment {
	// ======================================================================
	// Members
	// ======================================================================
	public Type  type;
	public String customLoginHostname;
	public String customApiHostname;
	public String customWebsiteHostname;

	// ======================================================================
	// Constructors
	// ======================================================================
	public ServerEnvironment(Type t) {
		type = t;
	}

	/**
	 * Always sets CUSTOM. Any of the three names may be null or empty, and the matching getter
	 * then returns null.
	 */
	public ServerEnvironment(String loginHostname, String apiHostname, String webHostname) {
		type = Type.CUSTOM;
		customLoginHostname =loginHostname;
		customApiHostname = apiHostname;
		customWebsiteHostname = webHostname;
	}

	// ======================================================================
	// Public Methods
	// ======================================================================
	@Override
	public String apiHostname() {
		String aptHostname = null;

		// A null type makes this switch throw NullPointerException. A type with no case here falls
		// to default and returns null.
		switch (type) {
			case PROD:
				aptHostname = "web.prod.example";
				break;

			case PREPROD:
				aptHostname = "web.preprod.example";
				break;

			case DEV:
				aptHostname = "web.dev.example";
				break;

			case CUSTOM:
				if ((customApiHostname != null) && (customApiHostname.length() > 0)) {
					aptHostname = customApiHostname;
				}
				break;

			default:
				break;
		}
		return aptHostname;
	}

	@Override
	public String loginHostname() {
		String loginHostname = null;

		switch (type) {
			case PROD:
				loginHostname = "login.prod.example";
				break;

			case PREPROD:
				loginHostname = "login.preprod.example";
				break;

			case DEV:
				loginHostname = "login.dev.example";
				break;

			case CUSTOM:
				if ((customLoginHostname != null) && (customLoginHostname.length() > 0)) {
					loginHostname = customLoginHostname;
				}
				break;

			default:
				break;
		}
		return loginHostname;
	}

	@Override
	public Type type() {
		return type;
	}

	@Override
	public String websiteHostname() {
		String websiteHostname = null;

		switch (type) {
			case PROD:
				websiteHostname = "web.prod.example";
				break;

			case PREPROD:
				websiteHostname = "web.preprod.example";
				break;

			case DEV:
				websiteHostname = "web.dev.example";
				break;

			case CUSTOM:
				if ((customWebsiteHostname != null) && (customWebsiteHostname.length() > 0)) {
					websiteHostname = customWebsiteHostname;
				}
				break;

			default:
				break;
		}
		return websiteHostname;
	}
}
