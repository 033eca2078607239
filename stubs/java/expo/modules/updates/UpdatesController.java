package expo.modules.updates;

import android.content.Context;

/**
 * Stand-in for the Expo updates controller. With no update server there is no downloaded update:
 * the launch asset file is null and the bundle is the embedded one.
 */
public class UpdatesController {

  private static UpdatesController sInstance;

  /**
   * The context is ignored in this stub; the real controller uses it to set up updates.
   */
  public static void initialize(Context context) {
    if (sInstance == null) {
      sInstance = new UpdatesController();
    }
  }

  public static UpdatesController getInstance() {
    return sInstance;
  }

  public String getLaunchAssetFile() {
    return null;
  }

  public String getBundleAssetName() {
    return "index.android.bundle";
  }
}
