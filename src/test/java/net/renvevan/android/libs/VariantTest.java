/*
 * Exercises the Variant wrappers. Bundle-backed arrays chain their puts and return scalars,
 * objects and nested arrays, and a Bundle int[] reads back as an array that can be copied
 * elsewhere. A JSON array writes relative to a cursor set by MoveIndex. Cloning preferences into a
 * Bundle keeps plain text as String but stores URL text as a Uri.
 */
package net.renvevan.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VariantTest {
	@Test public void bundleArraysChainAndGiveBackWhatWasPut() {
		Variant.Array.BundleInterface a = new Variant.Array.BundleInterface();
		Variant.Array.PutInterface p = a.PutInterface();
		Variant.Interface object = Variant.PutInterface().Put("k", 5).Finish();
		Variant.Array.Interface inner = Variant.Array.PutInterface().Put(0, 6).Finish();
		// assertSame proves that each Put returns the same PutInterface, which is what makes the
		// chain work.
		assertSame(p, p.Put(0, 7).Put(1, "x").Put(2, object).Put(3, inner));
		assertEquals(7, a.Object(0));
		assertEquals("x", a.Object(1));
		// An object stored at index 2 reads back as a Variant, so its keys stay reachable.
		assertEquals(5, (int)a.Variant(2).Integer("k"));
		assertEquals(6, (int)a.Array(3).Integer(0));

		Bundle b = new Bundle();
		b.putIntArray("ints", new int[]{ 1, 2 });
		// A raw int[] in the Bundle reads back through the Array interface.
		Variant.Array.Interface ints = new Variant.BundleInterface(b).Array("ints");
		assertEquals(2, ints.Object(1));
		// Copies the bundle-backed array into a second Bundle under "copy", and the next line
		// reads it from there.
		Variant.Interface copy = new Variant.BundleInterface().PutInterface().Put("copy", ints).Finish();
		assertEquals(2, (int)copy.Array("copy").Integer(1));
		// Puts an array from another Bundle into this array.
		p.Put(4, ints);
		assertEquals(1, (int)a.Array(4).Integer(0));
	}

	@Test public void jsonArrayPutsNestedValuesAtTheCursor() {
		Variant.Array.JsonInterface a = new Variant.Array.JsonInterface();
		a.PutInterface().Put(0, 1).Put(1, 2).Put(2, 3);
		// With the cursor at 1, Put(0) lands at absolute index 1 and Put(1) at 2, as the reads
		// after MoveIndex(0) confirm.
		a.MoveIndex(1);
		a.PutInterface().Put(0, Variant.PutInterface().Put("k", 4).Finish()).Put(1, Variant.Array.PutInterface().Put(0, 5).Finish());
		a.MoveIndex(0);
		assertEquals(1, (int)a.Integer(0));
		assertEquals(4, (int)a.Variant(1).Integer("k"));
		assertEquals(5, (int)a.Array(2).Integer(0));
	}

	@Test public void preferenceTextStaysTextWhenCopied() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("variant", Context.MODE_PRIVATE);
		prefs.edit().putString("name", "plain text").putString("site", "http://example.com/").commit();
		Bundle b = new Bundle();
		// The plain sentence stays a String, while the URL text arrives as a Uri parcelable.
		Variant.Clone(new Variant.BundleInterface(b).PutInterface(), new Variant.PreferenceInterface(prefs));
		assertEquals("plain text", b.getString("name"));
		assertEquals(Uri.parse("http://example.com/"), b.getParcelable("site"));
	}
}
