/*
 * Holds the recommendation endpoint in a mutable static field; useSecureUrl swaps in the HTTPS
 * endpoint for every later reader.
 */
package com.dordador.recommend;

public final class RecommendConfig
{
  public static String recommendUrl = "http://dev.hs.vendor.example/apps/recommended?identifier=com.dordador.imagetalk&platform=android";

  public static void useSecureUrl()
  {
    recommendUrl = "https://api.vendor.example/imagetalk/apps/recommended?identifier=com.dordador.textimage&platform=android";
  }
}
