/*
 * Runs the wallpaper service under Robolectric with native graphics and checks its manifest
 * registration, what it draws and when it draws. The engine draws into an 80x80 bitmap through a
 * proxy SurfaceHolder that counts posted frames. after() advances the main looper's clock and then
 * checks that count, so timing is asserted in frames rather than in real time.
 */
package iLog.MOR;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RamadanActivityTest {
	final Bitmap screen = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
	int frames;
	/**
	 * Counts each unlockCanvasAndPost. lockCanvas returns a canvas over screen only while frames
	 * is non-negative, so a negative count stands for a surface that can't be locked; every other
	 * call returns null.
	 */
	final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
				if (method.getName().equals("unlockCanvasAndPost"))
					frames++;
				return method.getName().equals("lockCanvas") && frames >= 0 ? new Canvas(screen) : null;
			});
	final RamadanActivity service = Robolectric.setupService(RamadanActivity.class);
	/**
	 * Built directly rather than through onCreateEngine, so that getSurfaceHolder can return the
	 * proxy.
	 */
	final RamadanActivity.MyWallpaperEngine engine = service.new MyWallpaperEngine() {
		@Override
		public SurfaceHolder getSurfaceHolder() {
			return holder;
		}
	};

	void after(int ms, int expectedFrames) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		assertEquals(expectedFrames, frames);
	}

	@Test
	public void androidFindsTheWallpaperByItsManifest() throws Exception {
		ResolveInfo found = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.serviceInfo.permission);
		assertEquals(RamadanActivity.class.getName(), new WallpaperInfo(service, found).getServiceName());
	}

	@Test
	public void drawsMor1WithMor2FadingInAndOutEvery80ms() {
		assertTrue(service.onCreateEngine() instanceof RamadanActivity.MyWallpaperEngine);
		engine.onVisibilityChanged(true);
		int[] seen = new int[35];
		for (int i = 0; i < seen.length; i++) {
			// The first sample idles 0 ms yet expects one frame, so becoming visible draws at
			// once; each later 80 ms step adds exactly one frame.
			after(i == 0 ? 0 : 80, i + 1);
			seen[i] = screen.getPixel(10, 10);
		}
		assertEquals(Color.BLACK, screen.getPixel(70, 70));
		assertEquals(0xFF1565C0, seen[0]);
		// At 880 ms the red channel is a 220:35 weighted mix of 0xFF and the first sample's 0x15,
		// within 2. The equal samples at 11 and 17, and at 0 and 34, show that the fade is
		// symmetric and returns to the first color.
		assertEquals(0xFF * 220 / 255 + 0x15 * 35 / 255, Color.red(seen[11]), 2);
		assertEquals(seen[11], seen[17]);
		assertEquals(seen[0], seen[34]);
	}

	@Test
	public void postsNoFramesWhileHiddenOrAfterTheSurfaceIsDestroyed() {
		frames = -1;
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(true);
		after(79, -1);
		frames = 0;
		after(1, 1);
		after(80, 2);
		engine.onVisibilityChanged(false);
		after(1000, 2);
		// Showing the engine again draws at once and again at 80 ms, taking the count from 2 to 4.
		engine.onVisibilityChanged(true);
		after(80, 4);
		engine.onSurfaceDestroyed(holder);
		after(1000, 4);
	}
}
