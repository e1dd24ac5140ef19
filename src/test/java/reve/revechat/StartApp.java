package reve.revechat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import chatserver.ChatServer;
import reve.revechat.activity.DashboardDriver;
import reve.revechat.activity.LoginActivity;
import reve.revechat.activity.MainActivity;
import reve.revechat.support.ProtocolClient;
import reve.revechat.support.TestServer;
import reve.revechat.support.TestSupport;

/**
 * The start command (not part of the default test run, see README):
 * starts the local chat server, points the app at it, launches MainActivity under Robolectric and
 * prints the screen it shows. With -Demail=.. -Dpassword=.. it signs in on that screen and prints the
 * dashboard; -Dvisitors=Name1,Name2 first connects such visitors to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ChatServer server = TestServer.startAndPointApp();
        System.out.println("chat server: " + server.wsUrl() + " , " + server.httpUrl());
        List<ProtocolClient> visitors = new ArrayList<>();
        DashboardDriver driver = new DashboardDriver();
        try {
            // An unset property gives one empty name, which is skipped. Visitors connect before
            // the app starts, so they are already on the server when it signs in.
            for (String name : System.getProperty("visitors", "").split(",")) {
                if (!name.trim().isEmpty()) {
                    visitors.add(ProtocolClient.visitor(server, name.trim()));
                }
            }
            ActivityController<MainActivity> main = driver.launch();
            String email = System.getProperty("email", "");
            // a fresh install has no saved sign-in, so the launcher opens LoginActivity over itself
            ActivityController<LoginActivity> login = driver.openLogin(main);
            System.out.println(DashboardDriver.screen(login.get()));
            if (email.isEmpty()) {
                return;
            }
            // Waits up to 20 s. settled is false if the server gave no answer in that time.
            boolean settled = driver.signIn(login.get(), email, System.getProperty("password", ""), 20000);
            // LoginActivity finishes only on a successful sign-in. Otherwise this prints the toast
            // from the refusal, or the timeout, and then the login screen.
            if (!login.get().isFinishing()) {
                System.out.println(settled ? "toast: " + ShadowToast.getTextOfLatestToast() : "no answer from the server");
                System.out.println(DashboardDriver.screen(login.get()));
                return;
            }
            driver.returnTo(main, login);
            // the visitor list follows the login reply
            TestSupport.idleUntil(() -> false, 1500);
            System.out.println(DashboardDriver.screen(main.get()));
        } finally {
            // Stops the app's services before closing the visitors and stopping the server, so the
            // app is no longer using the connection when the server goes away.
            driver.stopServices();
            for (ProtocolClient v : visitors) {
                v.close();
            }
            TestSupport.reset();
            server.stop();
        }
    }
}
