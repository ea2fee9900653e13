/*
 * Turns a successful result into a UserDataResponse. a(SuccessResult) casts the "userId" and
 * "marketplace" entries of the result's data map to String. If d.a reports true for either one, it
 * passes a FAILED response with the request id to request.d() and returns false. Otherwise it
 * builds UserData from both values, passes userId under "userId" and then a SUCCESSFUL response
 * carrying that UserData to the same object, and returns true.
 */
package com.amazon.device.iap.internal.b.e;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.internal.util.e;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.amazon.venezia.command.SuccessResult;

import java.util.Map;

public final class c_2 extends b_2
{
  public static final String b = c_2.class.getSimpleName();

  public c_2(e_2 request)
  {
    super(request, "2.0");
  }

  @Override
  public boolean a(SuccessResult result)
  {
    e.a(b, "onResult: result = " + result);
    Map resultData = result.getData();
    e.a(b, "data: " + resultData);
    String userId = (String)resultData.get("userId");
    String marketplace = (String)resultData.get("marketplace");
    e_2 request = b();
    if ((com.amazon.device.iap.internal.util.d.a(userId)) || (com.amazon.device.iap.internal.util.d.a(marketplace)))
    {
      request.d().a(new UserDataResponseBuilder()
        .setRequestId(request.c())
        .setRequestStatus(UserDataResponse.RequestStatus.FAILED)
        .build());
      return false;
    }
    UserData userData = new UserDataBuilder()
      .setUserId(userId)
      .setMarketplace(marketplace)
      .build();
    UserDataResponse response = new UserDataResponseBuilder()
      .setRequestId(request.c())
      .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL)
      .setUserData(userData)
      .build();
    request.d().a("userId", userData.getUserId());
    request.d().a(response);
    return true;
  }
}
