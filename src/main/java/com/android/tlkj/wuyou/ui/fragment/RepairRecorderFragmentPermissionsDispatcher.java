/*
 * Checks and requests the three recording permissions for RepairRecorderFragment and sends each
 * outcome to that fragment's annotated methods. startRecordingWithPermissionCheck either records
 * at once, shows the rationale or asks the system. The fragment must forward
 * onRequestPermissionsResult here, where request code 1 is matched.
 */
package com.android.tlkj.wuyou.ui.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RepairRecorderFragmentPermissionsDispatcher {

    private static final int REQUEST_STARTRECORDING = 1;

    private static final String[] PERMISSION_STARTRECORDING = new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private RepairRecorderFragmentPermissionsDispatcher() {
    }

    /**
     * With all permissions held, recording starts now; if a rationale should be shown, showWhy
     * gets a request object that re-asks on proceed; otherwise the system dialog is requested
     * directly.
     */
    static void startRecordingWithPermissionCheck(RepairRecorderFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTRECORDING)) {
            target.startRecording();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTRECORDING)) {
            target.showWhy(new RepairRecorderFragmentStartRecordingPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_STARTRECORDING, REQUEST_STARTRECORDING);
        }
    }

    static void onRequestPermissionsResult(RepairRecorderFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTRECORDING:
                // Recording starts only when verifyPermissions accepts the results; otherwise,
                // with no rationale to show, the refusal is treated as permanent and notAsk runs,
                // else denied.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startRecording();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTRECORDING)) {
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

    /**
     * Holds the fragment only weakly, so a rationale dialog left open does not keep it alive;
     * proceed and cancel return without action if it has been collected.
     */
    private static final class RepairRecorderFragmentStartRecordingPermissionRequest implements PermissionRequest {
        private final WeakReference<RepairRecorderFragment> weakTarget;

        private RepairRecorderFragmentStartRecordingPermissionRequest(RepairRecorderFragment target) {
            this.weakTarget = new WeakReference<RepairRecorderFragment>(target);
        }

        @Override
        public void proceed() {
            RepairRecorderFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(RepairRecorderFragmentPermissionsDispatcher.PERMISSION_STARTRECORDING, REQUEST_STARTRECORDING);
        }

        @Override
        public void cancel() {
            RepairRecorderFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.denied();
        }
    }
}
