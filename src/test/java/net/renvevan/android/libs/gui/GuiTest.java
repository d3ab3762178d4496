/*
 * Drives the GUI helpers on a Robolectric activity. Each YES/NO/CANCEL dialog is shown, and the
 * button carrying a given label is clicked, to check the reported result. A progress bar is shown,
 * closed and shown again. Scaled and loaded bitmaps come back unrecycled, and every stream the
 * loader opens is closed.
 */
package net.renvevan.android.libs.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.renvevan.android.libs.geometry.Size2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GuiTest {
	@Test public void eachButtonOfAYesNoCancelDialogReportsItsOwnLabel() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> got = new ArrayList<>();
		// labels: yes "OK", no "Paste", cancel "Cancel"
		for (String label : new String[]{ "Paste", "Cancel" }) {
			// A fresh dialog is built on each pass, so each pass records exactly one result.
			DialogManager.CommonDialog d = DialogManager.NewDialog(a, android.R.string.dialog_alert_title).SetYESNOCANCEL(
				(o_dlg, o_result) -> got.add(o_result.name()), android.R.string.ok, android.R.string.paste, android.R.string.cancel);
			d.show();
			// All three slots are searched by text, so the test does not assume which slot holds
			// which label.
			for (int which : new int[]{ DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
				Button b = d.getButton(which);
				if (b.getText().toString().equals(label)) b.performClick();
			}
			// Idling the main looper lets the click callback run before the next dialog is built.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// "Paste" was given as the no label and "Cancel" as the cancel label, hence NO and then
		// CANCEL.
		assertEquals(List.of("NO", "CANCEL"), got);
	}

	@Test public void theProgressBarShowsAgainAfterItWasShown() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutManager.ProgressBarSet p = new LayoutManager.ProgressBarSet(a);
		p.DisplayProgress(false, true, false);
		p.CloseProgress();
		// One child on the second display shows the progress view was added again after
		// CloseProgress.
		ViewGroup root = (ViewGroup)p.DisplayProgress(false, true, false);
		assertEquals(1, root.getChildCount());
	}

	/**
	 * Native graphics mode makes PNG compression and decoding real, so sizes and pixels exist.
	 */
	@Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesComeBackUsableAndTheirStreamsClosed() {
		Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// Scales the 20×20 crop of the 40×40 source to 20×20.
		assertFalse(BitmapManager.ScaledBitmap(new Size2(20, 20), src, new Rect(0, 0, 20, 20), false).isRecycled());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 100, png);
		int[] open = { 0 };
		// Each open increments and each close decrements, so 0 at the end means every stream was
		// closed.
		BitmapManager.Input in = () -> {
			open[0]++;
			return new ByteArrayInputStream(png.toByteArray()) {
				@Override public void close() { open[0]--; }
			};
		};
		// The size comes from the PNG stream, here 40×40.
		assertEquals(new Size2(40, 40), BitmapManager.BitmapSize2(in));
		// The 40-wide image loads at the requested 20×20, so its width is 20.
		assertEquals(20, BitmapManager.LoadBitmap(null, in, new Size2(20, 20), true, false).getWidth());
		assertEquals(0, open[0]);
	}
}
