/*
 * Exercises the `Utils` entry points against a bare Robolectric host activity, calling them the
 * way the game does. `request` invokes the non-public `requestPermissions` reflectively. It then
 * builds the `RequestPermissionsActivity` from the intent the host recorded, since Robolectric
 * does not launch it. `answer` feeds one uniform result back for the dialog that activity last
 * requested. The tests check that both storage permissions are needed, that cancel or a denial
 * with rationale asks again, that a denial without rationale falls back to app settings, the
 * auto-close activity, and the log tag. JUnit makes a new instance per test, so `game` and
 * `results` start fresh each time.
 */
package com.telvinix.resourcesmanager;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's jobs, started as the game starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * A new host has no permissions granted, which the first assertion relies on.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects each callback value in the order it is delivered, across several requests in one
     * test.
     */
    private final List<Boolean> results = new ArrayList<>();

    // As the game calls it over JNI; then runs the activity it starts.
    static RequestPermissionsActivity request(Activity game,
            RequestPermissionsActivity.RequestPermissionsCallback callback) throws Exception {
        // The method is found by its exact parameter types and opened with `setAccessible`; the
        // `null` receiver in `invoke` works only because it is static.
        Method method = Utils.class.getDeclaredMethod("requestPermissions", Context.class,
                RequestPermissionsActivity.RequestPermissionsCallback.class);
        method.setAccessible(true);
        method.invoke(null, game, callback);
        // `setup` runs create, start and resume, so the activity issues its permission request or
        // starts settings before it is returned.
        return Robolectric.buildActivity(RequestPermissionsActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
    }

    static void answer(RequestPermissionsActivity activity, boolean allow) {
        // Both entries get the same result because two permissions are requested; passing the
        // dialog's own request code lets the activity match it.
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        ShadowActivity.PermissionsRequest dialog = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(dialog.requestCode, dialog.requestedPermissions,
                new int[]{result, result});
    }

    @Test
    public void permissionsAreGrantedOnlyWhenBothAre() {
        assertFalse(Utils.isPermissionsGranted(game));
        shadowOf(game.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        assertTrue(Utils.checkPermissionGranted(game, READ_EXTERNAL_STORAGE));
        assertFalse(Utils.isPermissionsGranted(game));
        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(Utils.isPermissionsGranted(game));
    }

    @Test
    public void cancelOrDenialWithRationaleAsksAgainAndGrantCloses() throws Exception {
        // With a rationale shown, a denial leads to asking again rather than to settings.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // Empty arrays are what Android delivers for a cancelled dialog; this still reports
        // `false`, so the three requests yield `false`, `false`, `true`.
        request(game, results::add).onRequestPermissionsResult(7377, new String[0], new int[0]);
        answer(request(game, results::add), false);
        RequestPermissionsActivity activity = request(game, results::add);
        answer(activity, true);
        assertEquals(List.of(false, false, true), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denialWithoutRationaleOpensSettingsNextTime() throws Exception {
        // The rationale is left at its default of false here, so this denial makes the next
        // request open settings instead of the dialog.
        answer(request(game, results::add), false);
        RequestPermissionsActivity activity = request(game, results::add);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.welberex.beholder2.free", settings.getDataString());

        // Granting before the settings screen returns lets the activity report `true` even though
        // the result is `RESULT_CANCELED`.
        shadowOf(game.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(false, true), results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoCloseActivityClosesOnCreate() {
        Utils.runAutoCloseActivity(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AutoCloseActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(AutoCloseActivity.class, started).create().get().isFinishing());
    }

    @Test
    public void logWarnLogsAtWarningUnderTag() {
        Utils.logWarn("denied");
        // The whole log item is compared: warning level, tag, message and no throwable.
        assertEquals(List.of(new ShadowLog.LogItem(Log.WARN, "TelvinixResourceManager", "denied", null)),
                ShadowLog.getLogsForTag("TelvinixResourceManager"));
    }
}
