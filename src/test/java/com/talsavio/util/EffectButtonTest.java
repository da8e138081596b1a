/*
 * Builds EffectButtons from an image, from text, and from both, and checks the face bitmap in the
 * background and the state-list overlay in the foreground. Native graphics mode makes the bitmaps
 * really drawn, so sameAs compares real pixels.
 */
package com.talsavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;

import com.talsavio.skouthouchi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EffectButtonTest {

	private static Bitmap face(EffectButton pBtn) {
		// The background is an InsetDrawable wrapping a BitmapDrawable. The face is that bitmap.
		return ((BitmapDrawable)((InsetDrawable)pBtn.getBackground()).getDrawable()).getBitmap();
	}

	@Test
	public void imageTextAndBothMakeTheFaceUnderAPressedOverlay() {
		EffectButton pImage = new EffectButton(RuntimeEnvironment.getApplication());
		pImage.setImageResource(R.drawable.pb_close);
		assertEquals(64, face(pImage).getWidth());
		// The foreground overlay is a state list with three states, wrapped in an inset.
		assertEquals(3, ((StateListDrawable)((InsetDrawable)pImage.getDrawable()).getDrawable()).getStateCount());

		EffectButton pText = new EffectButton(RuntimeEnvironment.getApplication());
		pText.setTextResource(R.string.permission_next, 0, 0, 0.5f);
		// The text face with the 0, 0 and 0.5f arguments is 120 × 60 and not blank.
		assertEquals(Arrays.asList(120, 60), Arrays.asList(face(pText).getWidth(), face(pText).getHeight()));
		assertFalse(face(pText).sameAs(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888)));

		EffectButton pBoth = new EffectButton(RuntimeEnvironment.getApplication());
		pBoth.setBothResource(R.drawable.pb_close, R.string.permission_next, 0.5f);
		// The combined face keeps the image's height of 64, but its pixels differ from the
		// image-only face.
		assertEquals(64, face(pBoth).getHeight());
		assertFalse(face(pBoth).sameAs(face(pImage)));
	}
}
