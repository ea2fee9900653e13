/*
 * Adds "receiptDelivered" from the constructor flag. In a_(), before super.a_() runs, it also adds
 * "notifyListenerSucceeded", which is true only when the stored "notifyListenerResult" equals
 * Boolean.TRUE; null or any other value gives false.
 */
package com.amazon.device.iap.internal.b.f;

import com.amazon.device.iap.internal.b.e_2;

public final class c_2 extends a_2
{
  public c_2(e_2 request, boolean receiptValidated)
  {
    super(request, "2.0");

    a("receiptDelivered", Boolean.valueOf(receiptValidated));
  }

  @Override
  public void a_()
  {
    Object objectResult = b().d().a("notifyListenerResult");
    boolean notifyListenerResult = (objectResult != null) && (Boolean.TRUE.equals(objectResult));
    a("notifyListenerSucceeded", Boolean.valueOf(notifyListenerResult));

    super.a_();
  }
}
