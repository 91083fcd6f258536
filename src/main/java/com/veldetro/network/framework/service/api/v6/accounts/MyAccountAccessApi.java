/*
 * Single-method callback contract that fetches account access, taking no argument beyond the
 * callback, and delivers a MyAccountAccessV6Dto.
 */
package com.veldetro.network.framework.service.api.v6.accounts;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.myaccountaccess.MyAccountAccessV6Dto;

public interface MyAccountAccessApi {
    void getMyAccountAccess(RequestCallback<MyAccountAccessV6Dto> requestCallback);
}
