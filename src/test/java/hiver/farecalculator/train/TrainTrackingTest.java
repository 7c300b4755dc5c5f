/*
 * Opens the tracking screen in Robolectric with a title and url extra and checks that its WebView
 * loaded that url. Send with an empty code field sets an error on the field and starts nothing;
 * with a code typed, it starts an SMS-compose intent.
 */
package hiver.farecalculator.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import hiver.farecalculator.R;
import hiver.farecalculator.ui.tracking.TrainTrackingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Train Tracking shows its page and prepares the tracking SMS for a train code. */
@RunWith(RobolectricTestRunner.class)
public class TrainTrackingTest {

    @Test
    public void sendPreparesTheTrackingSmsAndAnEmptyCodeAsksForOne() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TrainTrackingActivity.class)
                .putExtra("title", "Train Tracking").putExtra("url", "https://train.example/tracking.html");
        TrainTrackingActivity screen = Robolectric.buildActivity(TrainTrackingActivity.class, start).setup().get();
        assertEquals("https://train.example/tracking.html", shadowOf((android.webkit.WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        EditText code = screen.findViewById(R.id.edtCode);

        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(screen.getString(R.string.enter_train_code), code.getError().toString());
        // getNextStartedActivity removes the intent it returns, so null here proves the empty
        // click started nothing, and the later call sees only the second click's intent.
        assertNull(shadowOf(screen).getNextStartedActivity());

        code.setText("721");
        screen.findViewById(R.id.btnSend).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:16318", sms.getData().toString());
        // The body joins the prefix TR and the typed code with one space.
        assertEquals("TR 721", sms.getStringExtra("sms_body"));
    }
}
