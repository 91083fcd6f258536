/*
 * Hub provisioning progress codes, each paired with a readable message. Codes run from 0x00 to
 * 0x0A, so the narrowing cast in the constructor keeps every value unchanged. getValue gives the
 * raw byte and getMessage the text. This enum has no lookup from a received byte back to a
 * constant, so any decoding must compare against getValue.
 */
package com.veldetro.bluetooth.peripherals.hub;

/**
 * Provisioning state constant definitions
 */
public enum ProvisionState {

    UNKNOWN               (0x00,    "unknown"),
    CREDS_NOT_SAVED       (0x01,    "credentials not saved"),
    PROV_IN_PROGRESS      (0x02,    "provision in progress"),
    TESTING_CONNECTION    (0x03,    "testing connection"),
    TESTING_CONNECTION_AGAIN(0x04,  "testing connection again"),
    PROVISION_FAILURE     (0x05,    "provision failure"),
    ROUTER_LINK_LOST      (0x06,    "router link lost"),
    CONNECTED_TO_ROUTER   (0x07,    "connected to router"),
    CONNECTED_TO_CLOUD    (0x08,    "connected to cloud"),
    REPROVISION           (0x09,    "re-provisioning"),
    TRYING_TO_CONNECT     (0x0A,    "trying to connect to router"),
    ;

    private final byte value;
    private final String message;

    ProvisionState(int value, String message){
      this.value = (byte)value;
      this.message = message;
    }

    public final String getMessage(){
      return this.message;
    }

    public final byte getValue(){
      return this.value;
    }

}
