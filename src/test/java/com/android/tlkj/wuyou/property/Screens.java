/*
 * Shared helpers for the property tests. They open a screen the way the app starts it, grant the
 * permissions that the photo and audio screens ask for, tap an entry in the latest list dialog,
 * and gather the backend's attachment rows for one record and field.
 */
package com.android.tlkj.wuyou.property;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import backend.State;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the property tests share: opening a screen as the app does, dialogs, uploads. */
final class Screens {

    private Screens() {
    }

    /**
     * Copies the given extras into an explicit intent for the screen class. setup then runs the
     * activity through create, start and resume.
     */
    static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void allowCameraMicrophoneAndStorage() {
        // Grants camera, microphone and both storage permissions together.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps an item of the list dialog on screen. */
    static void choose(int which) {
        // The latest dialog may be a support or a framework AlertDialog, so both are handled. Any
        // other dialog type fails the cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        // The same value is passed as both position and id.
        items.performItemClick(null, which, which);
    }

    /** The uploads the backend keeps for a row, of one kind. */
    static List<JsonObject> uploads(String targetid, String field) {
        List<JsonObject> out = new ArrayList<>();
        // Attachments are filtered first by the record's targetid and then by field name. If none
        // match, the result is an empty list.
        for (JsonObject a : State.where("attachments", "targetid", targetid)) {
            if (State.str(a, "field").equals(field)) {
                out.add(a);
            }
        }
        return out;
    }
}
