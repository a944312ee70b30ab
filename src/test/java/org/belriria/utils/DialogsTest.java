/*
 * Robolectric tests of the dialog helpers in MaterialDialogUtils and of the dialog components
 * ConfirmDialog, WaitDialog, ProgressDialog and SelectFileSheet. Most tests run on a plain
 * Activity built before each test. They read the dialog back through shown(), click its buttons,
 * and record what listeners received in calls. Assertions on calls therefore check both which
 * callbacks fired and their order. The last test uses MainActivity instead, so that
 * TakePhotoDialog can add SelectFileSheet to its fragment manager and the sheet can be checked
 * again after the activity is recreated.
 */
package org.belriria.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.belriria.AppTestBase;
import org.belriria.components.ConfirmDialog;
import org.belriria.components.OnOkDialogListener;
import org.belriria.components.ProgressDialog;
import org.belriria.components.SelectFileSheet;
import org.belriria.components.TakePhotoDialog;
import org.belriria.components.WaitDialog;
import org.belriria.library.R;
import org.belriria.pages.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends AppTestBase {

    private Activity activity;
    /**
     * JUnit builds a new test instance per test, so calls starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void anActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idles the main looper first, so any work the helpers queued has run and the latest dialog is
     * the one just requested.
     */
    private MaterialDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void progressDialogShowsAndDismisses() throws Exception {
        // Clears the static field holding the progress dialog, so no dialog left over from an
        // earlier test is reused.
        clearStatic(MaterialDialogUtils.class, "dialogIndeterminateDialogHorizontal");
        // Dismissing from a background thread while no dialog is held must not throw; join and
        // idle let any posted work run before the dialog is shown.
        Thread worker = new Thread(() -> MaterialDialogUtils.dismissIndeterminateDialogHorizontal(activity));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialogUtils.showIndeterminateDialogHorizontal(activity, false);
        MaterialDialog progress = shown();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.please_wait), progress.getContentView().getText().toString());
        // Dismissal may be posted to the main thread, so the looper is idled before checking
        // isShowing.
        MaterialDialogUtils.dismissIndeterminateDialogHorizontal(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void messageDialogsCallTheirButtons() {
        // Two-listener form: clicking NEGATIVE records "no".
        MaterialDialogUtils.showBasicMessageDialog(activity, "m", (d, w) -> calls.add("ok"), (d, w) -> calls.add("no"), true);
        shown().getActionButton(DialogAction.NEGATIVE).performClick();
        // Full form with title, button labels and icon; a null negative listener is allowed.
        MaterialDialogUtils.showBasicMessageDialog(activity, "t", "m", (d, w) -> calls.add("ok2"), null, "yes", "no", R.mipmap.icon, false);
        MaterialDialog titled = shown();
        assertEquals("yes", titled.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals(View.VISIBLE, titled.findViewById(com.afollestad.materialdialogs.R.id.md_icon).getVisibility());
        titled.getActionButton(DialogAction.POSITIVE).performClick();
        // Single-listener form labels POSITIVE with the okay string.
        MaterialDialogUtils.showBasicMessageDialog(activity, "m", (d, w) -> calls.add("okay"), false);
        MaterialDialog single = shown();
        assertEquals(activity.getString(R.string.okay), single.getActionButton(DialogAction.POSITIVE).getText().toString());
        single.getActionButton(DialogAction.POSITIVE).performClick();
        // Single-action form hides NEGATIVE and shows no icon.
        MaterialDialogUtils.showBasicMessageDialogWithSingleAction(activity, "m", (d, w) -> calls.add("one"), true);
        MaterialDialog one = shown();
        assertEquals(View.GONE, one.getActionButton(DialogAction.NEGATIVE).getVisibility());
        assertEquals(View.GONE, one.findViewById(com.afollestad.materialdialogs.R.id.md_icon).getVisibility());
        one.getActionButton(DialogAction.POSITIVE).performClick();
        // One entry per click, in click order.
        assertEquals(List.of("no", "ok2", "okay", "one"), calls);
    }

    @Test
    public void numberInputPassesTheTypedText() {
        // Two callbacks: one for the button and one that receives the typed text.
        MaterialDialogUtils.showBasicInputDialog(activity, "how many?", "n", (d, w) -> calls.add("ok"), (d, text) -> calls.add(text.toString()));
        MaterialDialog input = shown();
        input.getInputEditText().setText("42");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // Only the last two entries are checked: the input callback fires before the
        // positive-button callback.
        assertEquals(List.of("42", "ok"), calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void listsReportTheChoice() {
        // The callback gets the chosen index and its text, so choosing index 1 records "1:b".
        MaterialDialogUtils.showSingleChoiceListDialog(activity, "pick", new String[]{"a", "b", "c"}, (d, v, which, text) -> calls.add(which + ":" + text));
        MaterialDialog single = shown();
        single.setSelectedIndex(1);
        single.getActionButton(DialogAction.POSITIVE).performClick();
        // Starts with index 0 chosen; the callback returns true.
        MaterialDialogUtils.showMultiChoiceListDialog(activity, new Integer[]{0}, "pick", android.R.array.emailAddressTypes, (d, which, text) -> {
            calls.add(which.length + ":" + text[0] + "," + text[1]);
            return true;
        });
        MaterialDialog multi = shown();
        assertArrayEquals(new Integer[]{0}, multi.getSelectedIndices());
        multi.setSelectedIndices(new Integer[]{0, 2});
        multi.getActionButton(DialogAction.POSITIVE).performClick();
        // With indices 0 and 2 chosen, the callback sees two texts, Home and Other.
        assertEquals(List.of("1:b", "2:Home,Other"), calls);
    }

    @Test
    public void confirmDialogEveryConstructor() {
        OnOkDialogListener ok = d -> calls.add("ok");
        OnOkDialogListener cancel = d -> calls.add("cancel");
        View custom = activity.getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        // One dialog per constructor; only the first has no cancel listener.
        ConfirmDialog[] dialogs = {
                new ConfirmDialog(activity, "t", "h", ok),
                new ConfirmDialog(activity, "t", "h", ok, cancel),
                new ConfirmDialog(activity, "t", "h", ok, cancel, 20, Typeface.DEFAULT),
                new ConfirmDialog(activity, "t", "h", ok, cancel, custom, new ViewGroup.LayoutParams(300, 200)),
                new ConfirmDialog(activity, "t", "h", ok, cancel, R.layout.dialog_confirm),
                new ConfirmDialog(activity, "t", "h", ok, cancel, R.layout.dialog_confirm, 0, null)};
        // Each dialog is shown, its header and text labels checked, then OK and Cancel are clicked
        // in turn.
        for (ConfirmDialog dialog : dialogs) {
            dialog.show();
            assertEquals("h", ((TextView) dialog.findViewById(R.id.lblConfirmHeader)).getText().toString());
            assertEquals("t", ((TextView) dialog.findViewById(R.id.lblConfirmText)).getText().toString());
            dialog.btnConfirmOk.performClick();
            dialog.btnConfirmCancel.performClick();
        }
        assertFalse(dialogs[0].isShowing());
        // Six OK clicks plus five Cancel clicks, since dialogs[0] has no cancel listener, make 11.
        assertEquals(11, calls.size());
        // The size 20 passed to the third constructor is read back as getTextSize 20.
        assertEquals(20f, ((TextView) dialogs[2].findViewById(R.id.lblConfirmText)).getTextSize(), 0f);
        assertTrue(((TextView) dialogs[3].findViewById(R.id.lblConfirmText)).getTextSize() > 0);

        // With a null OK listener, clicking OK still closes the dialog.
        ConfirmDialog none = new ConfirmDialog(activity, "t", "h", null);
        none.show();
        none.btnConfirmOk.performClick();
        assertFalse(none.isShowing());
    }

    @Test
    public void waitAndProgressDialogs() {
        WaitDialog wait = new WaitDialog(activity);
        wait.show();
        wait.setText("still working");
        // setText after show is applied once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("still working", ((TextView) wait.findViewById(R.id.lblMessage)).getText().toString());

        // The value given to setMax and setProgressValue lands on progressBar1; the header text
        // goes into _lblhead.
        ProgressDialog progress = new ProgressDialog(activity, "uploading");
        progress.setMax(200);
        progress.setProgressValue(50);
        ProgressBar bar = progress.findViewById(R.id.progressBar1);
        assertEquals(200, bar.getMax());
        assertEquals(50, bar.getProgress());
        assertEquals("uploading", progress._lblhead.getText().toString());
    }

    @Test
    public void selectFileSheetOpensFromTheTakePhotoDialog() throws Exception {
        SettingsManager.getInstance(app).saveString("fromIntro", "x");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // openn with a null second argument; after idling, the sheet is found by the tag
        // add_sheet_fragment.
        new TakePhotoDialog(main, null).openn();
        shadowOf(Looper.getMainLooper()).idle();
        SelectFileSheet sheet = (SelectFileSheet) main.getSupportFragmentManager().findFragmentByTag("add_sheet_fragment");
        assertTrue(sheet.getDialog().isShowing());
        // The first child of the sheet's root view is its title.
        TextView title = (TextView) ((ViewGroup) sheet.getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.select_file), title.getText().toString());
        assertEquals(ConfigurationUtils.getLabelFont(main), title.getTypeface());
        // the system recreates the sheet with the activity
        MainActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((SelectFileSheet) again.getSupportFragmentManager().findFragmentByTag("add_sheet_fragment")).getDialog().isShowing());
    }
}
