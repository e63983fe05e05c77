package com.evtetra.studentloans;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtetra.studentloans.ui.homepage.HomeActivity;

/**
 * The start: the host creates StudentLoanApplication and the launcher activity from the manifest, against the
 * backend stand-in, and the screen is saved to target/home.png. Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		final View screen = home.getWindow().getDecorView();
		// Wait for the news list and the first banner image before drawing, so the saved picture
		// shows loaded content.
		waitFor(() -> ((ListView) screen.findViewById(R.id.news_list)).getAdapter() != null);
		final ViewGroup banner = (ViewGroup) screen.findViewById(R.id.banner);
		waitFor(() -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
			// PNG is lossless, so the quality value 100 has no effect. The target directory must
			// already exist.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
