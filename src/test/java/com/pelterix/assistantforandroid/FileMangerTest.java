/*
 * Robolectric tests of the Files tab, browsing the SdCard rule's folder under /mnt. The setup
 * opens tab 1, reports the storage permission as granted and finds the FileManger fragment.
 * Helpers pick rows by their visible name, tap them, and choose long-press menu items by index: 0
 * moves, 1 copies, 2 deletes and 3 shows properties. A paste is treated as finished once the
 * option bar hides, so the tests poll for that before checking the files on disk.
 */
package com.pelterix.assistantforandroid;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileMangerTest {
    @Rule
    public SdCard sdCard = new SdCard();

    MainActivity activity;
    FileManger files;

    @Before
    public void openFilesTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getActionBar().getTabAt(1).select();
        // Opening the Files tab must trigger the write-storage request. The grant is then given
        // both in the shadow application and through onRequestPermissionsResult, so that the
        // fragment goes on to list /mnt.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileManger) files = (FileManger) f;
        }
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // The path bar joins folder names with " | ", so the root /mnt shows as " | mnt" and
        // /mnt/sdcard as " | mnt | sdcard".
        assertEquals(" | mnt", files.folName.getText().toString());
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Only rows that are laid out are searched, and a name that isn't found fails the test through
     * the AssertionError.
     */
    View row(String name) {
        ListView lw = files.lw;
        for (int i = 0; i < lw.getChildCount(); i++) {
            View child = lw.getChildAt(i);
            if (((TextView) child.findViewById(R.id.list_text)).getText().toString().equals(name)) return child;
        }
        throw new AssertionError(name + " not listed");
    }

    void tap(String name) {
        View row = row(name);
        files.lw.performItemClick(row, files.lw.getPositionForView(row), 0);
        idle();
    }

    void menu(String name, int item) {
        row(name).performLongClick();
        idle();
        // The long-press menu is an AlertDialog list, so an item is chosen by its position.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void browseOpensFoldersAndFiles() throws Exception {
        // The dot file is created so that the count of 2 proves hidden entries are left out and
        // only Music and notes.txt are listed.
        FileUtils.touch(new File(sdCard.dir, ".hidden"));
        tap("sdcard");
        assertEquals(2, files.lw.getCount());
        assertEquals(" | mnt | sdcard", files.folName.getText().toString());
        // A folder row summarises its direct children, while a file row shows its size, here the
        // 11 bytes of "hello notes".
        assertEquals("Folders: 0     Files: 1", ((TextView) row("Music").findViewById(R.id.txtSubitem1)).getText().toString());
        assertEquals("11 B", ((TextView) row("notes.txt").findViewById(R.id.txtSubitem1)).getText().toString());
        assertEquals(0, files.lw.getPositionForView(row("Music")));
        assertEquals(R.drawable.filetype_dir, shadowOf(((ImageView) row("Music").findViewById(R.id.ImageItem)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.filetype_generic, shadowOf(((ImageView) row("notes.txt").findViewById(R.id.ImageItem)).getDrawable()).getCreatedFromResId());

        tap("notes.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(new File(sdCard.dir, "notes.txt").getPath(), view.getData().getPath());
        // Even after browsing, a volume key is not consumed by the activity, so the system keeps
        // handling it.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    void waitForPaste() throws InterruptedException {
        // Waits at most 100 × 20 ms, about 2 s, for the option bar to hide, idling the main looper
        // after each real-time sleep. It returns quietly either way and leaves the checks that
        // follow to catch a paste that didn't finish.
        for (int i = 0; i < 100 && files.options.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    void back() {
        // A down event and an up event together make one complete back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void copyAndMovePasteIntoAnotherFolder() throws Exception {
        tap("sdcard");
        menu("notes.txt", 1);
        assertEquals(View.VISIBLE, files.options.getVisibility());
        // A paste into the folder the file came from is refused with a toast and nothing is
        // written.
        files.btnPaste.performClick();
        assertEquals("Please select different directory", ShadowToast.getTextOfLatestToast());

        tap("Music");
        files.btnPaste.performClick();
        waitForPaste();
        // Copying keeps the original, and the copy holds the same text.
        assertTrue(new File(sdCard.dir, "notes.txt").isFile());
        assertEquals("hello notes", FileUtils.readFileToString(new File(sdCard.dir, "Music/notes.txt"), "UTF-8"));
        assertEquals(View.GONE, files.options.getVisibility());
        // row() throws when the name is missing, so this confirms that the Music listing now shows
        // the pasted file.
        row("notes.txt");

        back();
        // After going back to sdcard, notes.txt is rewritten so that an overwrite can be told
        // apart from the earlier copy.
        FileUtils.writeStringToFile(new File(sdCard.dir, "notes.txt"), "new notes", "UTF-8");
        menu("notes.txt", 0);
        tap("Music");
        files.btnPaste.performClick();
        waitForPaste();
        AlertDialog clash = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("File already exist. Do you want to override?", shadowOf(clash).getMessage().toString());
        // Accepting the override moves the new file over the old copy: the source is gone and the
        // destination holds the new text.
        clash.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(sdCard.dir, "notes.txt").exists());
        assertEquals("new notes", FileUtils.readFileToString(new File(sdCard.dir, "Music/notes.txt"), "UTF-8"));

        files.btnCancel.performClick();
        assertEquals(View.GONE, files.options.getVisibility());
    }

    void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void overrideReplacesAFolderOfTheSameName() throws Exception {
        // Box/Music already exists with old.mp3 in it, so copying Music into Box clashes by folder
        // name.
        FileUtils.touch(new File(sdCard.dir, "Box/Music/old.mp3"));
        tap("sdcard");
        menu("Music", 1);
        tap("Box");
        files.btnPaste.performClick();
        waitForPaste();
        answerYes();
        // Overriding replaces the folder as a whole instead of merging it: only song.mp3 remains
        // and old.mp3 is gone.
        assertEquals(Arrays.asList("song.mp3"), Arrays.asList(new File(sdCard.dir, "Box/Music").list()));

        FileUtils.touch(new File(sdCard.dir, "Music/new.mp3"));
        back();
        menu("Music", 0);
        tap("Box");
        files.btnPaste.performClick();
        waitForPaste();
        // The same clash with a move removes the source folder, and the replaced destination
        // contains the newly added file.
        answerYes();
        assertFalse(new File(sdCard.dir, "Music").exists());
        assertTrue(new File(sdCard.dir, "Box/Music/new.mp3").isFile());
    }

    @Test
    public void deleteAsksFirst() {
        tap("sdcard");
        // Delete asks first; the negative button leaves the folder in place.
        menu("Music", 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(sdCard.dir, "Music").isDirectory());

        menu("notes.txt", 2);
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", shadowOf(sure).getMessage().toString());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(sdCard.dir, "notes.txt").exists());
        assertEquals("File is deleted", ShadowToast.getTextOfLatestToast());
        // After the delete the listing refreshes to Music alone.
        assertEquals(1, files.lw.getCount());
    }

    @Test
    public void propertiesShowSizeAndDate() throws Exception {
        tap("sdcard");
        File notes = new File(sdCard.dir, "notes.txt");
        // 524288 zero bytes give 512 KB, and 512 / 1024 = 0.5 MB is shown as .50 with no leading
        // zero.
        FileUtils.writeByteArrayToFile(notes, new byte[524288]);
        // The time is set through the same pattern, in the default zone, that the dialog is
        // expected to print back.
        notes.setLastModified(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse("03/04/2025 05:06:07").getTime());
        menu("notes.txt", 3);
        AlertDialog props = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("notes.txt", shadowOf(props).getTitle().toString());
        assertEquals("Size : 512 KB(.50 MB)" + System.lineSeparator() + "Last Modified : 03/04/2025 05:06:07",
                shadowOf(props).getMessage().toString());
    }

    @Test
    public void emptyFolderGoesBackAndBackTwiceAtRootFinishes() throws Exception {
        new File(sdCard.dir, "Empty").mkdir();
        tap("sdcard");
        tap("Empty");
        // An empty folder is not entered: a toast explains and the path stays at sdcard.
        assertEquals("Folder is Empty or you are not allowed to view contents.", ShadowToast.getTextOfLatestToast());
        assertEquals(" | mnt | sdcard", files.folName.getText().toString());

        // With a copy pending, the same empty folder is entered as a paste target.
        menu("notes.txt", 1);
        tap("Empty");
        assertEquals(" | mnt | sdcard | Empty", files.folName.getText().toString());
        assertEquals(0, files.lw.getCount());
        // Cancel drops the pending copy. Two back presses then climb from Empty to sdcard and on
        // to mnt, and at the root back switches to the press-twice exit.
        files.btnCancel.performClick();
        back();
        back();
        assertEquals(" | mnt", files.folName.getText().toString());
        back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
