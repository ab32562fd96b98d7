package app.webview;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import common.TaggedPair;
import kr.co.dreameut.monthfood.R;

/**
 * Permission prompt that cannot be cancelled. Its single OK button is wired to DialogClickListener
 * case 2.
 */
public final class PermissionDialogFragment extends DialogFragment {
  public static final int $stable;
  public TaggedPair binding;

  @Override
  public final void O(FragmentManager manager, String tag) {
    try {
      BackStackRecord transaction = new BackStackRecord(manager);
      // Added under the tag "enddialog".
      transaction.e(0, this, "enddialog", 1);
      // add to the back stack without a name
      if (!transaction.h) {
        // The exception is caught below, so a transaction that refuses the back stack just leaves
        // the dialog unshown.
        throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
      }
      transaction.g = true;
      transaction.i = null;
      transaction.d(true);
    } catch (IllegalStateException e) {
    }
  }

  @Override
  public final View u(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.dialog_permission, container, false);
    AppCompatButton button = (AppCompatButton) com.bumptech.glide.e_2.l(view, R.id.btnPermissionOk);
    if (button == null) {
      String resourceName = view.getResources().getResourceName(R.id.btnPermissionOk);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    // first holds the root LinearLayout and second the OK button; both are read back below.
    this.binding = new TaggedPair(26, (LinearLayout) view, button);
    Dialog dialog = this.s0;
    Window window = dialog.getWindow();
    // Transparent window background.
    window.setBackgroundDrawable(new ColorDrawable(0));
    this.n0 = false;
    Dialog currentDialog = this.s0;
    if (currentDialog != null) {
      // Not cancelable, so the only way out is the button.
      currentDialog.setCancelable(false);
    }

    ((AppCompatButton) this.binding.second).setOnClickListener(new DialogClickListener(this, 2));
    return (LinearLayout) this.binding.first;
  }

  static {
    $stable = 0;
  }
}
