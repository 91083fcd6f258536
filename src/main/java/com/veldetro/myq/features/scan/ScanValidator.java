/*
 * Holds a fixed set of two-character serial prefixes, rejects scanned serials that lack one, and
 * formats ten-character serials into 4-3-3 groups. getInstance hands out one shared instance, and
 * the class keeps no per-instance state.
 */
package com.veldetro.myq.features.scan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanValidator {

    /**
     * allCodes joins the seven groups into 66 prefixes. Matching ignores case, so lowercase
     * letters also pass.
     */
    private static final String[] codes00to02 = new String[]{"00", "01", "02", "80", "81", "A0", "A1"};
    private static final String[] codes03to2c = new String[]{"03", "04", "05", "20", "21", "22", "23", "24", "2C", "82", "83", "A2", "A3"};
    private static final String[] codes0aTo0f = new String[]{"0A", "0B", "0C", "0D", "0E", "0F", "10", "11", "27", "28", "2A", "2B", "86", "A6", "C0"};
    private static final String[] codes25to29 = new String[]{"25", "26", "29", "84", "85", "A4", "A5"};
    private static final String[] codes06to09 = new String[]{"06", "07", "08", "09"};
    private static final String[] codes87toAf = new String[]{"87", "88", "89", "8A", "8B", "8C", "8D", "8E", "8F", "A7", "A8", "A9", "AA", "AB", "AC", "AD", "AE", "AF"};
    private static final String[] codes30Ff = new String[]{"30", "FF"};

    private static ScanValidator instance;

    /**
     * Rebuilds the combined array on every call, keeping the order in which the groups are
     * declared.
     */
    private String[] allCodes() {
        List<String> codes = new ArrayList<>(Arrays.asList(codes00to02));
        codes.addAll(Arrays.asList(codes03to2c));
        codes.addAll(Arrays.asList(codes0aTo0f));
        codes.addAll(Arrays.asList(codes25to29));
        codes.addAll(Arrays.asList(codes06to09));
        codes.addAll(Arrays.asList(codes87toAf));
        codes.addAll(Arrays.asList(codes30Ff));
        return Arrays.copyOf(codes.toArray(), codes.size(), String[].class);
    }


    public synchronized static ScanValidator getInstance(){
        if (instance == null){
            instance = new ScanValidator();
        }
        return instance;
    }

    private boolean hasKnownPrefix(String serial){
        // A serial shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException instead of returning false.
        String prefix = serial.substring(0,2);

        for(String code : allCodes()) {
            if (code.equalsIgnoreCase(prefix)){
                return true;
            }
        }

        return false;
    }

    public boolean isRejected(String serial){
        // The colon test runs first, so a serial containing ':' is rejected before its prefix is
        // read, even if it is too short to have one.
        if (serial.contains(":")){
            return true;
        } else if (!hasKnownPrefix(serial)){
            return true;
        }
        return false;
    }

    /**
     * Null, spaced or non-ten-character input yields "0000 000 000"; for example, "1234567890"
     * becomes "1234 567 890".
     */
    public String formatSerial(String serial) {
        if (serial == null) {
            return "0000 000 000";
        } else if (serial.contains(" ")) {
            return "0000 000 000";
        } else if (serial.length() != 10) {
            return "0000 000 000";
        }
        return serial.substring(0,4) + " " + serial.substring(4,7) + " " + serial.substring(7,10);
    }
}
