package hiver.farecalculator;

import fareserver.FareServer;
import host.PhoneStart;

import java.io.File;

import org.junit.rules.ExternalResource;

/** Runs the replacement server from stubs/ around each test, with the app pointed at it. */
public class ServerRule extends ExternalResource {
    private FareServer server;

    @Override
    protected void before() throws Exception {
        server = PhoneStart.startServer(new File("stubs/server/data"));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("fare.server");
    }

    public FareServer get() {
        return server;
    }
}
