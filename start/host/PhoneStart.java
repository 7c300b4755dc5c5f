package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import fareserver.FareServer;
import hiver.farecalculator.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine, where Robolectric is the Android host: starts the replacement
 * server from stubs/, points the app at it, lets the host create the application and launch the
 * manifest's MAIN/LAUNCHER activity, waits for its requests and prints what the landing screen
 * shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        FareServer server = startServer(new File("stubs/server/data"));
        try {
            String appPackage = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(appPackage);
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

            ViewPager banners = screen.findViewById(R.id.vpBanner);
            waitUntil(() -> banners.getAdapter() != null);

            System.out.println("Started " + launcher.getName() + " against " + server.baseUrl());
            for (View row : bindAll(screen.findViewById(R.id.rvServices))) {
                RecyclerView tiles = row.findViewById(R.id.rvServices);
                if (tiles == null) {
                    System.out.println("[custom ad row]");
                    continue;
                }
                List<String> services = new ArrayList<>();
                for (View tile : bindAll(tiles)) {
                    services.add(((TextView) tile.findViewById(R.id.tvService)).getText().toString());
                }
                System.out.println(((TextView) row.findViewById(R.id.tvTitle)).getText() + ": " + String.join(", ", services));
            }
            System.out.println("Banners: " + (banners.getAdapter() == null ? 0 : banners.getAdapter().getCount()));
            Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < drawer.size(); i++) {
                items.add(drawer.getItem(i).getTitle().toString());
            }
            System.out.println("Drawer: " + String.join(", ", items));
        } finally {
            server.stop();
        }
    }

    /** Starts the replacement server on a free port and points the app at it. */
    public static FareServer startServer(File dataDir) throws Exception {
        FareServer server = FareServer.start(0, dataDir);
        System.setProperty("fare.server", server.baseUrl());
        return server;
    }

    /** Runs the main looper, as the host would, until the condition holds or about 10 s pass. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Each row of a list as the list's own adapter creates and binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<View> bindAll(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }
}
