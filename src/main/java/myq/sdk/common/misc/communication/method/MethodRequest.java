/*
 * Declares the asynchronous contract for listing, adding, updating and deleting automation rule
 * schedules. Each call reports success, a tag, an error code and the affected rules through one
 * listener.
 */
package myq.sdk.common.misc.communication.method;

import java.util.List;

import myq.sdk.data.model.AutomationRule;

public abstract class MethodRequest {

	public interface MethodListener {
		void onResult(boolean success, String tag, String errorCode, List<? extends AutomationRule> rules);
	}

	public abstract void getSchedules(String accountId, MethodListener callback);

	public abstract void addSchedule(AutomationRule rule, MethodListener callback);

	public abstract void updateSchedule(AutomationRule rule, MethodListener callback);

	public abstract void deleteSchedule(String ruleId, MethodListener callback);

}
