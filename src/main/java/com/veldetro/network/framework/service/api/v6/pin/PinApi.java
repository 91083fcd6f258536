/*
 * Declares asynchronous PIN operations scoped by account and user id; creating, changing,
 * verifying and resetting deliver a PinInfoV6Dto to the callback, while details arrive as a
 * PinListV6Dto.
 */
package com.veldetro.network.framework.service.api.v6.pin;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.pin.CreatePinV6Dto;
import com.veldetro.network.framework.model.v6.pin.PinInfoV6Dto;
import com.veldetro.network.framework.model.v6.pin.PinListV6Dto;
import com.veldetro.network.framework.model.v6.pin.UpdatePinV6Dto;

public interface PinApi {
    /**
     * Unlike the next three calls, setPin takes no int index, only the creation DTO.
     */
    void setPin(String accountId,
                String userId,
                CreatePinV6Dto createPinV6Dto,
                RequestCallback<PinInfoV6Dto> callback);

    void changePin(String accountId,
                   String userId,
                   int index,
                   UpdatePinV6Dto pinV6Dto,
                   RequestCallback<PinInfoV6Dto> callback);

    /**
     * verifyPin and resetPin carry no payload; the account id, user id and index are their only
     * inputs.
     */
    void verifyPin(String accountId,
                   String userId,
                   int index,
                   RequestCallback<PinInfoV6Dto> callback);

    void resetPin(String accountId,
                  String userId,
                  int index,
                  RequestCallback<PinInfoV6Dto> callback);

    void getPinDetails(String accountId,
                       String userId,
                       RequestCallback<PinListV6Dto> callback);

}
