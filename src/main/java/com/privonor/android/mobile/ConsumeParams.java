/*
 * Holds the purchase token that identifies a purchase to consume. Callers either construct it
 * directly or fill a Builder, whose build() is the only place a null token is rejected.
 */
package com.privonor.android.mobile;

public final class ConsumeParams {
  public final String purchaseToken;

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public ConsumeParams(String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }

  public static final class Builder {
    public String purchaseToken;

    public Builder setPurchaseToken(String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }

    public ConsumeParams build() {
      if (purchaseToken == null) throw new IllegalArgumentException("Purchase token is required to build ConsumeParams");
      return new ConsumeParams(purchaseToken);
    }
  }
}
