/*
 * A tri-state flag that holds TRUE (1), FALSE (-1) or NOT_SET (0), settable from an int, a
 * boolean, another instance, or a string.
 */
package com.renriza.util;

public class RenrizaBoolean {
    private static final String TRUE_STR = "Y";

    public static final int TRUE = 1;
    public static final int FALSE = -1;
    public static final int NOT_SET = 0;

    private int value = NOT_SET;

    public RenrizaBoolean() {
    }

    /**
     * Stores v as given, unlike setValue(int), so a value other than -1, 0 or 1 is kept and then
     * matches none of the is* checks.
     */
    public RenrizaBoolean(int v){
        value = v;
    }

    public int getValue(){
        return value;
    }

    public boolean isFalse() {
        return (value == FALSE);
    }

    public boolean isNotSet() {
        return (value == NOT_SET);
    }

    public boolean isTrue() {
        return (value == TRUE);
    }

    public void setValue(int v){
        // Normalizes by sign: 5 becomes TRUE, -3 becomes FALSE, 0 stays NOT_SET.
        value = (v>0) ? TRUE : (v<0) ? FALSE : NOT_SET;
    }

    public void setValue(RenrizaBoolean RenrizaBoolean){
        value = RenrizaBoolean.getValue();
    }

    public void setValue(String str) {
        if (str == null || str.equals(""))
            value = NOT_SET;
        else
            value = TRUE_STR.equals(str) ? TRUE : FALSE;
    }

    public void setValue(boolean v){
        value = v ? TRUE : FALSE;
    }
}
