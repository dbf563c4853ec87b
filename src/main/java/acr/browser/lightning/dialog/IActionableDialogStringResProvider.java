/*
 * Supplies the texts an actionable dialog shows: its action label, a confirmation for a given
 * count, and an empty-state message.
 */
package acr.browser.lightning.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

public interface IActionableDialogStringResProvider
{
    public CharSequence getActionText(@NonNull Context context);
    public CharSequence getConfirmationText(@NonNull Context context, int count);
    public CharSequence getNothingText(@NonNull Context context);
}
