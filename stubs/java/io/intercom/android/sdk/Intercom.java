package io.intercom.android.sdk;

import android.app.Application;

/**
 * Stand-in for Intercom's SDK, an outside messaging service that can't be reached here.
 */
public class Intercom {

  /**
   * Empty here, unlike Intercom's SDK, which sets itself up.
   */
  public static void initialize(Application application, String apiKey, String appId) {
  }
}
