/*
 * The start command (see README): opens the app under Robolectric, its host here, against the
 * stand-in server, and writes what the screen shows: its visible texts to target/screen.txt and
 * standard output, and a picture to target/screen.png. The system property screen names the
 * activity (com.syravio.HomePage unless set). The login screen is not part of this code, so a
 * demo agent is signed in.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allmodulelib.model.UserSession;
import com.nornenix.data.AepsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            UserSession.setLogin("9876543210", "demo");
            AepsConfig.setSession("demo-session", "demo-key");
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
                    System.getProperty("screen", "com.syravio.HomePage"));
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts.append("-- dialog --\n");
                collect(dialog.getWindow().getDecorView(), texts);
            }
            Files.createDirectories(Paths.get("target"));
            Files.write(Paths.get("target/screen.txt"), texts.toString().getBytes(StandardCharsets.UTF_8));
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + screen.getSimpleName() + " ==\n" + texts + "(picture: target/screen.png)");
        } finally {
            server.stop();
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
