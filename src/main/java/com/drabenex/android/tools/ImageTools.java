/*
 * Loads and shrinks images, supplies icons from a resource array and switches icon appearance.
 * Decoding takes two passes, bounds first, then pixels with a sample size from computeSampleSize,
 * so large images come out smaller than full size; toJpegBytes turns a bitmap back into JPEG
 * bytes.
 */
package com.drabenex.android.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.teachertoolfree.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageTools {
	
	/**
	 * Takes the larger of the rounded height and width ratios, or 1 when the image fits: 4000x3000
	 * against a 1000x1000 limit gives height 3 and width 4, so 4; 1100x900 against the same limit
	 * rounds 1.1 to 1.
	 */
	private static int computeSampleSize(int outWidth, int outHeight, int maxW, int maxH) {	
	    int sampleSize = 1;

	    if (outHeight > maxH || outWidth > maxW) {
	         sampleSize = Math.round((float) outHeight / maxH);
	         int widthSample = Math.round((float) outWidth / maxW);
	         if(sampleSize <= widthSample){
	        	 sampleSize=  widthSample;
	         }
	          
	    }
	    return sampleSize;
	}
	
	/**
	 * Makes two passes: the first reads only the bounds, the second decodes with the sample size.
	 * The URI must be readable twice; each stream is closed after its pass.
	 */
	public static Bitmap decodeScaledBitmap(Uri photoUri, ContextWrapper context, int maxW, int maxH) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		
		try (InputStream bounds = context.getContentResolver().openInputStream(photoUri)) {
			BitmapFactory.decodeStream(bounds, null, opt);
		}
		
		BitmapFactory.Options scaledOpt = new BitmapFactory.Options();
		// outWidth and outHeight were filled by the bounds-only pass above.
		scaledOpt.inSampleSize = ImageTools.computeSampleSize(opt.outWidth, opt.outHeight, maxW, maxH);
		
		try (InputStream image = context.getContentResolver().openInputStream(photoUri)) {
			return BitmapFactory.decodeStream(image, null, scaledOpt);
		}
	}
	
	public static Drawable getIconDrawable(Context argContext, int argIndex){
		TypedArray iconArray = argContext.getResources().obtainTypedArray(R.array.iagvIcon);
		try{
			return iconArray.getDrawable(argIndex);
		}
		finally{
			// The TypedArray is recycled after the drawable is taken, whether that succeeds or
			// throws.
			iconArray.recycle();
		}
	}
	
	public static Drawable decodeDrawable(Resources resources, byte[] imgBytes, int maxW, int maxH){
		Drawable drawable = null;
		if(imgBytes != null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opt);
			
			// Passing -1 for either limit decodes at full size.
			if(maxH != -1 && maxW != -1){
				opt.inSampleSize = ImageTools.computeSampleSize(opt.outWidth, opt.outHeight, maxW, maxH);
			}
	
			// The options object is reused, so the bounds-only flag must be cleared or the second
			// decode gives no bitmap.
			opt.inJustDecodeBounds = false;
			drawable = new BitmapDrawable(resources, BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opt));
		}
		return drawable;
	}
	
	public static void setIconImage(int argIndex, final ImageView argIcon){
		TypedArray iconArray = argIcon.getContext().getResources().obtainTypedArray(R.array.iagvIcon);
		try{
			argIcon.setImageDrawable(iconArray.getDrawable(argIndex));
		}
		catch(ArrayIndexOutOfBoundsException aie){
			argIcon.setImageDrawable(iconArray.getDrawable(0));
		}
		finally{
			iconArray.recycle();
		}
	}
	
	public static void setDisabledIcon(Context argCtx, final ImageView argIcon){
		// Darkens with a dark gray lighting filter and fades to the alpha stored as a fraction
		// resource.
		argIcon.setColorFilter(new LightingColorFilter(Color.DKGRAY, Color.DKGRAY));
		argIcon.setAlpha(argCtx.getResources().getFraction(R.fraction.alphaDisableIconTTList, 1, 1));
	}
	
	public static void setEnabledIcon(final ImageView argIcon){
		// Keeps the same dark gray filter as the disabled state but restores full opacity;
		// clearIconFilter also removes the filter.
		argIcon.setColorFilter(new LightingColorFilter(Color.DKGRAY, Color.DKGRAY));
		argIcon.setAlpha(1.0f);
	}
	
	public static byte[] toJpegBytes(Bitmap bmp){
		 byte[] outPhoto = null;
		if(bmp != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 80 of 100; a null bitmap gives null bytes.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			outPhoto = baos.toByteArray();
		}
		return outPhoto;
	}
	
	public static void clearIconFilter(final ImageView argIcon){
		argIcon.clearColorFilter();
		argIcon.setAlpha(1.0f);
	}

}
