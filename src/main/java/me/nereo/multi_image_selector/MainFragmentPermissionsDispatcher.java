/*
 * Gates MainFragment's goSelect behind the camera and external storage read and write permissions.
 * goSelectWithPermissionCheck starts the flow. The fragment must forward its permission-result
 * callback to onRequestPermissionsResult, the only path from a grant or refusal to goSelect,
 * denied or notAsk. When a rationale is due, showWhy receives a request whose proceed asks again
 * and whose cancel reports denial.
 */
package me.nereo.multi_image_selector;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainFragmentPermissionsDispatcher {

    private static final int REQUEST_GOSELECT = 0;

    private static final String[] PERMISSION_GOSELECT = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private MainFragmentPermissionsDispatcher() {
    }

    static void goSelectWithPermissionCheck(MainFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GOSELECT)) {
            target.goSelect();
        } else {
            // Reached only when at least one permission is missing; the system prompt is deferred
            // until the user answers showWhy.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOSELECT)) {
                target.showWhy(new MainFragmentGoSelectPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_GOSELECT, REQUEST_GOSELECT);
            }
        }
    }

    static void onRequestPermissionsResult(MainFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GOSELECT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.goSelect();
                } else {
                    // After a refusal, no rationale being due means further prompts are blocked,
                    // so notAsk is reported instead of denied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOSELECT)) {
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

    private static final class MainFragmentGoSelectPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending request does not keep the fragment alive; once it is collected,
         * proceed and cancel do nothing.
         */
        private final WeakReference<MainFragment> weakTarget;

        private MainFragmentGoSelectPermissionRequest(MainFragment target) {
            this.weakTarget = new WeakReference<MainFragment>(target);
        }

        public void proceed() {
            MainFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_GOSELECT, REQUEST_GOSELECT);
        }

        public void cancel() {
            MainFragment target = weakTarget.get();
            if (target == null) return;
            target.denied();
        }
    }
}
