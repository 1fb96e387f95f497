/*
 * Runs a scripted permission session in Robolectric rather than asserting anything, printing each
 * step to standard output. A bare activity stands in as the game. For each entry in the
 * comma-separated `answers` system property (default `allow`), it starts a request through
 * `UtilsTest.request`. It then plays that answer on the system dialog or on the app settings
 * screen. Afterwards it prints a warning if storage is still denied and shows that the started
 * `AutoCloseActivity` finishes on create.
 */
package com.telvinix.resourcesmanager;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Start example, no test: plays the game, and a user who gives -Danswers.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("Storage permissions granted: " + Utils.isPermissionsGranted(game));
        // For example, `-Danswers=deny,deny,allow` gives three rounds; any value other than
        // `allow` or `deny` acts as a denial without rationale.
        for (String answer : System.getProperty("answers", "allow").split(",")) {
            System.out.println("Request, answered " + answer + ":");
            RequestPermissionsActivity activity = UtilsTest.request(game,
                    granted -> System.out.println("  callback: " + granted));
            // Granting before answering means the activity and the final `isPermissionsGranted`
            // check both see the grant.
            if (answer.equals("allow")) {
                shadowOf(game.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
            }
            // A recorded request means the activity showed the system dialog; with none, it opened
            // the settings screen instead.
            if (shadowOf(activity).getLastRequestedPermission() != null) {
                System.out.println("  permission dialog");
                // The rationale is true only after `deny`, so the next round asks again; after any
                // other denial it opens settings.
                shadowOf(game.getPackageManager())
                        .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, answer.equals("deny"));
                UtilsTest.answer(activity, answer.equals("allow"));
            } else {
                Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
                System.out.println("  settings screen: " + settings.getAction() + " " + settings.getData());
                shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            }
            System.out.println("  activity closed: " + activity.isFinishing());
        }
        if (!Utils.isPermissionsGranted(game)) {
            // `ShadowLog` echoes log calls only while `stream` is set, so it is cleared again
            // right after the warning.
            ShadowLog.stream = System.out;
            Utils.logWarn("Storage permissions are still denied");
            ShadowLog.stream = null;
        }
        Utils.runAutoCloseActivity(game);
        // Robolectric only records the started intent, so a fresh activity is built from it to run
        // `onCreate`.
        System.out.println("AutoCloseActivity closed itself: " + Robolectric.buildActivity(
                AutoCloseActivity.class, shadowOf(game).getNextStartedActivity()).create().get().isFinishing());
    }
}
