package myq.sdk.common.misc.communication.method;

import java.util.List;

import myq.sdk.data.model.AutomationRule;

public abstract class MethodRequest {

	public interface MethodListener {
		void onResult(boolean success, String tag, String errorCode, List<? extends AutomationRule> rules);
	}

	public abstract void fetchRules(String deviceId, MethodListener callback);

	public abstract void saveRule(AutomationRule rule, MethodListener callback);

	public abstract void updateRule(AutomationRule rule, MethodListener callback);

	public abstract void deleteRule(String ruleId, MethodListener callback);

}
