/*
 * Makes a blurred, downscaled snapshot of a view: getScreenshot draws the view into an ARGB_8888
 * bitmap of its current size, and the private blur shrinks that to a tenth per side without
 * filtering and runs RenderScript's intrinsic blur on it. The returned bitmap keeps the reduced
 * size, e.g. a 1080x1920 view yields a 108x192 bitmap.
 */
package com.calletro.il.ten.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurBuilder {
	private static final float BITMAP_SCALE = 0.1f;
	private static final float BLUR_RADIUS = 7.5f;

	public static Bitmap blur(View v) {
		return blur(v.getContext(), getScreenshot(v));
	}

	private static Bitmap blur(Context ctx, Bitmap image) {
		// The view must be laid out with nonzero size: a side under 5 pixels rounds to 0 here (4 *
		// 0.1 = 0.4), and creating a zero-sized bitmap throws.
		int width = Math.round(image.getWidth() * BITMAP_SCALE);
		int height = Math.round(image.getHeight() * BITMAP_SCALE);

		Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height,
				false);
		Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

		RenderScript rs = RenderScript.create(ctx);
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));
		Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
		Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
		theIntrinsic.setRadius(BLUR_RADIUS);
		theIntrinsic.setInput(tmpIn);
		theIntrinsic.forEach(tmpOut);
		tmpOut.copyTo(outputBitmap);
		// Frees the context with the script and allocations made in it.
		rs.destroy();

		return outputBitmap;
	}

	private static Bitmap getScreenshot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}
}
