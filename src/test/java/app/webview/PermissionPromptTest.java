/*
 * Checks the permission prompt MainActivity shows on start, which is found under the fragment tag
 * "enddialog". Back must not close it, while its OK button must close it and request exactly the
 * camera permission. The camera's PermissionInfo is registered after setup but before the prompt
 * is looked up, so the package manager knows the permission before the button asks for it.
 */
package app.webview;

import static com.kakao.ad.TestSupport.settle;
import static com.kakao.ad.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.dreameut.monthfood.MainActivity;
import kr.co.dreameut.monthfood.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionPromptTest {
    @Test
    public void okClosesThePromptAndAsksForTheCameraWhileBackCannotCancelIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The platform's definition of the camera permission, which Robolectric's device lacks.
        PermissionInfo camera = new PermissionInfo();
        camera.name = Manifest.permission.CAMERA;
        // A dangerous protection level is what makes camera a runtime permission that has to be
        // requested from the user.
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(activity.getPackageManager()).addPermissionInfo(camera);

        waitUntil("the prompt", () -> activity.getSupportFragmentManager().findFragmentByTag("enddialog") != null);
        PermissionDialogFragment prompt =
                (PermissionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("enddialog");
        // Back is sent straight to the dialog, so this checks the dialog's own cancel handling
        // rather than the activity's.
        prompt.getDialog().onBackPressed();
        // Gives a dismissal 200 ms to run, if one were posted, before the dialog is checked for
        // still showing.
        settle(200);
        assertTrue(prompt.getDialog().isShowing());

        prompt.getView().findViewById(R.id.btnPermissionOk).performClick();
        waitUntil("the prompt to close", () -> !prompt.isAdded());
        // getLastRequestedPermission holds the array passed to the last permission request, so the
        // request must name the camera and nothing else.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
