/*
 * Robolectric tests of the app's foundations: a login request sent through AsyncHttpHelper, with
 * the returned user saved, read back and deleted through User; the failure message for a wrong
 * password; and the title AboutUsActivity shows from its extra. post turns the asynchronous
 * request into a call that returns the response body.
 */
package com.android.tlkj.wuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.AboutUsActivity;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /**
     * Runs once before any test in this class, so the backend is in place before the first
     * request.
     */
    @BeforeClass
    public static void backend() {
        TestSupport.useBackend();
    }

    /**
     * The arguments are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException when
     * reading nameValues[i + 1].
     */
    private static String post(String path, String... nameValues) throws Exception {
        // A one-element array, because the anonymous handler can capture only effectively final
        // locals yet must hand back the body.
        final String[] body = new String[1];
        RequestParams params = new RequestParams();
        for (int i = 0; i < nameValues.length; i += 2) {
            params.put(nameValues[i], nameValues[i + 1]);
        }
        AsyncHttpHelper.post(path, params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                body[0] = responseString;
            }
        });
        // Waits until onResponseString has stored a non-null body.
        TestSupport.waitFor(() -> body[0] != null);
        return body[0];
    }

    @Test
    public void logInThroughTheProxyStoresTheUserInTheDatabase() throws Exception {
        String body = post("Account/UserLogin.ashx", "name", "13800000001", "pwd", "123456");
        User.UserResult result = GsonUtils.fromJson(body, User.UserResult.class);
        assertTrue(result.isValid());
        // isValid is checked first, so the first entry of list is expected to be there.
        User user = result.list.get(0);
        // localPwd is set by the test before saving and then checked to come back with the stored
        // user.
        user.localPwd = "123456";
        user.save();

        User stored = User.getUserFromDb();
        assertEquals("13800000001", stored.uid);
        assertEquals("123456", stored.localPwd);
        assertEquals(user.name, stored.name);
        assertEquals(user.xmid, stored.xmid);

        User.deleteUser();
        // After deleteUser, getUserFromDb gives null.
        assertEquals(null, User.getUserFromDb());
    }

    @Test
    public void wrongPasswordGetsTheFailureMessage() throws Exception {
        BaseModel result = GsonUtils.fromJson(post("Account/UserLogin.ashx", "name", "13800000001", "pwd", "bad"), BaseModel.class);
        assertFalse(result.isValid());
        assertNotNull(result.message);
        assertFalse(result.message.isEmpty());
    }

    @Test
    public void aboutUsShowsTheTitleExtraInItsToolbar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class).putExtra("title", "关于我们");
        // setup drives the activity through create, start and resume, so the toolbar title is
        // already set.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("关于我们", ((TextView) activity.mToolbar.findViewById(R.id.titleText)).getText().toString());
    }
}
