/*
 * Sorts two-character provisioning status codes into named static lists, each read through a
 * getter. Several lists share entries, so a single code can belong to more than one group, and a
 * caller that tests membership in several lists gets the group it checks first. Entries are
 * upper-case strings compared by String equality, so a lookup for "0A" matches but one for "0a"
 * does not.
 */
package myq.sdk.data.model.devices.provisioning;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ProvisioningCodes {

    private static final List<String> initialCodes = CollectionsKt.listOf("03", "04", "05");

    private static final List<String> activeCodes = CollectionsKt.listOf("23", "24", "25", "26");

    /**
     * "23" and "24" also appear in activeCodes, so either status counts as both active and
     * connected.
     */
    private static final List<String> connectedCodes = CollectionsKt.listOf("20", "21", "22", "23", "24", "A2", "A3", "82", "83");

    /**
     * This list contains every entry of resetCodes and errorCodes, and also "12" from
     * failureCodes, so a code such as "16" is both a setup code and an error code.
     */
    private static final List<String> setupCodes = CollectionsKt.listOf("0A", "0B", "0C", "0D", "0E", "0F", "10", "11", "12", "13",
            "14", "15", "16", "17", "18");

    private static final List<String> pairingCodes = CollectionsKt.listOf("27", "28", "2A", "2B", "2D", "32", "86", "A6");

    private static final List<String> resetCodes = CollectionsKt.listOf("10", "0C");

    private static final List<String> errorCodes = CollectionsKt.listOf("16", "17", "18");

    private static final List<String> readyCodes = CollectionsKt.listOf("00", "01", "02", "80", "81");

    private static final List<String> waitingCodes = CollectionsKt.listOf("33", "34");

    private static final List<String> failureCodes = CollectionsKt.listOf("12", "C0");

    private static final List<String> retryCodes = CollectionsKt.listOf("39");

    /**
     * Each getter returns the same shared list object on every call, not a copy.
     */
    public static final List<String> getWaitingCodes() {
        return waitingCodes;
    }

    public static final List<String> getReadyCodes() {
        return readyCodes;
    }

    public static final List<String> getConnectedCodes() {
        return connectedCodes;
    }

    public static final List<String> getInitialCodes() {
        return initialCodes;
    }

    public static final List<String> getActiveCodes() {
        return activeCodes;
    }

    public static final List<String> getRetryCodes() {
        return retryCodes;
    }

    public static final List<String> getResetCodes() {
        return resetCodes;
    }

    public static final List<String> getFailureCodes() {
        return failureCodes;
    }

    public static final List<String> getErrorCodes() {
        return errorCodes;
    }

    public static final List<String> getSetupCodes() {
        return setupCodes;
    }

    public static final List<String> getPairingCodes() {
        return pairingCodes;
    }
}
