/*
 * Robolectric tests for MessageDialog, SelectText, GifView and the toolbar's more popup, each on a
 * fresh Host built through ControlsTest.host(). The GifMovie shadow, registered by @Config, reads
 * a GIF's size and frame delays with javax.imageio and logs each draw as time@x,y. That lets
 * playback timing and placement be compared as strings. screen() puts one view at a fixed size
 * into a laid-out 320x480 root, so touch x values are predictable. Time moves forward by idling
 * the main looper for set spans.
 */
package valsazo.android.gtma.components.a_control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import valsazo.android.gtma.AppHarness;
import valsazo.android.gtma.LibResFactory;
import valsazo.android.gtma.lib.control.GifView;
import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.util.MessageDialog;

/** MessageDialog, SelectText, GifView and the toolbar's "more" popup (MenuPopWindow). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoreControlsTest.GifMovie.class)
public class MoreControlsTest {
	/**
	 * Stand-in for the native GIF decoder behind android.graphics.Movie, which Robolectric leaves out: size and frame
	 * delays read with javax.imageio; each drawn frame is noted as "time@x,y".
	 */
	@Implements(Movie.class)
	public static class GifMovie {
		/**
		 * The size and total duration are filled in by decodeStream. time holds the last value
		 * passed to setTime and is written into each draw entry.
		 */
		int width, height, duration, time;
		final List<String> drawn = new ArrayList<>();

		@Implementation
		protected static Movie decodeStream(InputStream is) throws Exception {
			// javax.imageio's GIF reader reads the first frame's size and every frame's metadata.
			ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
			r.setInput(ImageIO.createImageInputStream(is));
			// Movie is built through its long constructor by reflection, and then its shadow is
			// filled in.
			Movie m = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
			GifMovie s = Shadow.extract(m);
			s.width = r.getWidth(0);
			s.height = r.getHeight(0);
			// GIF delayTime counts hundredths of a second, so each frame adds 10 × delay ms. Three
			// frames at 25 give 750.
			for (int i = 0, n = r.getNumImages(true); i < n; i++)
				s.duration += 10 * Integer.parseInt(((IIOMetadataNode) ((IIOMetadataNode) r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0"))
						.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
			return m;
		}

		@Implementation
		protected int width() {
			return width;
		}

		@Implementation
		protected int height() {
			return height;
		}

		@Implementation
		protected int duration() {
			return duration;
		}

		@Implementation
		protected boolean setTime(int t) {
			// Every time is accepted and simply stored for the next draw.
			time = t;
			return true;
		}

		@Implementation
		protected void draw(Canvas canvas, float x, float y) {
			drawn.add(time + "@" + x + "," + y);
		}
	}

	static LinearLayout screen(Host host, View v, int w, int h) {
		LinearLayout root = new LinearLayout(host);
		host.setContentView(root);
		root.addView(v, w, h);
		// The root is 320x480 exactly; the view keeps the w by h size it was added with.
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 480);
		return root;
	}

	@Test
	public void messageDialogShowsTheTextAndPlaysItsSound() throws Exception {
		Host host = new ControlsTest().host();
		ILibRes res = LibResFactory.getLibRes();
		MessageDialog.show(host, "扫描", "条码无效", "error");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("扫描", shadowOf(d).getTitle().toString());
		assertEquals("条码无效", shadowOf(d).getMessage().toString());
		SoundPool pool = ReflectionHelpers.getStaticField(MessageDialog.class, "soundPool");
		// Firing the load callback lets MessageDialog play the error sound it loaded for type
		// error.
		shadowOf(pool).notifyResourceLoaded(res.getRawErrorFileResId(), true);
		AppHarness.idle();
		assertTrue(shadowOf(pool).wasResourcePlayed(res.getRawErrorFileResId()));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		assertFalse(d.isShowing());
		// The positive button closes the dialog, and the static sound pool is then null.
		assertNull(ReflectionHelpers.getStaticField(MessageDialog.class, "soundPool"));

		// With no screen nothing is shown, so the latest dialog is still d.
		MessageDialog.show(null, "扫描", "没有界面时不显示");
		assertEquals(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void selectTextFiresOnlyOnItsIcon() throws Exception {
		Host host = new ControlsTest().host();
		SelectText sel = new SelectText(host);
		screen(host, sel, 300, 60);
		List<View> clicks = new ArrayList<>();
		sel.setOnClickListener(clicks::add);
		sel.setEnabled(true); // a choose-only field: the icon shows
		// The icon's centre: the right edge at 300, minus the right padding, minus half the icon's
		// width.
		int icon = 300 - sel.getPaddingRight() - sel.getCompoundDrawables()[2].getIntrinsicWidth() / 2;
		// x = 10 is far from the icon, so no click listener fires.
		ControlsTest.tap(sel, 10);
		assertEquals(0, clicks.size());
		ControlsTest.tap(sel, icon);
		assertEquals(1, clicks.size());
		sel.setEnabled(false); // no icon, nothing to choose
		// The same x that clicked before now does nothing.
		ControlsTest.tap(sel, icon);
		assertEquals(1, clicks.size());
	}

	@Test
	public void gifViewPlaysFittedAndCentredAndHoldsWhenPaused() throws Exception {
		Host host = new ControlsTest().host();
		GifView gif = new GifView(host);
		gif.setMovieResource(LibResFactory.getLibRes().getDrawableGifRecordDocTakeAudioActivityResId());
		GifMovie movie = Shadow.extract(gif.getMovie());
		assertEquals(750, movie.duration); // 3 frames of 250 ms
		// 16x16 fitted into 64x32 is drawn at scale 2, centred 16 px in (8 before scaling)
		gif.measure(View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.AT_MOST));
		// The 16 px high image fitted to a 32 px limit gives scale 2, so the view asks for 32 wide
		// and not the 64 allowed.
		assertEquals(32, gif.getMeasuredWidth());
		assertEquals(32, gif.getMeasuredHeight());
		gif.layout(0, 0, 64, 32);
		Canvas c = new Canvas(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
		// Idling adds up: the clock stands at 0, 300 and 900 ms. Movie time is the elapsed time
		// modulo 750, so the draws are at 0, 300 and 150.
		for (int ms : new int[]{0, 300, 600}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			gif.draw(c);
		}
		// While paused, 200 ms pass but the draw stays at 150.
		gif.setPaused(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		gif.draw(c);
		// After resuming, 100 ms more give 250, so the paused span is not counted.
		gif.setPaused(false); // goes on from the held frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		gif.draw(c);
		assertEquals("[0@8.0,0.0, 300@8.0,0.0, 150@8.0,0.0, 150@8.0,0.0, 250@8.0,0.0]", movie.drawn.toString());
	}

	@Test
	public void moreButtonOpensThePopupWithItsButtons() throws Exception {
		Host host = new ControlsTest().host();
		GTToolBar bar = new GTToolBar(host);
		List<String> clicked = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			GTToolButton b = new GTToolButton(host);
			b.setText("b" + i);
			b.setGtID("b" + i);
			// The first two buttons go in the bar itself and the last two in the more popup.
			b.setDisplayMode(i < 2 ? GTToolButton.TB_DISPLAYMODE_TOOLBAR : GTToolButton.TB_DISPLAYMODE_MORE);
			b.setOnClickListener(v -> clicked.add(((GTToolButton) v).getGtID()));
			bar.addButton(b);
		}
		screen(host, bar, 320, 100);
		// The two bar buttons plus the more button that the bar adds.
		assertEquals(3, bar.getChildCount());
		GTToolButton more = (GTToolButton) bar.getChildAt(2);
		assertEquals("更多", more.getText());
		// A down alone toggles the popup; no up is sent.
		ControlsTest.touch(more, MotionEvent.ACTION_DOWN, 5);
		assertTrue(more.popupWindow.isShowing());
		assertEquals("收起", more.getText());
		// The popup's bar holds b2 and b3 in the order they were added.
		assertEquals(2, more.popupWindow.topToolBar.getChildCount());
		assertEquals(bar.GetGtButton("b2"), more.popupWindow.topToolBar.getChildAt(0));
		assertEquals(bar.GetGtButton("b3"), more.popupWindow.topToolBar.getChildAt(1));
		ControlsTest.touch(more, MotionEvent.ACTION_DOWN, 5); // pressed again: closed
		assertFalse(more.popupWindow.isShowing());
		assertEquals("更多", more.getText());

		// a button chosen in the popup acts and closes it
		ControlsTest.touch(more, MotionEvent.ACTION_DOWN, 5);
		// Clicking a popup button runs its own listener and closes the popup.
		bar.GetGtButton("b3").performClick();
		assertEquals("[b3]", clicked.toString());
		assertFalse(more.popupWindow.isShowing());
		assertEquals("更多", more.getText());
	}
}
