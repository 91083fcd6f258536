/*
 * Maps numeric error codes to message strings for users. The table is filled on the first
 * getMessage call, keyed by the decimal string of each code, and a code with no entry yields an
 * empty string. Codes are grouped roughly by hundreds: license, sign-in, meeting and session,
 * system, account and connection, scheduling, call outcome and platform errors. No key is put
 * twice, so the order of the puts has no effect, although several codes share the same text.
 */
package com.sysalor.cxs.util;

import java.util.Hashtable;

/**
 * Used to return error messages for client
 * 
 */
public class ErrorMessages
{
	private static Hashtable<String, String> messages = new Hashtable<String, String>();
	/**
	 * True means the table still has to be filled; loadMessages sets it to false once every entry
	 * is in place.
	 */
	private static boolean loaded = true;
	
	public static String getMessage(int code)
	{
		// The flag is not synchronized, so concurrent first calls may each run loadMessages;
		// Hashtable locks each put, and the same values are written again.
		if(loaded)
			loadMessages();
		// The lookup key uses the same String.valueOf form as the puts, so code 202 finds the
		// entry stored under "202".
		String key = String.valueOf(code);
		String value = (String) messages.get(key);
		if(value == null)
			value = "";
		return value;
	}
	
	private static void loadMessages()
	{
		// The literal keys "1" and "2" match what String.valueOf gives for 1 and 2.
		messages.put("1", "Invalid user.");
		messages.put("2", "Can't get app seat.");
		// Codes 200 and 301 share the text "Invalid license".
		messages.put(String.valueOf(200), "Invalid license");
		// Codes 1101 to 1122 report missing or exhausted licenses for individual applications;
		// 1101 and 1110 share one text, as do 1104 and 1111.
		messages.put(String.valueOf(1101), "SiliconCruiser out of license");
		messages.put(String.valueOf(1102), "PGCruiser out of license");
		messages.put(String.valueOf(1103), "DWGCruiser out of license");
		messages.put(String.valueOf(1104), "GDSCruiser out of license");
		messages.put(String.valueOf(1105), "MebesCruiser out of license");
		messages.put(String.valueOf(1110), "SiliconCruiser out of license");
		messages.put(String.valueOf(1111), "GDSCruiser out of license");
		messages.put(String.valueOf(1121), "SpaceCruiser out of license");
		messages.put(String.valueOf(1122), "No license to run SpaceCruiser IM");
		// The 2xx codes cover sign-in, license, meeting lookup and connection problems; 210, 211
		// and 312 all report that the meeting does not exist.
		messages.put(String.valueOf(202), "Invalid Sign-In Name and/or Password.\n Access denied");
		messages.put(String.valueOf(207), "Invalid hostid, please contact system admin.");
		messages.put(String.valueOf(203), "License has expired, please apply a new one");
		messages.put(String.valueOf(204), "Not authorized to use the application");
		messages.put(String.valueOf(205), "Exceed the max availabe user accounts for the application");
		messages.put(String.valueOf(250), "Unknown process error");
		messages.put(String.valueOf(260), "License file missing");
		messages.put(String.valueOf(210), "The meeting does not exist.");
		messages.put(String.valueOf(211), "The meeting does not exist.");
		messages.put(String.valueOf(216), "There has been issue with the connection. Please try again.");
		messages.put(String.valueOf(212), "Unknown application");
		messages.put(String.valueOf(213), "Unknown action id.");
		messages.put(String.valueOf(214), "Connection is closed from application manager");
		messages.put(String.valueOf(217), "Invalid client, please re-signin or join again");
		messages.put(String.valueOf(218), "Address book uploading/query error");
		messages.put(String.valueOf(219), "Incorrect data channel");
		messages.put(String.valueOf(220), "Unaccepted federation server");
		// The 3xx codes cover launching applications and starting, registering or joining
		// meetings, with 399 as the generic unknown error.
		messages.put(String.valueOf(301), "Invalid license");
		messages.put(String.valueOf(302), "Not authorized to use the application");
		messages.put(String.valueOf(303), "No available address/port to launch the application");
		messages.put(String.valueOf(399), "Unknown error");
		messages.put(String.valueOf(304), "CXNET data missing");
		messages.put(String.valueOf(305), "Properties data missing");
		messages.put(String.valueOf(306), "Schedule id missing");
		messages.put(String.valueOf(307), "Meeting id missing");
		messages.put(String.valueOf(308), "Register failed");
		messages.put(String.valueOf(310), "Unknown application");
		messages.put(String.valueOf(311), "The meeting has already started");
		messages.put(String.valueOf(312), "The meeting does not exist.");
		// Embedded \n characters split the text into separate lines when it is shown.
		messages.put(String.valueOf(313), "The meeting could not be started. \nPlease try again.");
		messages.put(String.valueOf(314), "The meeting could not be registered");
		messages.put(String.valueOf(315), "The user has no permission to join the meeting");
		messages.put(String.valueOf(316), "You currently have an application or session open. \nPlease exit before you start a new one");
		messages.put(String.valueOf(317), "The user has no permission to be a copilot");
		messages.put(String.valueOf(318), "The user has not go through right procedure to be a virtual pilot");
		messages.put(String.valueOf(319), "Missing configuration item");
		messages.put(String.valueOf(320), "No more session is available. \nPlease configure server to increase the number.");
		messages.put(String.valueOf(321), "The user does not exist. \nContact System Administrator for more information.");
		messages.put(String.valueOf(322), "There has been issue with the connection. \nPlease try again.");
		messages.put(String.valueOf(323), "Your web access session has timed out. \nPlease start a new one.");
		messages.put(String.valueOf(324), "No license to run SpaceCruiser Remote Access");
		messages.put(String.valueOf(325), "No license to run SpaceCruiser from non windows platform");
		messages.put(String.valueOf(326), "No license to run this feature of SpaceCruiser");

		// The 1xx codes report system-level failures; 109 is added further down, after the 7xx
		// entries.
		messages.put(String.valueOf(107), "Access fail");
		messages.put(String.valueOf(101), "Unexpected null parameters");
		messages.put(String.valueOf(102), "Unknown system error");
		messages.put(String.valueOf(104), "Return value missing");
		messages.put(String.valueOf(103), "System error when initiate CP");
		messages.put(String.valueOf(105), "Error when set CP object");
		messages.put(String.valueOf(106), "Error when get from CP object");
		messages.put(String.valueOf(108), "License file not correct.");
		messages.put(String.valueOf(110), "Start daemon fail.");
		messages.put(String.valueOf(111), "Stop cruiser fail.");

		// The 5xx codes cover conference access, account state, passwords, directory-server errors
		// and device problems.
		messages.put(String.valueOf(501), "Invalid Conference ID");
		messages.put(String.valueOf(503), "Wrong version of software. \nPlease download and upgrade.");
		messages.put(String.valueOf(504), "Your account has been disabled. \nContact System Administrator for more information.");
		messages.put(String.valueOf(505), "Your account has expired. \nContact System Administrator for more information.");
		messages.put(String.valueOf(506), "No permission to be a host for this account");
		messages.put(String.valueOf(507), "Out of license");
		messages.put(String.valueOf(508), "Your license has expired. \nContact System Administrator for more information.");
		messages.put(String.valueOf(509), "Conference can not be created.");
		messages.put(String.valueOf(510), "No input");
		messages.put(String.valueOf(511), "The copilot token has been taken.");
		messages.put(String.valueOf(512), "The password is wrong. Please try again.");
		messages.put(String.valueOf(520), "The passcode is wrong. Please try again.");
		messages.put(String.valueOf(513), "The host has not signed in yet. Please try again");
		messages.put(String.valueOf(514), "Ldap server error.\n Please contact System Administrator.");
		messages.put(String.valueOf(515), "Ldap attribute is missing. \nPlease contact System Administrator.");
		messages.put(String.valueOf(516), "It is an invalid ip to use the application. \nPlease contact System Administrator.");
		messages.put(String.valueOf(517), "Internal users cannot access this application from outside the firewall. Please connect via the intranet or contact the Application Manager.");
		messages.put(String.valueOf(518), "Invalid Sign-In Name and/or Password. \n\nExternal Users:\nIf you feel you have reached this page in error please contact your Application Representative. \n\nInternal Users:\nAccess to this application from outside the firewall is not available. Please connect via the intranet or contact the Application Manager.");
		messages.put(String.valueOf(519), "Policy syntax error.\n Please check with your space cruiser server administrator.");
		messages.put(String.valueOf(521), "Ldap server error (cr).\n Please contact System Administrator.");
		messages.put(String.valueOf(522), "Ldap server error (dn).\n Please contact System Administrator.");
		messages.put(String.valueOf(530), "Invalid device or web camera");		
		// Code 543 holds a %1$s placeholder that getMessage returns unfilled; a caller must pass
		// it through String.format to insert the value.
		messages.put(String.valueOf(543), "The Linksys Smart Wi-Fi Account for %1$s has been disabled.");
		messages.put(String.valueOf(534), "Your login has not been validated. Please check your email for the validation message.");
		messages.put(String.valueOf(536), "Your account was locked after repeated login attempts failed. Click or press \"Forgot Password?\" to reset your password.");
		messages.put(String.valueOf(551), "There was an unexpected error communicating with the Linksys Smart Wi-Fi services. Try again later when you have an internet connection.");

		// The 7xx codes cover missing responses and broken or failed connections.
		messages.put(String.valueOf(703), "Null response package");
		messages.put(String.valueOf(704), "Connection is closed when writing. \nPlease try again");
		messages.put(String.valueOf(705), "Connection has failed. Please connect your camera to the wireless network you set it up on (usually your home Wi-Fi)");
        
        messages.put(String.valueOf(109), "system internal error");
        
        // The 8xx codes cover scheduling and file errors.
        messages.put(String.valueOf(803), "License information missing");
        messages.put(String.valueOf(804), "Add schedule fail");
        messages.put(String.valueOf(805), "Modify schedule fail");
        messages.put(String.valueOf(806), "Delete schedule fail");
        messages.put(String.valueOf(807), "Start time out of date");
        messages.put(String.valueOf(808), "Wrong date or time format");
        messages.put(String.valueOf(809), "The file does not exist.");
        messages.put(String.valueOf(810), "Invalid end by date");
        
        // The 9xx texts end in a space, and 905 ends with "at: ", so a caller can append a value
        // directly.
        messages.put(String.valueOf(901), "unsupport OS ");
        messages.put(String.valueOf(902), "missing version value ");
        messages.put(String.valueOf(903), "missing option ");
        messages.put(String.valueOf(905), "There are not enough seats for conference at: ");
        messages.put(String.valueOf(523), "There are too many result, please provide more search conditions");
        messages.put(String.valueOf(524), "The user does not exist");
        messages.put(String.valueOf(525), "The login name has already been used. Please choose a different one.");
        // The 401 to 406 texts describe call outcomes and service availability.
        messages.put(String.valueOf(401), "The number is wrong");
        messages.put(String.valueOf(402), "The line is busy" );
        messages.put(String.valueOf(403), "No one is answer the call" );
        messages.put(String.valueOf(404), "The call is hangged up");
        messages.put(String.valueOf(405), "The person you called is not on line yet" );

        // This text holds a literal percent sign followed by a space, which String.format cannot
        // parse, so it must be shown as is.
        messages.put(String.valueOf(410), "Your disk usage is over 80% " );
        messages.put(String.valueOf(411), "There is no more space to join the meeting. Please try again later." );

        messages.put(String.valueOf(406), "This service is not available");



		// Set only after every put, so later getMessage calls skip the reload.
		loaded = false;
	}
}
