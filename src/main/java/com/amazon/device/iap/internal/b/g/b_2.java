/*
 * Holds a product id and a FulfillmentResult, and the constructor registers an a_2 built from a
 * one-element set of that id and the result's toString(). a() does nothing. b() acts only for
 * FULFILLED or UNAVAILABLE: when c.a_2's c(productId) returns a receipt, it runs f.b_2 with it and
 * then calls a(productId) on that instance.
 */
package com.amazon.device.iap.internal.b.g;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

import java.util.HashSet;

public final class b_2 extends e_2
{
  public final String a;
  public final FulfillmentResult b;

  public b_2(RequestId requestId, String productId, FulfillmentResult result)
  {
    super(requestId);
    HashSet<String> skus = new HashSet<>();
    skus.add(productId);
    
    this.a = productId;
    this.b = result;
    a(new a_2(this, skus, result.toString()));
  }

  @Override
  public void a()
  {

  }
  
  @Override
  public void b()
  {
    if (FulfillmentResult.FULFILLED == b || FulfillmentResult.UNAVAILABLE == b)
    {
      String receipt = com.amazon.device.iap.internal.c.a_2.a().c(a);
      if(receipt != null)
      {
        new com.amazon.device.iap.internal.b.f.b_2(this, receipt).a_();
        com.amazon.device.iap.internal.c.a_2.a().a(a);
      }
    }
  }
}
