/*
 * Runs the permission flow for UserProfileFragment's photo dialog. When all three permissions are
 * held the dialog opens at once; otherwise the fragment's rationale is shown, or the permissions
 * are requested under code 2. The fragment forwards the request result here, which opens the
 * dialog on a full grant or calls notAsk or denied.
 */
package com.android.tlkj.wuyou.ui.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserProfileFragmentPermissionsDispatcher {
  private static final int REQUEST_PICKPHOTODIALOG = 2;

  private static final String[] PERMISSION_PICKPHOTODIALOG = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private UserProfileFragmentPermissionsDispatcher() {
  }

  static void pickPhotoDialogWithPermissionCheck(UserProfileFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICKPHOTODIALOG)) {
      target.pickPhotoDialog();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTODIALOG)) {
        target.showWhy(new UserProfileFragmentPickPhotoDialogPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_PICKPHOTODIALOG, REQUEST_PICKPHOTODIALOG);
      }
    }
  }

  /**
   * verifyPermissions requires every grant to succeed; when no rationale would be shown after a
   * refusal, notAsk runs, otherwise denied. Other request codes are ignored.
   */
  static void onRequestPermissionsResult(UserProfileFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PICKPHOTODIALOG:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.pickPhotoDialog();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTODIALOG)) {
            target.notAsk();
          } else {
            target.denied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class UserProfileFragmentPickPhotoDialogPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep the fragment alive; proceed and
     * cancel do nothing once it has been collected.
     */
    private final WeakReference<UserProfileFragment> weakTarget;

    private UserProfileFragmentPickPhotoDialogPermissionRequest(UserProfileFragment target) {
      this.weakTarget = new WeakReference<UserProfileFragment>(target);
    }

    @Override
    public void proceed() {
      UserProfileFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_PICKPHOTODIALOG, REQUEST_PICKPHOTODIALOG);
    }

    @Override
    public void cancel() {
      UserProfileFragment target = weakTarget.get();
      if (target == null) return;
      target.denied();
    }
  }
}
