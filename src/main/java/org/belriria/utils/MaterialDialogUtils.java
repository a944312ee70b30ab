/*
 * Builds and shows material-dialogs dialogs that share one look: gray title and content text, a
 * white background, start-aligned text, end-aligned buttons and the label font from
 * ConfigurationUtils. Most methods cast the context to an Activity and post the building to its UI
 * thread. The list dialogs instead build on the calling thread, so callers must already be on the
 * UI thread. The progress dialog is the only one kept in state: showIndeterminateDialogHorizontal
 * stores it in a static field that dismissIndeterminateDialogHorizontal reads later, so the two
 * calls work as a pair. Every other dialog is shown and forgotten, and reports back only through
 * the callbacks passed in.
 */
package org.belriria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import org.belriria.library.R;

public class MaterialDialogUtils {

    /**
     * Holds the most recently shown progress dialog and is null until the first show. Each show
     * replaces the reference, so after two shows with no dismiss between them, only the second
     * dialog can be closed through dismissIndeterminateDialogHorizontal.
     */
    private static MaterialDialog dialogIndeterminateDialogHorizontal;

    /**
     * Fills in the library's fetch-data title and please-wait message resources.
     */
    public static void showIndeterminateDialogHorizontal(final Context context, final boolean cancelable) {
        showIndeterminateDialogHorizontal(context, R.string.fetch_data, R.string.please_wait, cancelable);
    }

