/*
 * Covers the notepad screens against the test backend. Tests open the note list, play a seeded
 * note's audio, view its image, and add a text note with a photo and a voice note. One test checks
 * that a recording plays again after a pause and resume. The shared helpers wait for the list to
 * load past its header row and find a row by its text. Robolectric's media player shadow is given
 * clip lengths, so playback can end on its own or stay running.
 */
package com.android.tlkj.wuyou.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.NotePadActivity;
import com.android.tlkj.wuyou.ui.activity.PublishNoteActivity;
import com.android.tlkj.wuyou.ui.activity.ShowImageActivity;
import com.google.gson.JsonObject;

import backend.State;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotePadTest {

    /**
     * Audio source of the seeded note. The media shadow is given a length for this source before
     * playback.
     */
    private static final String AUDIO = "http://upload.example:8088/Files/show.ashx?id=603";
    /**
     * The image address the seeded note's first picture is expected to pass to the image screen.
     */
    private static final String IMAGE = "http://upload.example:8088/Files/show.ashx?id=602";

    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    /**
     * Every test in this class runs as the same signed-in account.
     */
    @Before
    public void signIn() throws Exception {
        TestSupport.login("13800000001", "123456");
    }

    /**
     * The list has a header row, so a count above 1 means at least one note has loaded.
     */
    private static NotePadActivity notePad() throws Exception {
        NotePadActivity activity = Screens.open(NotePadActivity.class, new Intent().putExtra("title", "记事本"));
        TestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.listview)).getCount() > 1);
        return activity;
    }

    /** The row of the note with that text (the list has a header row first). */
    private static View note(NotePadActivity activity, String content) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Starts at 1 to skip the header. Each row is built fresh with getView, and a miss ends
        // the test with an AssertionError naming the text.
        for (int i = 1; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (content.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no note " + content);
    }

    @Test
    public void openANotePlayItsAudioAndViewItsImage() throws Exception {
        // ShadowMediaPlayer needs media info for a data source before a player can use it. Here
        // the clip lasts 500 ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(AUDIO)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        NotePadActivity activity = notePad();
        View row = note(activity, "周六上午去物业交水电费");
        assertEquals("2024-05-03", ((TextView) row.findViewById(R.id.time)).getText().toString());

        View audio = row.findViewById(R.id.audio);
        // While the clip plays, a dialog is showing and the audio button is disabled. Once the 500
        // ms clip ends, the dialog closes and the button is enabled again.
        audio.performClick();
        Dialog playing = ShadowDialog.getLatestDialog();
        assertTrue(playing.isShowing());
        assertFalse(audio.isEnabled());
        TestSupport.waitFor(() -> !playing.isShowing());
        assertTrue(audio.isEnabled());

        GridView images = (GridView) row.findViewById(R.id.gridview);
        // Tapping the first thumbnail starts the image screen with the picture address in the url
        // extra.
        images.getAdapter().getView(0, null, images).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(IMAGE, show.getStringExtra("url"));
        // The started intent is reused to open the image screen, which must end up with a drawable
        // on its image view.
        ShowImageActivity image = Screens.open(ShowImageActivity.class, show);
        assertTrue(((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void addATextNoteWithAPhoto() throws Exception {
        Screens.allowCameraMicrophoneAndStorage();
        NotePadActivity activity = notePad();
        // The row count before adding, used to expect exactly one more row afterwards.
        int before = ((ListView) activity.findViewById(R.id.listview)).getCount();
        // The toolbar's right-hand text opens a category dialog. Choosing entry 1 starts the
        // publish screen for a result.
        activity.mToolbar.findViewById(R.id.righttext).performClick();
        Screens.choose(1);
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        PublishNoteActivity publish = Screens.open(PublishNoteActivity.class, add);
        ((EditText) publish.findViewById(R.id.edittext)).setText("下周三业主大会");
        publish.findViewById(R.id.icon2).performClick();
        TestSupport.pick(publish, TestSupport.picture("meeting.png"));
        publish.mToolbar.findViewById(R.id.righttext).performClick();
        TestSupport.waitFor(publish::isFinishing);

        // The finished publish screen's result is passed back to the note list by hand, so the
        // list reloads.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.listview)).getCount() == before + 1);
        View row = note(activity, "下周三业主大会");
        assertEquals(View.VISIBLE, row.findViewById(R.id.gridview).getVisibility());
        // Choosing entry 1 in the dialog is expected to store cateid 2 on the new note.
        assertEquals("2", State.str(State.find("notes", "notecontent", "下周三业主大会"), "cateid"));
    }

    @Test
    public void addAVoiceNote() throws Exception {
        // Opens the publish screen directly, with id 3 as the note category.
        PublishNoteActivity publish = Screens.open(PublishNoteActivity.class, new Intent().putExtra("title", "添加").putExtra("id", "3"));
        publish.findViewById(R.id.icon3).performClick();
        View recorder = publish.findViewById(R.id.content_layout);
        assertEquals(View.VISIBLE, recorder.getVisibility());
        recorder.findViewById(R.id.recorder_but).performClick();
        // Lets the recorder run briefly so there is something to stop and upload.
        TestSupport.settle(300);
        recorder.findViewById(R.id.stop_but).performClick();
        publish.mToolbar.findViewById(R.id.righttext).performClick();
        TestSupport.waitFor(publish::isFinishing);

        // A voice note is stored with a fixed marker as its text, and the test looks it up by that
        // text.
        JsonObject note = State.find("notes", "notecontent", "#录音#");
        assertEquals("3", State.str(note, "cateid"));
        assertEquals(1, Screens.uploads(State.str(note, "noteid"), "audio").size());
    }

    @Test
    public void aRecordingPlaysAgainAfterLeavingAndComingBack() throws Exception {
        // Every source reports a 60-second length, so playback cannot end by itself during the
        // test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer[] last = new MediaPlayer[1];
        // Keeps the most recently created player, which is the one the final play tap uses.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> last[0] = player);
        ActivityController<PublishNoteActivity> screen = Robolectric.buildActivity(PublishNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishNoteActivity.class).putExtra("title", "添加").putExtra("id", "3")).setup();
        screen.get().findViewById(R.id.icon3).performClick();
        View recorder = screen.get().findViewById(R.id.content_layout);
        recorder.findViewById(R.id.recorder_but).performClick();
        TestSupport.settle(300);
        recorder.findViewById(R.id.stop_but).performClick();
        recorder.findViewById(R.id.play_but).performClick();
        // A pause and resume round trip between the first and second play taps.
        screen.pause().resume();
        recorder.findViewById(R.id.play_but).performClick();
        TestSupport.settle(200);
        // After coming back, the second play tap must leave the newest player in the STARTED
        // state.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(last[0]).getState());
    }
}
