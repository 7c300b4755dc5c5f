/*
 * Opens ChaloActivity with Chalo as its service and checks its name, its logo and both call
 * controls. It then checks which address the Facebook control opens as the package manager learns
 * of more handlers. The Facebook checks run in order on one screen, and each adds a handler to
 * Robolectric's package manager before the next click.
 */
package hiver.farecalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import hiver.farecalculator.ui.chalo.view.ChaloActivity;
import host.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Chalo's screen, its call and its Facebook page. */
@RunWith(RobolectricTestRunner.class)
public class ChaloActivityTest {
    private static final Uri WEB_PAGE = Uri.parse("https://web.facebook.com/example.page");
    private static final Uri APP_PAGE = Uri.parse("fb://page/000000000000000");

    @Test
    public void showsChaloAndOpensTheDialerAndItsFacebookPage() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChaloActivity.class).putExtra("service", "Chalo");
        ChaloActivity screen = Robolectric.buildActivity(ChaloActivity.class, start).setup().get();
        assertEquals("Chalo", ((TextView) screen.findViewById(R.id.tvServiceName)).getText().toString());
        ImageView logo = screen.findViewById(R.id.ivLogo);
        // The logo is set asynchronously, so the test polls with PhoneStart.waitUntil until a
        // bitmap is present, then checks which drawable resource it was decoded from.
        assertTrue(PhoneStart.waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable));
        assertEquals(R.drawable.chalo, shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromResId());

        for (int view : new int[]{R.id.tvCallNow, R.id.llCall}) {
            screen.findViewById(view).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked only
            // against its own intent.
            Intent dial = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:+10000000000", dial.getDataString());
        }

        ShadowPackageManager packages = shadowOf(screen.getPackageManager());
        screen.findViewById(R.id.llFacebook).performClick();
        // With no handler for either address, the click must start nothing at all.
        assertNull("nothing can open the page", shadowOf(screen).getNextStartedActivity());

        // A browser that handles only the web address makes the click open the web page.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, WEB_PAGE), handler("com.android.browser"));
        screen.findViewById(R.id.llFacebook).performClick();
        assertEquals(WEB_PAGE, shadowOf(screen).getNextStartedActivity().getData());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the Facebook package is installed and resolves the fb page address, the click opens
        // that address instead of the web page.
        packages.installPackage(facebook);
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, APP_PAGE), handler(facebook.packageName));
        screen.findViewById(R.id.llFacebook).performClick();
        assertEquals(APP_PAGE, shadowOf(screen).getNextStartedActivity().getData());
    }

    /**
     * Builds the minimal ResolveInfo that the shadow package manager can list as a handler for an
     * intent.
     */
    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }
}
