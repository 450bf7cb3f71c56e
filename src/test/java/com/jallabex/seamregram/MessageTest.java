/*
 * Robolectric tests of the message panel on the edit screen: adding, picking, editing and deleting
 * stored messages, and how each step changes the caption and the panel's views. Each test opens a
 * sample post from the local server with the panel shown. It then drives the panel by tapping
 * views and list rows and reads back both the ListView rows and the MessageDB table. The tests
 * expect rows and stored messages in the order they were added, for example "one", "two", "three"
 * at positions 0 to 2.
 */
package com.jallabex.seamregram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.InstagramServer;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * A single key-down back press, dispatched to the activity or to a dialog to close whatever is
     * open.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private PostEditActivity edit;

    @Before
    public void openPostAndPanel() throws Exception {
        InstagramServer.start();
        edit = PostLoadTest.open("SampleImage");
        // The server must be running before the post opens; btnEidt shows the panel the tests work
        // in.
        tap(R.id.btnEidt);
    }

    private void tap(int id) {
        Phone.tap(edit.findViewById(id));
    }

    private View row(int position) {
        // getChildAt counts the child views on screen, so positions match list positions only
        // while the list is not scrolled.
        return edit.listViewMsg.getChildAt(position);
    }

    private void tapRow(int position) {
        // performItemClick calls the list's item click listener directly, with the row view and
        // its position.
        edit.listViewMsg.performItemClick(row(position), position, 0);
        Phone.settle();
    }

    private List<String> stored() {
        List<String> messages = new ArrayList<>();
        List<MessageDB.MSG_INFO> list = new MessageDB(edit).getMessageList();
        // Keeps the database's order; a null list reads as empty.
        if (list != null) for (MessageDB.MSG_INFO info : list) messages.add(info.message);
        return messages;
    }

    /** Types into the open message dialog and returns it. */
    private static Dialog type(String text) {
        // The message dialog is the latest one shown, so this call must follow the tap that opens
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editMessage)).setText(text);
        return dialog;
    }

    private void add(String... texts) {
        for (String text : texts) {
            // Each text goes through its own dialog: open, type, save.
            tap(R.id.btnAdd);
            Phone.tap(type(text).findViewById(R.id.btnSave));
        }
    }

    @Test
    public void pickedMessageGoesAboveCaption() {
        // The empty-list image shows only until a message exists.
        assertEquals(View.VISIBLE, edit.imgNoMsg.getVisibility());
        add("first", "second");
        assertEquals(View.INVISIBLE, edit.imgNoMsg.getVisibility());
        String caption = edit.txtPost.getText().toString();

        tapRow(0);
        // A picked message goes above the caption with a blank line between them, and the panel
        // closes.
        assertEquals("first\n\n" + caption, edit.txtPost.getText().toString());
        assertEquals(View.GONE, edit.layoutEditText.getVisibility());

        tap(R.id.btnEidt);
        tapRow(1);
        // Picking another message replaces the first rather than stacking on it, and clearing
        // restores the bare caption.
        assertEquals("second\n\n" + caption, edit.txtPost.getText().toString());
        tap(R.id.btnClearMessage);
        assertEquals(caption, edit.txtPost.getText().toString());

        tap(R.id.btnEidt);
        // Close and back each hide the panel, and back does not finish the activity.
        tap(R.id.btnClose);
        assertEquals(View.GONE, edit.layoutEditText.getVisibility());
        tap(R.id.btnEidt);
        edit.dispatchKeyEvent(BACK);
        assertEquals(View.GONE, edit.layoutEditText.getVisibility());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void addStoresTypedTextAndCancelOrBackStoresNothing() {
        add("hello");
        assertEquals(Arrays.asList("hello"), stored());
        // The saved text also appears in the first row.
        assertEquals("hello", ((TextView) row(0).findViewById(R.id.txtMessage)).getText().toString());

        tap(R.id.btnAdd);
        Dialog dialog = type("not saved");
        // Cancel, and below that back, both dismiss the dialog without storing anything.
        Phone.tap(dialog.findViewById(R.id.btnCancel));
        assertFalse(dialog.isShowing());

        tap(R.id.btnAdd);
        dialog = type("not saved");
        dialog.dispatchKeyEvent(BACK);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("hello"), stored());
    }

    @Test
    public void manageModeEditsTappedRowAndDeletesCheckedRows() {
        add("one", "two", "three");
        // Manage mode shows each row's checkbox and the delete button and hides the add bar.
        tap(R.id.btnEditMessage);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.chkDelete).getVisibility());
        assertEquals(View.VISIBLE, edit.btnDelete.getVisibility());
        assertEquals(View.GONE, edit.layoutAddMsg.getVisibility());

        // In manage mode a row tap opens the edit dialog filled with that row's text, and saving
        // replaces the message in place.
        tapRow(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("two", ((EditText) dialog.findViewById(R.id.editMessage)).getText().toString());
        Phone.tap(type("TWO").findViewById(R.id.btnSave));
        assertEquals(Arrays.asList("one", "TWO", "three"), stored());

        // Tapping the check area ticks the box; delete then removes the checked rows and leaves
        // manage mode.
        Phone.tap(row(0).findViewById(R.id.layoutCheck));
        assertTrue(((CheckBox) row(0).findViewById(R.id.chkDelete)).isChecked());
        tap(R.id.btnDelete);
        assertEquals(Arrays.asList("TWO", "three"), stored());
        assertEquals(View.VISIBLE, edit.btnEditMessage.getVisibility());
        assertEquals(View.VISIBLE, edit.layoutAddMsg.getVisibility());
    }

    @Test
    public void editAfterDeleteUpdatesTappedMessage() {
        add("one", "two", "three");
        tap(R.id.btnEditMessage);
        // After this delete, "two" sits in row 0, and editing that row must change "two", not the
        // message first stored at that position.
        Phone.tap(row(0).findViewById(R.id.layoutCheck));
        tap(R.id.btnDelete);

        tap(R.id.btnEditMessage);
        tapRow(0);
        Phone.tap(type("TWO").findViewById(R.id.btnSave));
        assertEquals(Arrays.asList("TWO", "three"), stored());
    }

    @Test
    public void closeAndBackLeaveManageMode() {
        add("one");
        tap(R.id.btnEditMessage);
        // Close leaves manage mode and hides the checkboxes.
        tap(R.id.btnClose);
        assertEquals(View.VISIBLE, edit.btnEditMessage.getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.chkDelete).getVisibility());

        tap(R.id.btnEditMessage);
        // Back in manage mode leaves manage mode but keeps the panel open, unlike back outside it.
        edit.dispatchKeyEvent(BACK);
        Phone.settle();
        assertEquals(View.VISIBLE, edit.layoutAddMsg.getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.chkDelete).getVisibility());
        assertEquals(View.VISIBLE, edit.layoutEditText.getVisibility());
    }
}
