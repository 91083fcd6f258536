/*
 * Holds a user's account fields and fills or refreshes them from three sources: validated
 * credentials, a string Properties map keyed by the KEY_ constants, and another RenrizaUser whose
 * fields carry the JSON names Gson uses. The Properties constructor and updateWithProperties both
 * turn empty strings into null. When a key is absent, updateWithProperties leaves the field alone,
 * while the constructor sets it to null. updateWithUserFromGson merges a second instance only when
 * its id and alias do not conflict with the ones already held. The three email flags are Boolean
 * objects, so they read null until some source sets them.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Properties;

/**
 * Represents a Renriza user
 */
public class RenrizaUser {
	// keys to properties
	static final String KEY_ID					= "id";
	/**
	 * Each key equals the JSON name on the matching field, so KEY_DISPLAYNAME reads "fullName",
	 * not "displayName"; keep the key and the serialized name in step when renaming either.
	 */
	static final String KEY_USERNAME			= "username";
	static final String KEY_EMAIL				= "email";
	static final String KEY_DISPLAYNAME			= "fullName";
	static final String KEY_ALIAS				= "alias";
	static final String KEY_PASSWORD			= "password";
	static final String KEY_EMAIL_VERIFY_SENT	= "emailVerificationSent";
	static final String KEY_EMAIL_VERIFY_REQUIRED	= "emailVerificationRequired";
	static final String KEY_EMAIL_VERIFIED		= "emailVerified";
	static final String KEY_CATEGORY			= "category";

	// ======================================================================
	// Private Members
	// ======================================================================
	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("alias")
	private String alias;

	@Expose
	@SerializedName("username")
	private String username;

	@Expose
	@SerializedName("fullName")
	private String displayName;

	@Expose
	@SerializedName("email")
	private String email;

	@Expose
	@SerializedName("emailVerified")
	private Boolean emailVerified;

	@Expose
	@SerializedName("emailVerificationSent")
	private Boolean emailVerificationSent;

	@Expose
	@SerializedName("emailVerificationRequired")
	private Boolean emailVerificationRequired;


	private String password;

	private String category;

	// ======================================================================
	// Constructors
	// ======================================================================

	/**
	 * Fields are only set when username, password and email are all valid.
	 */
	public RenrizaUser(final String username, final String password, final String email) {
		// If any of the three checks fails, every field stays null, username, password and email
		// included, so the caller gets an empty user rather than an exception.
		if (
				(ParseUtils.getValidatedUsername(username) != null)
						&& (ParseUtils.isValidPassword(password))
						&& (ParseUtils.isEmailAddress(email))
				){
			this.username = username;
			this.password = password;
			this.email = email;

			// With valid input only the three credentials are kept; the email flags are not set
			// and stay null.
			this.id = null;
			this.alias = null;
			this.displayName = null;
			this.category = null;
		}
	}

	public RenrizaUser(final Properties properties) {
		// Null or empty input returns early, so every field, the three Boolean flags included,
		// stays null.
		if (properties == null || properties.isEmpty()) {
			return;
		}

		final String userId = properties.getProperty(KEY_ID);
		// A missing key and an empty value both end as null: an id of "" gives the same result as
		// no id key at all.
		this.id = (userId != null && !userId.isEmpty()) ? userId : null;

		final String deviceAlias = properties.getProperty(KEY_ALIAS);
		this.alias = (deviceAlias != null && !deviceAlias.isEmpty()) ? deviceAlias : null;

		final String userName = properties.getProperty(KEY_USERNAME);
		this.username = (userName != null && !userName.isEmpty()) ? userName : null;

		final String devicePwd = properties.getProperty(KEY_PASSWORD);
		this.password = (devicePwd != null && !devicePwd.isEmpty()) ? devicePwd : null;

		final String fullName = properties.getProperty(KEY_DISPLAYNAME);
		this.displayName = (fullName != null && !fullName.isEmpty()) ? fullName : null;

		final String emailAddr = properties.getProperty(KEY_EMAIL);
		this.email = (emailAddr != null && !emailAddr.isEmpty()) ? emailAddr : null;

		final String cat = properties.getProperty(KEY_CATEGORY);
		this.category = (cat != null && !cat.isEmpty()) ? cat : null;

		// Boolean.parseBoolean is true only for "true" in any letter case; a missing key or any
		// other text gives false, so after these lines the flags are never null.
		final boolean isEmailVerified = Boolean.parseBoolean(properties.getProperty(KEY_EMAIL_VERIFIED));
		final boolean isEmailVerifiedRequired = Boolean.parseBoolean(properties.getProperty(KEY_EMAIL_VERIFY_REQUIRED));
		final boolean isEmailVerifySent = Boolean.parseBoolean(properties.getProperty(KEY_EMAIL_VERIFY_SENT));
		this.emailVerified = isEmailVerified;
		this.emailVerificationRequired = isEmailVerifiedRequired;
		this.emailVerificationSent = isEmailVerifySent;
	}

