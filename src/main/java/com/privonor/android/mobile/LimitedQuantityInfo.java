/*
 * Holds two counts read from a JSON object; the constructor throws JSONException if
 * maximumQuantity or remainingQuantity is missing or not convertible to an int.
 */
package com.privonor.android.mobile;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"UnusedDeclaration", "unused"})
public final class LimitedQuantityInfo
{
 public final int maximumQuantity;
 public final int remainingQuantity;

 public int getMaximumQuantity()
 {
  return maximumQuantity;
 }
 public int getRemainingQuantity()
 {
  return remainingQuantity;
 }

 public LimitedQuantityInfo(
  final JSONObject object
 ) throws JSONException
 {
  maximumQuantity = object.getInt("maximumQuantity");
  remainingQuantity = object.getInt("remainingQuantity");
 }
}
