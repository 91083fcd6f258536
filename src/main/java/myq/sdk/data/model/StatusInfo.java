/*
 * Mutable holder for display status: title, message, status, extra text, detail, code, an active
 * flag and a linked history event. The constructor and reset each give a known starting point, but
 * they clear different sets of fields.
 */
package myq.sdk.data.model;

/**
 * Object to contain display info
 *
 */

public class StatusInfo {

    private String title;
    private String message;
    private String status;
    private String extra;
    private String detail;
    private String code;
    private boolean active;

    private HistoryEvent event;

    public StatusInfo() {
        initFields();
    }

    /**
     * The title starts as null and code is never set here, so both read as null until they are
     * set; the other strings start empty.
     */
    private void initFields() {
        active = false;
        event = null;
        message = "";
        title = null;
        status = "";
        detail = "";
        extra = "";
    }

    public String getCode() {
        return code;
    }

    public String getExtra() {
        return extra;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getStatus() {
        return status;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Sets the title to an empty string rather than null, and leaves status, detail, extra and
     * code as they were.
     */
    public void reset() {
        this.message = "";
        this.active = false;
        this.title = "";
        this.event = null;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
