/*
 * Turns failed network calls, login errors and exceptions into one ApiResult that callers classify
 * by error code. Each ApiResult builds a ServerError, which parses a JSON error body into code,
 * message, description and partner name. The classifiers then test substrings of that code. The
 * shared defaultError text is copied into a ServerError when it is built, so setDefaultError has
 * to run before results are created if they are to carry it.
 */
package myq.sdk.data.model.communication;

import android.text.TextUtils;

import com.veldetro.network.framework.LoginError;
import com.veldetro.network.framework.network.GenericNetworkResponse;

import org.json.JSONObject;

public class Communication {

   private static String defaultError;

   public static void setDefaultError(String err) {
      defaultError = err;
   }

   /**
    * Parses a JSON error body with "code", "description" and an optional "owning_partner" object
    * holding "name". An empty body leaves code "0", which isEmpty reports as empty, unless the
    * HTTP status says the call failed.
    */
   static class ServerError {
      private String code = "";
      private String message = "";
      private String description = "";
      private String partnerName = "";
      private String status = "";

      ServerError(String code) {
         if (TextUtils.isEmpty(code)) {
            reset();
         }
         else {
            parseJson(code);
         }
      }

      ServerError(String code, int status) {
         this(code);
         this.status = Integer.toString(status);
         // A failed HTTP status without an error body is still an error: its code is the status
         // (so a bare 500 reports isInternalError and never isEmpty).
         if (isEmpty() && status != 0 && (status < 200 || status >= 300)) {
            this.code = this.status;
            this.message = this.status;
            this.description = defaultError;
         }
      }

      private void reset() {
         code = "0";
         description = "";
      }

      String getDescription() {
         return description;
      }

      String getPartnerName() {
         return partnerName;
      }

      String getCode() {
         return code;
      }

      /**
       * Substring tests: "401.302" counts as a redirect just as "302" does.
       */
      boolean isRedirect() {
         return code.contains("302");
      }

      boolean isLoginError() {
         return code.contains("310") || code.contains("321");
      }

      boolean isUnknownError() {
         // The pattern has no special characters, so only the exact code "-9990" matches.
         return code.matches("-9990");
      }

      boolean isServerError() {
         return this.code.contains("502");
      }

      boolean isInternalError() {
         return this.code.contains("500");
      }

      boolean isEmpty() {
         return TextUtils.isEmpty(code) || "0".contentEquals(code);
      }

      /**
       * Returns the code from its fifth character on, so "401.209" gives "209", while "502" is
       * kept whole. Any other code shorter than four characters, such as "500", makes substring
       * throw, and parseJson's catch turns it into -9990.
       */
      private String extractMessageCode(String code) {
         if ("502".equals(code)) {
            return code;
         }
         else {
            return this.code.substring(4);
         }
      }

      private void parseJson(String json) {
         String msg;
         try {
            JSONObject errorBody = new JSONObject(json);
            code = errorBody.getString("code");
            message = extractMessageCode(code);
            if (errorBody.has("owning_partner")) {
               JSONObject inner = errorBody.optJSONObject("owning_partner");
               if (inner != null) {
                  partnerName = inner.optString("name");
               }
            }
            msg = errorBody.getString("description");
            // Appends the message code only when the text lacks it: "Bad password" with code
            // "401.205" becomes "Bad password (205)".
            description = msg.contains(message) ? msg : String.format("%s (%s)", msg, message);
         }
         catch (Exception e) {
            code = "-9990";
            description = defaultError;
         }
      }

      final String getMessage() {
         return message;
      }
   }

   public static class ApiResult {
      private String tag;
      private final LoginError response;
      private final ServerError error;

      private ApiResult() {
         this.response = new LoginError();
         this.error = new ServerError("");
      }

      /**
       * The empty body resets the code to "0", so isEmptyError is true.
       */
      public static ApiResult empty() {
         return new ApiResult();
      }

      public <T> ApiResult(GenericNetworkResponse<T> result) {
         this.response = new LoginError();
         this.error = new ServerError(result.getErrorBody(), result.getStatusCode());
      }

      /**
       * The message is fed to the JSON parser as an error body. Plain text fails parsing and
       * leaves code -9990 with the default description, so isFailure is true.
       */
      public ApiResult(LoginError error) {
         this.response = error;
         String descrpt = error.getMessage().isEmpty() ? defaultError : error.getMessage();
         this.error = new ServerError(descrpt);
         this.error.description = getDescription();
      }

      /**
       * Follows the same path as the LoginError constructor; a null or empty message gives code
       * "0", an empty error.
       */
      public ApiResult(Throwable error) {
         this.response = new LoginError();
         this.error = new ServerError(error.getMessage());
      }

      private boolean hasRedirectCode() {
          return error.isRedirect();
      }

      public final String getDescription() {
         return error.getDescription();
      }

      /**
       * Holds whatever the caller sets; nothing in this class reads it.
       */
      public String getTag() {
         return this.tag;
      }

      public LoginError getResponse() {
         return this.response;
      }

      public String getPartnerName() {
         return error.getPartnerName();
      }

      /**
       * Only unknown codes and codes containing 500 or 302 count; a login error or a 502 alone
       * does not.
       */
      public boolean isFailure() {
          return isUnknownError() || isInternalError() || hasRedirectCode();
      }

      public boolean isLoginError() {
          return error.isLoginError();
      }

      public boolean isUnknownError() {
          return error.isUnknownError();
      }

      public boolean isServerError() {
          return error.isServerError();
      }

      public boolean isInternalError() {
          return error.isInternalError();
      }

      public boolean isEmptyError() {
          return error.isEmpty();
      }

      /**
       * Exact match only, so "401.2090" is not unauthorized.
       */
      public final boolean isUnauthorized() {
         return getErrorCode().equals("401.209");
      }

      public final String getErrorMessage() {
         return error.getMessage();
      }

      public final String getErrorCode() {
         return error.getCode();
      }

      public void setTag(String tag) {
         this.tag = tag;
      }
   }

   public interface ResultCallback {
      void onResult(ApiResult result);
   }
}
