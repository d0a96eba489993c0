/*
 * Robolectric tests of the address list and its add/edit screen, run against the test backend.
 * setUp switches the app to that backend before every test. Each test signs a user in, starts
 * AddressActivity, waits for the list rows and then clicks through the screens. It checks the
 * results both on screen and in the backend's mall_addresses table. Replies arrive asynchronously,
 * so each step waits on a finishing screen or an adapter count rather than asserting at once.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.android.tlkj.wuyou.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        TestSupport.useBackend();
    }

    /** With no address yet, the profile's address becomes the default one. */
    @Test
    public void firstAddressFromProfile() throws Exception {
        Mall.signIn("13800000002");
        AddressActivity addresses = Mall.start(AddressActivity.class);
        ListView list = Mall.list(addresses.getWindow().getDecorView(), R.id.pull_listview);
        // The saved row is read only after the list shows it, so the address built from the
        // profile has reached the backend by then.
        Mall.waitRows(list, 1);
        JsonObject saved = Mall.rows("mall_addresses", "13800000002").get(0);
        assertEquals("杭州市西湖区文一路88号阳光花园2号楼1单元301室", saved.get("address").getAsString());
        assertEquals(1, saved.get("moren").getAsInt());
        assertEquals("李四", Mall.text(Mall.row(list, 1), R.id.address_item_name));
    }

    /** Add one (the phone is checked), edit it, make it the default, delete the old one; the default stays marked. */
    @Test
    public void addEditDefaultDelete() throws Exception {
        Mall.signIn(Mall.UID);
        AddressActivity addresses = Mall.start(AddressActivity.class);
        addresses.findViewById(R.id.add_address).performClick();
        SetAddress add = (SetAddress) Mall.next(addresses);
        ((EditText) add.findViewById(R.id.address_consignee)).setText("王五");
        ((EditText) add.findViewById(R.id.address_phone)).setText("1390000");
        ((EditText) add.findViewById(R.id.address_address)).setText("翠湖小区3号楼101室");
        add.findViewById(R.id.setaddress_post).performClick();
        // The seven-digit phone is refused with a toast. The eleven-digit number set next is
        // accepted.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.address_phone)).setText("13900000005");
        add.findViewById(R.id.setaddress_post).performClick();
        // The add screen closes asynchronously once it has saved, so the test polls isFinishing.
        TestSupport.waitFor(add::isFinishing);

        // A fresh AddressActivity loads the list again, so it now includes the address just added.
        addresses = Mall.start(AddressActivity.class);
        ListView list = Mall.list(addresses.getWindow().getDecorView(), R.id.pull_listview);
        Mall.waitRows(list, 2);
        Mall.row(list, 2).findViewById(R.id.address_item_enit).performClick();
        SetAddress edit = (SetAddress) Mall.next(addresses);
        ((EditText) edit.findViewById(R.id.address_consignee)).setText("王小五");
        edit.findViewById(R.id.setaddress_post).performClick();
        TestSupport.waitFor(edit::isFinishing);
        // Row 2's choice control makes that address the default. The wait ends when the row's
        // choice text becomes empty, which is how a marked default shows here.
        Mall.row(list, 2).findViewById(R.id.address_choice).performClick();
        TestSupport.waitFor(() -> Mall.text(Mall.row(list, 2), R.id.address_choice).isEmpty());
        Mall.row(list, 1).findViewById(R.id.address_dell).performClick();
        // The adapter count includes two entries besides the addresses, so 3 means one address is
        // left.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        // The surviving address, now in row 1, is still shown as the default.
        assertEquals("", Mall.text(Mall.row(list, 1), R.id.address_choice));
        List<JsonObject> left = Mall.rows("mall_addresses", Mall.UID);
        assertEquals(1, left.size());
        assertEquals("王小五", left.get(0).get("name").getAsString());
        assertEquals(1, left.get(0).get("moren").getAsInt());
    }

    /** An address keeps its spaces, and the list's requests leave no worker threads behind. */
    @Test
    public void spacesAndNoThreadsLeft() throws Exception {
        Mall.signIn(Mall.UID);
        // Changing the stored row in State changes what the list request will return.
        State.find("mall_addresses", "id", "61").addProperty("address", "文一路88号 阳光花园");
        // This is the baseline thread count. The final wait passes once the count is back at or
        // below it, so the screen's requests left no threads running.
        long before = Mall.volleyThreads();
        AddressActivity addresses = Mall.start(AddressActivity.class);
        ListView list = Mall.list(addresses.getWindow().getDecorView(), R.id.pull_listview);
        Mall.waitRows(list, 1);
        assertEquals("文一路88号 阳光花园", Mall.text(Mall.row(list, 1), R.id.address_address));
        TestSupport.waitFor(() -> Mall.volleyThreads() <= before);
    }
}
