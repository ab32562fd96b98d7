/*
 * Non-cancelable dialog with a single confirm button, shown on a transparent window. show adds the
 * fragment under a fixed tag and puts the transaction on the back stack, ignoring
 * IllegalStateException. onCreateView inflates the layout, checks that the button exists, stores
 * the root and button in the binding's first and second slots, and wires the button to a
 * DialogClickListener with code 2.
 */
package app.webview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import common.TaggedPair;
import kr.co.dreameut.monthfood.R;

public final class PermissionDialogFragment extends DialogFragment {
  public TaggedPair binding;

  @Override
  public final void show(FragmentManager manager, String tag) {
    try {
      FragmentTransaction transaction = manager.beginTransaction();
      // The tag argument is ignored in favour of the fixed tag "enddialog".
      transaction.add(this, "enddialog");
      // add to the back stack without a name
      transaction.addToBackStack(null);
      // Allowing state loss lets the commit go through even after the activity has saved its
      // state, at the risk that the dialog is not restored later.
      transaction.commitAllowingStateLoss();
    } catch (IllegalStateException e) {
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_permission, container, false);
    AppCompatButton button = view.findViewById(R.id.btnPermissionOk);
    // A layout without btnPermissionOk fails at once with the resource name in the message.
    if (button == null) {
      String resourceName = view.getResources().getResourceName(R.id.btnPermissionOk);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    this.binding = new TaggedPair(26, (LinearLayout) view, button);
    Dialog dialog = getDialog();
    // Relies on DialogFragment having created the dialog before onCreateView, as it does when the
    // fragment is shown as a dialog.
    Window window = dialog.getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Set on both the fragment and its dialog, so only the button's handler can close it.
    setCancelable(false);
    Dialog currentDialog = getDialog();
    if (currentDialog != null) {
      currentDialog.setCancelable(false);
    }

    ((AppCompatButton) this.binding.second).setOnClickListener(new DialogClickListener(this, 2));
    return (LinearLayout) this.binding.first;
  }
}
