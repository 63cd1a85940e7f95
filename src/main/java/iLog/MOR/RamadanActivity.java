/*
 * A live wallpaper that paints one bitmap opaque and fades a second one over it up and down,
 * redrawing about every 80 ms while visible. Becoming visible posts the draw runnable, while
 * hiding or destroying the surface cancels it; each draw then schedules the next.
 */
package iLog.MOR;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class RamadanActivity extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new MyWallpaperEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class MyWallpaperEngine extends Engine {
		Bitmap arBmp1;
		Bitmap arBmp2;
		Bitmap arBmp3, arBmp4;
		Bitmap arBmp[];
		/**
		 * f is the overlay alpha counter and fm its direction, 0 rising and 1 falling.
		 */
		int startx = 0, cx = -1, f = 0, fm = 0, ms = 20, wd = 0;
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};

		public MyWallpaperEngine() {

			BitmapFactory.Options myOptions = new BitmapFactory.Options();
			myOptions.inDither = true;
			myOptions.inScaled = true;
			myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			myOptions.inDither = false;
			myOptions.inPurgeable = true;

			arBmp1 = BitmapFactory.decodeResource(
					getApplicationContext().getResources(), R.drawable.mor1,
					myOptions);
			arBmp2 = BitmapFactory.decodeResource(
					getApplicationContext().getResources(), R.drawable.mor2);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible)
				handler.post(drawRunner);
			else
				handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			wd = width;
			super.onSurfaceChanged(holder, format, width, height);
		}

		void draw() {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			Paint pm = new Paint(Paint.ANTI_ALIAS_FLAG);
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = holder.lockCanvas();

			if (startx == 0) {
				cx = wd;
			}

			startx = 1;

			// lockCanvas can return null when no surface is ready; the frame is skipped but the
			// next one is still scheduled below.
			if (c != null) {
				c.drawColor(Color.BLACK);

				int f1 = f;
				// f peaks at 340, so from 240 up to 340 and back down to 240 the overlay holds at
				// alpha 220.
				if (f > 220)
					f1 = 220;

				p.setAlpha(f1);

				pm.setDither(true);

				c.drawBitmap(arBmp1, 0, 0, pm);
				c.drawBitmap(arBmp2, 0, 0, p);
				holder.unlockCanvasAndPost(c);
			}

			// Clearing first keeps only one pending runnable, so a post from onVisibilityChanged
			// does not double the frame rate.
			handler.removeCallbacks(drawRunner);
			handler.postDelayed(drawRunner, 80);

			// fade the overlay in and out by swinging the alpha up and down
			if (f <= 0)
				fm = 0;
			// Trace: f reaches 320, which is not above 320, so it climbs to 340 before turning
			// back.
			if (f > 320)
				fm = 1;

			if (fm == 0)
				f += 20;
			else
				f -= 20;

			if (fm == 0)
				ms += 5;
			else
				ms -= 5;

			cx -= 5;
		}
	}
}
