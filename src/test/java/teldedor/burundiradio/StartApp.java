package teldedor.burundiradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import teldedor.burundiradio.stubs.StubHost;

/**
 * The README's start: launches the app as Android would (the manifest's launcher entry), prints
 * the rows of the screen and writes a screenshot to target/. With -Drow=N it then taps row N and
 * shows the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubHost.start();
		Host.install();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		settle();
		show(activity, "target/screen-dashboard.png");
		String row = System.getProperty("row");
		if(row != null && row.length() > 0) {
			((ListView)activity.findViewById(android.R.id.list)).performItemClick(null, Integer.parseInt(row), 0);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if(next == null) {
				System.out.println("Row " + row + " opened nothing");
				return;
			}
			Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(nextClass, next).setup().get();
			settle();
			show(screen, "target/screen-" + nextClass.getSimpleName() + ".png");
		}
	}

	private static void settle() throws InterruptedException {
		for(int i = 0; i < 10; i++) {
			Host.run();
			Thread.sleep(50);
		}
		Host.run();
	}

	private static String texts(View view) {
		if(view instanceof TextView)
			return ((TextView)view).getText().toString();
		StringBuilder text = new StringBuilder();
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
			String child = texts(((ViewGroup)view).getChildAt(i));
			if(child.length() > 0)
				text.append(text.length() > 0 ? " | " : "").append(child);
		}
		return text.toString();
	}

	private static void show(Activity activity, String png) throws Exception {
		System.out.println("== " + activity.getTitle());
		ListView list = (ListView)activity.findViewById(android.R.id.list);
		ListAdapter adapter = list != null ? list.getAdapter() : null;
		for(int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			System.out.println(i + ": " + texts(row));
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png);
	}
}
