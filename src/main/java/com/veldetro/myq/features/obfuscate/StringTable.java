/*
 * Keeps two encoded int arrays and turns each into a public String constant by passing it to
 * StringDecoder.INSTANCE.decode when the class is first loaded. Static fields initialize in
 * textual order, so both arrays exist before the decode calls that read them run.
 */
package com.veldetro.myq.features.obfuscate;

/**
 * Holds encoded strings and provides their decoded values.
 */
public final class StringTable {

    /**
     * Shared instance; the private constructor does nothing, and the decoded values are reached
     * through the static fields.
     */
    public static final StringTable INSTANCE = new StringTable();

    /**
     * Each array holds values from 0 to 255 and is read only by the decode call for its matching
     * constant below.
     */
    private static final int[] encodedFirst = new int[] {209, 178, 48, 141, 70, 126, 10, 150, 49, 173, 116, 115, 98, 195, 128, 213, 21, 137, 150, 148, 83, 135, 192, 72, 229, 1, 199, 131, 197, 203, 106, 129, 52, 152, 54, 197, 208, 135, 70, 252, 57, 249, 89, 222, 248, 72, 126, 181, 192, 109, 25, 86, 64, 109, 198, 169, 165, 120, 24, 81, 155, 161, 120, 167, 148, 240, 4, 181, 5, 63, 56, 165, 116, 158, 48, 53, 86, 135, 195, 236, 87, 204, 160, 173, 107, 191, 247, 121, 161, 53, 129, 193, 241, 248, 90, 181, 1, 174, 3, 132, 231, 190, 119, 189, 123, 205, 26, 237, 204, 112, 77, 140, 248, 85, 32, 23, 112, 93, 131, 157, 227, 73, 44, 16, 223, 226, 57, 144 };
    private static final int[] encodedSecond = new int[] {144, 137, 101, 114, 27, 32, 43, 255, 5, 46, 74, 69, 50, 147, 162, 133, 186, 106, 162, 159, 30, 154, 162, 120, 166, 54, 148, 134, 86, 32, 47, 117, 185, 101, 173, 70, 31, 143, 78, 48, 17, 19, 114, 73, 179, 23, 50, 0, 33, 182, 231, 194, 228, 41, 252, 84, 116, 95, 70, 194, 184, 53, 69, 241, 209, 176, 32, 74, 46, 17, 18, 199, 53, 30, 125, 3, 6, 163, 151, 195, 130, 82, 228, 172, 38, 174, 146, 64, 227, 115, 161, 177, 100, 22, 29, 69, 136, 33, 153, 127, 46, 186, 13, 113, 36, 85, 71, 12, 135, 32, 1, 66, 96, 134, 211, 245, 221, 107, 196, 102, 66, 30, 115, 251, 254, 116, 6, 181 };

    /**
     * Decoded once during class initialization; a failure in decode would fail the loading of the
     * whole class.
     */
    public static final String firstValue = StringDecoder.INSTANCE.decode(encodedFirst);
    public static final String secondValue = StringDecoder.INSTANCE.decode(encodedSecond);

    private StringTable() {
    }

}