	// ======================================================================
	// Public Methods
	// ======================================================================

	public String getAlias() {
		return alias;
	}

	public String getCategory() {
		return category;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Null when the user came from the credential constructor or from null or empty properties.
	 */
	public Boolean getKeyEmailVerified() {
		return emailVerified;
	}

	public Boolean getKeyEmailVerifyRequired() {
		return emailVerificationRequired;
	}

	public Boolean getKeyEmailVerifySent() {
		return emailVerificationSent;
	}

	/**
	 * Retrieve password in local cache of this object.
	 */
	String getPassword() {
		return password;
	}

	public String getUserId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	void setAlias(String alias) {
		this.alias = alias;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	void updateWithProperties(final Properties properties) {
		// Partial update: a key that is absent keeps the current value, and a key present with an
		// empty value clears the field to null. Null or empty input changes nothing.
		if (properties == null || properties.isEmpty()) {
			return;
		}

		{
			final String userId = properties.getProperty(KEY_ID);
			if( userId != null ) {
				this.id = (userId.isEmpty()) ? null : userId;
			}
		}

		{
			final String deviceAlias = properties.getProperty(KEY_ALIAS);
			if( deviceAlias != null ) {
				this.alias = (deviceAlias.isEmpty()) ? null : deviceAlias;
			}
		}

		{
			final String userName = properties.getProperty(KEY_USERNAME);
			if( userName != null ) {
				this.username = (userName.isEmpty()) ? null : userName;
			}
		}

		{
			final String devicePwd = properties.getProperty(KEY_PASSWORD);
			if( devicePwd != null ) {
				this.password = (devicePwd.isEmpty()) ? null : devicePwd;
			}
		}

		{
			final String fullName = properties.getProperty(KEY_DISPLAYNAME);
			if( fullName != null ) {
				this.displayName = (fullName.isEmpty()) ? null : fullName;
			}
		}

		{
			final String emailAddr = properties.getProperty(KEY_EMAIL);
			if( emailAddr != null ) {
				this.email = (emailAddr.isEmpty()) ? null : emailAddr;
			}
		}

		{
			final String cat = properties.getProperty(KEY_CATEGORY);
			if( cat != null ) {
				this.category = (cat.isEmpty()) ? null : cat;
			}
		}

		// Unlike the string fields, the flags are always rewritten, so a map without the flag keys
		// resets all three to false.
		final boolean isEmailVerified = Boolean.parseBoolean(properties.getProperty(KEY_EMAIL_VERIFIED));
		final boolean isEmailVerificationRequired = Boolean.parseBoolean(properties.getProperty(KEY_EMAIL_VERIFY_REQUIRED));
		final boolean isEmailVerficationSent = Boolean.parseBoolean(properties.getProperty(KEY_EMAIL_VERIFY_SENT));
		this.emailVerified = isEmailVerified;
		this.emailVerificationRequired = isEmailVerificationRequired;
		this.emailVerificationSent = isEmailVerficationSent;
	}

	void updateWithUserFromGson(final RenrizaUser user) {
		if (user == null) {
			return;
		}

		String idValue = user.id;
		if( this.id != null && !this.id.isEmpty() && idValue != null && !this.id.equals(idValue) ) {
			return;
		}

		// The same conflict rule applies to alias, checked after id; both checks must pass before
		// any field changes.
		String aliasValue = user.alias;
		if( this.alias != null && !this.alias.isEmpty() && aliasValue != null && !this.alias.equals(aliasValue) ) {
			return;
		}

		// From here id, alias, username, email and the three flags are copied as they are, nulls
		// included. Password, display name and category change only when the incoming value is
		// non-empty.
		this.id = user.id;
		this.alias = user.alias;
		this.username = user.username;

		String pwdValue = user.password;
		if (pwdValue != null && !pwdValue.isEmpty()) {
			this.password = pwdValue;
		}

		final String fullName = user.displayName;
		if (fullName != null && !fullName.isEmpty()) {
			// A display name of "none", in any letter case, clears the field instead of storing
			// that text.
			this.displayName = fullName.equalsIgnoreCase("none") ? null : fullName;
		}

		this.email = user.email;

		final String cat = user.category;
		if (cat != null && !cat.isEmpty()) {
			this.category = cat;
		}

		this.emailVerified = user.emailVerified;
		this.emailVerificationRequired = user.emailVerificationRequired;
		this.emailVerificationSent = user.emailVerificationSent;
	}
}
