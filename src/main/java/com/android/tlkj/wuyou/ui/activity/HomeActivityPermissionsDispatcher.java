/*
 * Guards HomeActivity.goUpdate behind the two external-storage permissions.
 * goUpdateWithPermissionCheck runs it at once when both are granted; otherwise it asks, possibly
 * after showWhy2. HomeActivity must pass its permission result to onRequestPermissionsResult,
 * which finishes the flow.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {
  /**
   * Results with any other request code are ignored here, so HomeActivity's own request codes must
   * not be 0.
   */
  private static final int REQUEST_GOUPDATE = 0;

  private static final String[] PERMISSION_GOUPDATE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private HomeActivityPermissionsDispatcher() {
  }

  static void goUpdateWithPermissionCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GOUPDATE)) {
      target.goUpdate();
    } else {
      // When the system says a rationale should be shown, showWhy2 gets a request object. Its
      // proceed asks for the permissions and its cancel reports denied2.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOUPDATE)) {
        target.showWhy2(new HomeActivityGoUpdatePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_GOUPDATE, REQUEST_GOUPDATE);
      }
    }
  }

  static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GOUPDATE:
        // verifyPermissions needs every result to be granted. After a refusal, if no rationale is
        // offered any more, the refusal is treated as "don't ask again" and goes to notAsk2;
        // otherwise it goes to denied2.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.goUpdate();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOUPDATE)) {
            target.notAsk2();
          } else {
            target.denied2();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class HomeActivityGoUpdatePermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending rationale does not keep a finished activity alive. Once the
     * activity is gone, proceed and cancel do nothing.
     */
    private final WeakReference<HomeActivity> weakTarget;

    private HomeActivityGoUpdatePermissionRequest(HomeActivity target) {
      this.weakTarget = new WeakReference<HomeActivity>(target);
    }

    @Override
    public void proceed() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_GOUPDATE, REQUEST_GOUPDATE);
    }

    @Override
    public void cancel() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      target.denied2();
    }
  }
}
