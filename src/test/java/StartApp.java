import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ru.drarilix.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The start example, not a test: Robolectric plays the host. It boots the application named in
 * the manifest, launches the activity named by -Dstart.activity (default the catalog's
 * MainActivity), lets the main looper run, prints the texts on the screen (views and Compose
 * semantics) and writes a PNG of the window to target/start-&lt;activity&gt;.png.
 * Run: mvn test -Dtest=StartApp -Dstart.activity=ru.pelsatro.app.MainForm
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "ru.drarilix.catalog.app.MainActivity");
        Class<?> cls;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("start: " + name + " is still out of the build (see build/left-out and README.md)");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String route = System.getProperty("start.route");
        if (route != null) intent.putExtra("Route", route);
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("start: " + name + " shows " + texts.size() + " texts");
        for (String t : texts) System.out.println("  | " + t);
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: window written to " + png.getAbsolutePath());
    }

    private static void collect(View view, List<String> texts) throws Exception {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) texts.add(t.toString());
        }
        collectCompose(view, texts);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Compose content: the semantics tree of an AndroidComposeView, read by reflection. */
    private static void collectCompose(View view, List<String> texts) throws Exception {
        Method owner;
        try {
            owner = view.getClass().getMethod("getSemanticsOwner");
        } catch (NoSuchMethodException e) {
            return;
        }
        Object semanticsOwner = owner.invoke(view);
        // getAllSemanticsNodes is a Kotlin extension function: a static method of SemanticsOwnerKt
        Class<?> ownerType = Class.forName("androidx.compose.ui.semantics.SemanticsOwner");
        Method all = Class.forName("androidx.compose.ui.semantics.SemanticsOwnerKt")
                .getMethod("getAllSemanticsNodes", ownerType, boolean.class, boolean.class);
        for (Object node : (List<?>) all.invoke(null, semanticsOwner, true, true)) {
            Object config = node.getClass().getMethod("getConfig").invoke(node);
            for (Object entry : (Iterable<?>) config) {
                Object key = ((java.util.Map.Entry<?, ?>) entry).getKey();
                String keyName = String.valueOf(key.getClass().getMethod("getName").invoke(key));
                if (keyName.equals("Text") || keyName.equals("EditableText") || keyName.equals("ContentDescription")) {
                    Object value = ((java.util.Map.Entry<?, ?>) entry).getValue();
                    for (Object text : value instanceof List ? (List<?>) value : List.of(value)) {
                        if (!String.valueOf(text).isEmpty()) texts.add(String.valueOf(text));
                    }
                }
            }
        }
    }
}