    /**
     * title and msg are string resource ids. The context must be an Activity; if the cast fails,
     * the catch swallows the error, so nothing is shown and the caller is not told.
     */
    public static void showIndeterminateDialogHorizontal(final Context context, final int title, final int msg, final boolean cancelable) {
        // Activity.runOnUiThread runs the block at once when it is called on the UI thread, so
        // errors thrown while building are caught here too. When called from another thread, the
        // block runs later, outside this try.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // progress(true, 0) asks for an indeterminate bar, and
                    // progressIndeterminateStyle(true) makes that bar horizontal instead of
                    // circular.
                    dialogIndeterminateDialogHorizontal = new MaterialDialog.Builder(context)
                            .title(title)
                            .titleColor(context.getResources().getColor(R.color.gray))
                            .contentColor(context.getResources().getColor(R.color.gray))
                            .backgroundColor(context.getResources().getColor(R.color.white_bg))
                            .content(msg)
                            .progress(true, 0)
                            .progressIndeterminateStyle(true)
                            .itemsGravity(GravityEnum.START)
                            .contentGravity(GravityEnum.START)
                            .titleGravity(GravityEnum.START)
                            .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context))
                            .cancelable(cancelable)
                            .show();

                    // The listener dismisses on back by itself rather than through the cancelable
                    // setting, so back closes the dialog even when cancelable is false.
                    dialogIndeterminateDialogHorizontal.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                            }
                            // Returning true marks every key as consumed, whether it is back or
                            // not, so the dialog's default key handling never runs.
                            return true;
                        }
                    });
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Posting to the UI thread queues this behind any show posted earlier from the same thread, so
     * a worker thread can call show and then dismiss and have them run in that order. The field is
     * not cleared afterwards, so a second dismiss acts on the same dialog again.
     */
    public static void dismissIndeterminateDialogHorizontal(final Context context) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // none was shown yet
                    if (dialogIndeterminateDialogHorizontal != null)
                        dialogIndeterminateDialogHorizontal.dismiss();

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Two-button dialog with no title, using the ok and cancel string resources as labels. There
     * is no try here, so a context that is not an Activity throws ClassCastException back to the
     * caller.
     */
    public static void showBasicMessageDialog(final Context context, final String message,
                                              final MaterialDialog.SingleButtonCallback onPositive,
                                              final MaterialDialog.SingleButtonCallback onNegative,
                                              final boolean cancelable) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Positive is green and negative light gray, the same colours the other two-button
                // message dialogs use.
                new MaterialDialog.Builder(context)
                        .content(message)
                        .titleColor(context.getResources().getColor(R.color.gray))
                        .contentColor(context.getResources().getColor(R.color.gray))
                        .backgroundColor(context.getResources().getColor(R.color.white_bg))
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .positiveColor(context.getResources().getColor(R.color.green))
                        .negativeColor(context.getResources().getColor(R.color.gray_light))
                        .cancelable(cancelable)
                        .onNegative(onNegative)
                        .onPositive(onPositive)
                        .titleGravity(GravityEnum.START)
                        .contentGravity(GravityEnum.START)
                        .buttonsGravity(GravityEnum.END)
                        .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context))
                        .show();
            }
        });
    }

    /**
     * Two-button dialog with a title, button labels and an icon resource all chosen by the caller.
     * It posts a lambda instead of an anonymous Runnable but otherwise takes the same steps as the
     * shorter overload.
     */
    public static void showBasicMessageDialog(final Context context,
                                              final String title,
                                              final String message,
                                              final MaterialDialog.SingleButtonCallback onPositive,
                                              final MaterialDialog.SingleButtonCallback onNegative,
                                              final String positiveText,
                                              final String negativeText,
                                              final int iconRes,
                                              final boolean cancelable) {
        ((Activity) context).runOnUiThread(() -> new MaterialDialog.Builder(context)
                .content(message)
                .title(title)
                .titleColor(context.getResources().getColor(R.color.gray))
                .contentColor(context.getResources().getColor(R.color.gray))
                .backgroundColor(context.getResources().getColor(R.color.white_bg))
                .positiveText(positiveText)
                .negativeText(negativeText)
                .positiveColor(context.getResources().getColor(R.color.green))
                .negativeColor(context.getResources().getColor(R.color.gray_light))
                .cancelable(cancelable)
                .onNegative(onNegative)
                .onPositive(onPositive)
                .iconRes(iconRes)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.END)
                .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context))
                .show());
    }

    /**
     * Numeric prompt: input is limited to TYPE_CLASS_NUMBER, starts empty and does not allow empty
     * input, so the positive button stays disabled until a digit is typed. alwaysCallInputCallback
     * makes inputCallback fire on every text change rather than only on submit; typing 12 reports
     * 1 and then 12. Cancel only dismisses, the dialog is always cancelable, and its button
     * colours differ from the message dialogs.
     */
    public static void showBasicInputDialog(final Context context,
                                            final String content,
                                            final String hint,
                                            final MaterialDialog.SingleButtonCallback onPositive,
                                            final MaterialDialog.InputCallback inputCallback) {
        ((Activity) context).runOnUiThread(() -> new MaterialDialog.Builder(context)
                .content(content)
                .titleColor(context.getResources().getColor(R.color.gray))
                .contentColor(context.getResources().getColor(R.color.gray))
                .backgroundColor(context.getResources().getColor(R.color.white_bg))
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .input(hint, "", false, inputCallback)
                .alwaysCallInputCallback()
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveColor(context.getResources().getColor(R.color.btn_bg_entrance1))
                .negativeColor(context.getResources().getColor(R.color.colorPrimary))
                .onPositive(onPositive)
                .onNegative((dialog, which) -> dialog.dismiss())
                .cancelable(true)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.END)
                .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context))
                .show());
    }

    /**
     * Shortest single-button form: it passes an empty title, the ok string as the label and icon
     * id 0, which selects the branch that sets no icon.
     */
    public static void showBasicMessageDialogWithSingleAction(final Context context, final String message,
                                                              final MaterialDialog.SingleButtonCallback onPositive,
                                                              final boolean cancelable) {
        showBasicMessageDialogWithSingleAction(context, "", message, onPositive, context.getString(R.string.ok), 0, cancelable);
    }

    /**
     * Same as the full overload with a title and an icon, but the button label is fixed to the ok
     * string.
     */
    public static void showBasicMessageDialogWithSingleAction(final Context context,
                                                              final String title,
                                                              final String message,
                                                              final MaterialDialog.SingleButtonCallback onPositive,
                                                              final int iconRes,
                                                              final boolean cancelable) {
        showBasicMessageDialogWithSingleAction(context, title, message, onPositive, context.getString(R.string.ok), iconRes, cancelable);
    }

    public static void showBasicMessageDialogWithSingleAction(final Context context,
                                                              final String title,
                                                              final String message,
                                                              final MaterialDialog.SingleButtonCallback onPositive,
                                                              final String positiveText,
                                                              final int iconRes,
                                                              final boolean cancelable) {
        // Android never hands out 0 as a resource id, so 0 marks "no icon", and only the else
        // branch calls iconRes. Apart from that call and the order of the builder steps, both
        // branches set the same options.
        if (iconRes == 0) {
            ((Activity) context).runOnUiThread(() -> new MaterialDialog.Builder(context)
                    .content(message)
                    .titleColor(context.getResources().getColor(R.color.gray))
                    .contentColor(context.getResources().getColor(R.color.gray))
                    .backgroundColor(context.getResources().getColor(R.color.white_bg))
                    .positiveText(positiveText)
                    .positiveColor(context.getResources().getColor(R.color.green))
                    .title(title)
                    .cancelable(cancelable)
                    .onPositive(onPositive)
                    .titleGravity(GravityEnum.START)
                    .contentGravity(GravityEnum.START)
                    .buttonsGravity(GravityEnum.END)
                    .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context))
                    .show());
        } else {
            ((Activity) context).runOnUiThread(() -> new MaterialDialog.Builder(context)
                    .content(message)
                    .titleColor(context.getResources().getColor(R.color.gray))
                    .positiveText(positiveText)
                    .contentColor(context.getResources().getColor(R.color.gray))
                    .backgroundColor(context.getResources().getColor(R.color.white_bg))
                    .title(title)
                    .positiveColor(context.getResources().getColor(R.color.green))
                    .iconRes(iconRes)
                    .cancelable(cancelable)
                    .onPositive(onPositive)
                    .titleGravity(GravityEnum.START)
                    .contentGravity(GravityEnum.START)
                    .buttonsGravity(GravityEnum.END)
                    .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context))
                    .show());
        }
    }

    /**
     * Two-button dialog with neither title nor icon, where the caller chooses both button labels.
     */
    public static void showBasicMessageDialog(final Context context,
                                              final String message,
                                              final MaterialDialog.SingleButtonCallback onPositive,
                                              final MaterialDialog.SingleButtonCallback onNegative,
                                              final String positiveText,
                                              final String negativeText,
                                              final boolean cancelable) {
        ((Activity) context).runOnUiThread(() -> new MaterialDialog.Builder(context)
                .content(message)
                .titleColor(context.getResources().getColor(R.color.gray))
                .contentColor(context.getResources().getColor(R.color.gray))
                .backgroundColor(context.getResources().getColor(R.color.white_bg))
                .positiveColor(context.getResources().getColor(R.color.green))
                .negativeColor(context.getResources().getColor(R.color.gray_light))
                .positiveText(positiveText)
                .negativeText(negativeText)
                .cancelable(cancelable)
                .onNegative(onNegative)
                .onPositive(onPositive)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.END)
                .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context))
                .show());
    }

    /**
     * Single-button dialog labelled with the okay resource, a different string resource from the
     * ok used by the other methods. No negative text is set, so no negative button appears.
     */
    public static void showBasicMessageDialog(final Context context,
                                              final String message,
                                              final MaterialDialog.SingleButtonCallback onPositive,
                                              final boolean cancelable) {
        ((Activity) context).runOnUiThread(() -> new MaterialDialog.Builder(context)
                .content(message)
                .titleColor(context.getResources().getColor(R.color.gray))
                .contentColor(context.getResources().getColor(R.color.gray))
                .backgroundColor(context.getResources().getColor(R.color.white_bg))
                .positiveColor(context.getResources().getColor(R.color.green))
                .negativeColor(context.getResources().getColor(R.color.gray_light))
                .positiveText(R.string.okay)
                .cancelable(cancelable)
                .onPositive(onPositive)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .buttonsGravity(GravityEnum.END)
                .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context))
                .show());
    }

    /**
     * Unlike the message dialogs, this one is built and shown on the calling thread with no
     * Activity cast, so it must be called from the UI thread. itemsRes is a string-array resource
     * id, and the -1 passed to itemsCallbackSingleChoice means no item starts selected.
     */
    public static void showSingleChoiceListDialog(final Context context,
                                                  final String title,
                                                  final int itemsRes,
                                                  final MaterialDialog.ListCallbackSingleChoice choice) {
        new MaterialDialog.Builder(context)
                .title(title)
                .titleColor(context.getResources().getColor(R.color.gray))
                .items(itemsRes)
                .contentColor(context.getResources().getColor(R.color.gray))
                .backgroundColor(context.getResources().getColor(R.color.white_bg))
                .positiveColor(context.getResources().getColor(R.color.green))
                .itemsCallbackSingleChoice(-1, choice)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .itemsGravity(GravityEnum.END)
                .buttonsGravity(GravityEnum.END)
                .positiveText(R.string.ok)
                .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context)).show();
    }

    public static void showSingleChoiceListDialog(final Context context,
                                                  final String title,
                                                  final String[] items,
                                                  final MaterialDialog.ListCallbackSingleChoice choice) {
        // Same dialog as the resource-based overload, but the items come from an in-memory array;
        // the builder options are set in a different order with the same result.
        new MaterialDialog.Builder(context)
                .title(title)
                .items(items)
                .titleColor(context.getResources().getColor(R.color.gray))
                .itemsCallbackSingleChoice(-1, choice)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .itemsGravity(GravityEnum.END)
                .buttonsGravity(GravityEnum.END)
                .contentColor(context.getResources().getColor(R.color.gray))
                .backgroundColor(context.getResources().getColor(R.color.white_bg))
                .positiveColor(context.getResources().getColor(R.color.green))
                .positiveText(R.string.ok)
                .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context)).show();
    }


    /**
     * preselected holds zero-based indices of the items that start checked; for example, {0, 2}
     * checks the first and third entries. Like the other list dialogs, this runs on the calling
     * thread.
     */
    public static void showMultiChoiceListDialog(final Context context,
                                                 final Integer[] preselected,
                                                 final String title,
                                                 final int itemsRes,
                                                 final MaterialDialog.ListCallbackMultiChoice choice) {

        new MaterialDialog.Builder(context)
                .title(title)
                .titleColor(context.getResources().getColor(R.color.gray))
                .items(itemsRes)
                .itemsCallbackMultiChoice(preselected, choice)
                .titleGravity(GravityEnum.START)
                .contentGravity(GravityEnum.START)
                .itemsGravity(GravityEnum.END)
                .buttonsGravity(GravityEnum.END)
                .contentColor(context.getResources().getColor(R.color.gray))
                .backgroundColor(context.getResources().getColor(R.color.white_bg))
                .positiveColor(context.getResources().getColor(R.color.green))
                .positiveText(R.string.ok)
                .typeface(ConfigurationUtils.getLabelFont(context), ConfigurationUtils.getLabelFont(context)).show();
    }


}
