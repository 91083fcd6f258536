package com.veldetro.bluetooth.peripherals.lock.lockitron.encryption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One command carried through a lock's encrypted pipe. The lock service and the lock hold the
 * keys; this object carries the nonces and payloads between them, step by step.
 */
public class EncryptedCommand implements Parcelable {

    private final String serialNumber;
    /**
     * Broadcast id of the lock, the key under which the framework keeps the peripheral.
     */
    private final String id;
    /**
     * Null until the command is started.
     */
    private String commandId;
    private String writeNonce;
    private String readNonce;
    private String requestPayload;
    private String requestId;
    private String responsePayload;
    private String commandCode;
    private int pendingCount;
    /**
     * Holds the failure reason when the command fails.
     */
    private int retries;

    public EncryptedCommand(String serialNumber, String id, String commandId) {
        this.serialNumber = serialNumber;
        this.id = id;
        this.commandId = commandId;
    }

    protected EncryptedCommand(Parcel in) {
        serialNumber = in.readString();
        id = in.readString();
        commandId = in.readString();
        writeNonce = in.readString();
        readNonce = in.readString();
        requestPayload = in.readString();
        requestId = in.readString();
        responsePayload = in.readString();
        commandCode = in.readString();
        pendingCount = in.readInt();
        retries = in.readInt();
    }

    public static final Creator<EncryptedCommand> CREATOR = new Creator<EncryptedCommand>() {
        @Override
        public EncryptedCommand createFromParcel(Parcel in) {
            return new EncryptedCommand(in);
        }

        @Override
        public EncryptedCommand[] newArray(int size) {
            return new EncryptedCommand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeString(id);
        dest.writeString(commandId);
        dest.writeString(writeNonce);
        dest.writeString(readNonce);
        dest.writeString(requestPayload);
        dest.writeString(requestId);
        dest.writeString(responsePayload);
        dest.writeString(commandCode);
        dest.writeInt(pendingCount);
        dest.writeInt(retries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSerialNumber() { return serialNumber; }

    public String getId() { return id; }

    public String getCommandId() { return commandId; }

    public void setCommandId(String commandId) { this.commandId = commandId; }

    public String getWriteNonce() { return writeNonce; }

    public void setWriteNonce(String writeNonce) { this.writeNonce = writeNonce; }

    public String getReadNonce() { return readNonce; }

    public void setReadNonce(String readNonce) { this.readNonce = readNonce; }

    public String getRequestPayload() { return requestPayload; }

    public void setRequestPayload(String requestPayload) { this.requestPayload = requestPayload; }

    public String getRequestId() { return requestId; }

    public void setRequestId(String requestId) { this.requestId = requestId; }

    public String getResponsePayload() { return responsePayload; }

    public void setResponsePayload(String responsePayload) { this.responsePayload = responsePayload; }

    public String getCommandCode() { return commandCode; }

    public void setCommandCode(String commandCode) { this.commandCode = commandCode; }

    public int getPendingCount() { return pendingCount; }

    public void setPendingCount(int pendingCount) { this.pendingCount = pendingCount; }

    public int getRetries() { return retries; }

    public void setRetries(int retries) { this.retries = retries; }

    @Override
    public String toString() {
        return "EncryptedCommand{id=" + id + ", serialNumber=" + serialNumber + ", commandId=" + commandId
                + ", requestId=" + requestId + ", commandCode=" + commandCode + ", pendingCount=" + pendingCount
                + ", retries=" + retries + "}";
    }
}
