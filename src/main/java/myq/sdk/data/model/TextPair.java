/*
 * Mutable pair of strings for two-part text.
 */
package myq.sdk.data.model;

public class TextPair {

    /**
     * Both values stay null until clear or a setter is called; clear makes them empty strings.
     */
    private String first;
    private String second;

    // Clear both values
    public void clear() {
        first = "";
        second = "";
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }
}
