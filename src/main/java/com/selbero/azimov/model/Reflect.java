/*
 * Static helpers that pick an API-level-specific Android call, look up and cache resource ids by
 * type and name, and build objects or call static methods by reflection. The resource getters all
 * resolve names through getResourceId, whose id cache is shared across calls and is never cleared.
 * BuildClass is a small builder: the class is set first, optionally parameters or types, and then
 * runConstructor or runMethod is called. A static initializer resolves MotionEvent.getPointerCount
 * once, before any getPointerCount call.
 */
package com.selbero.azimov.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StatFs;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovCheckBox;
import com.selbero.azimov.view.AzimovSwitch;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Reflection utility class
 * 
 * @see Util
 */
public class Reflect {

	private static final String TAG = Reflect.class.getName();

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Backwards compatibility
	//
	// ////////////////////////////////////////////////////////////////////////////////////
	
	private static Method mMotionEvent_getPointerCount = null;

	private static void initCompatibility() {
		try {
			// A missing method is ignored here, which leaves the cached Method null.
			mMotionEvent_getPointerCount = MotionEvent.class.getMethod("getPointerCount");
		} catch (NoSuchMethodException nsme) {
		}
	}

	/**
	 * Returns 1 when invoking the cached method throws an invocation or access exception.
	 */
	public static int getPointerCount(MotionEvent event) {
		int count = 1;
		try {
			count = (Integer) mMotionEvent_getPointerCount.invoke(event);
		} catch (InvocationTargetException ite) {
			Log.e(TAG, "getPointerCount", ite);
		} catch (IllegalAccessException iae) {
			Log.e(TAG, "getPointerCount", iae);
		}
		return count;
	}

	static {
		initCompatibility();
	}

	public static void setViewBackgroundDrawable(@Nullable View view, @Nullable Drawable drawable) {
		if (view != null) {
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				view.setBackground(drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * On API 16 and later this uses the thumb drawable's intrinsic width. Otherwise, or with no
	 * thumb, it converts 16 dp (below API 11) or 32 dp to pixels.
	 */
	public static int getSeekBarThumbSize(Context context, SeekBar seekBar) {
		Integer thumbWidth = null;

		if (Build.VERSION.SDK_INT >= 16) {
			Drawable thumb = seekBar.getThumb();
			if (thumb != null) {
				thumbWidth = thumb.getIntrinsicWidth();
			}
		}
		if (thumbWidth == null) {
			final int thumbDp = Build.VERSION.SDK_INT < 11 ? 16 : 32;
			thumbWidth = Util.dpToPixel(thumbDp);
		}

		return thumbWidth;
	}
	
	// ----------------------------------------------------------------------------------------------------

	public static class BuildClass { 

		/**
		 * The class whose constructor or static method is used; null makes both run methods return
		 * null.
		 */
		private Class<?> mClassName;
		private Object[] mParameters;
		private Class<?>[] mParameterTypes;

		/**
		 * Takes the class from the named setting, with no default; setDefaultClassName can fill it
		 * in afterwards.
		 */
		public static BuildClass withClassNameSetting(String settingName) {
			final Class<?> classFromSettings = Util.getClassFromSettings(settingName, null);
			return withClassName(classFromSettings);
		}
		
		public static BuildClass withClassName(Class<?> className) {
			BuildClass result = new BuildClass();
			result.mClassName = className;
			return result;
		}

		@NonNull
		public BuildClass setDefaultClassName(Class<?> className) {
			// Only replaces a missing class, so a class already found from settings wins.
			if (mClassName == null) {
				mClassName = className;
			}
			return this;
		}
		
		@NonNull
		public BuildClass setParameters(Object...methodParameters) {
			mParameters = methodParameters;
			return this;
		}

		@NonNull
		public BuildClass setParameterTypes(Class<?>...parameterTypes) {
			mParameterTypes = parameterTypes;
			return this;
		}		
		
		@Nullable
		public Object runConstructor() {
			Object result = null;			
			
			if (mClassName != null) {
				try {
					// Inferred types are the arguments' runtime classes and are stored in the
					// builder, so an Integer argument matches an Integer parameter, not int, on
					// this and later calls.
					if (mParameterTypes == null && mParameters != null) {
						mParameterTypes = getClasses(mParameters);
					}						
					Constructor<?> ctor = mClassName.getConstructor(mParameterTypes);
					ctor.setAccessible(true);
					result = ctor.newInstance(mParameters);	
				} catch (Exception e) {					
					Log.e(TAG, "runConstructor", e);
				}					
			}		
			return result;			
		}

		public Object runMethod(String methodName) {
			Object result = null;

			if (mClassName != null && !TextUtils.isEmpty(methodName)) {
				try {
					// As in runConstructor, the types are inferred only from parameters that were set;
					// with neither, the method without parameters is looked up.
					if (mParameterTypes == null && mParameters != null) {					
						mParameterTypes = getClasses(mParameters);
					}
					// getDeclaredMethod finds methods declared on this class only, and invoking
					// with a null receiver requires a static method.
					Method requestMethod = mClassName.getDeclaredMethod(methodName, mParameterTypes);
					result = requestMethod.invoke(null, mParameters);
				} catch (Exception e) {
					Log.e(TAG, "runMethod", e);
				}
			}
			
			return result;
		}

		/**
		 * A null element throws NullPointerException here, which the callers catch and log.
		 */
		private static Class<?>[] getClasses(@NonNull Object[] methodParameters) {
			Class<?>[] parameterTypes = new Class<?>[methodParameters.length];
			for (int i = 0; i < methodParameters.length; i++) {
				parameterTypes[i] = methodParameters[i].getClass();
			}
			return parameterTypes;
		}
	}

	// ----------------------------------------------------------------------------------------------------

	public static HashMap<String, Integer> sResourceIds = new HashMap<String, Integer>();

	/**
	 * A null name returns 0 without caching. For example, type "string" with name "title" uses the
	 * key "string__title".
	 */
	public static int getResourceId(Context context, String type, @Nullable String name) {
		final String packageName = context.getPackageName();
		final String key = type + "__" + name;
		Integer result = sResourceIds.get(key);
		if (result == null) {
			if (name != null) {
				result = context.getResources().getIdentifier(name, type, packageName);
				sResourceIds.put(key, result);
			} else {
				result = 0;
			}
		}
		return result;
	}

	@Nullable
	public static String getResourceString(Context context, @Nullable String name) {
		int resId = getResourceId(context, "string", name);
		// Ids that are zero or below mean not found and give null.
		return resId > 0 ? context.getString(resId) : null;
	}

	@Nullable
	public static String[] getResourceStringArray(Context context, String name) {
		int resId = getResourceId(context, "array", name);
		return resId > 0 ? context.getResources().getStringArray(resId) : null;
	}

	@Nullable
	private static final String[] BOOL_FALSE_STRINGS = { "0", "false", "no" };

	private static final String[] BOOL_TRUE_STRINGS = { "1", "true", "yes" };

	/**
	 * Matching ignores case and true strings are checked first, so "YES" gives true and "No" gives
	 * false. Any other value, or a missing resource, gives defaultValue.
	 */
	public static boolean getResourceBoolean(Context context, @Nullable String name, boolean defaultValue) {

		boolean result = defaultValue;
		String string = getResourceString(context, name);
		if (string != null) {
			for (String item : BOOL_TRUE_STRINGS) {
				if (item.equalsIgnoreCase(string)) {
					return true;
				}
			}
			for (String item : BOOL_FALSE_STRINGS) {
				if (item.equalsIgnoreCase(string)) {
					return false;
				}
			}
		}

		return result;
	}

	@Nullable
	public static Integer getResourceColor(Context context, String name) {
		int resId = getResourceId(context, "color", name);
		return resId > 0 ? context.getResources().getColor(resId) : null;
	}

	/**
	 * Catches a missing resource for the given id and returns null; ids of 0 or below skip the
	 * lookup.
	 */
	@Nullable
	public static Integer getResourceColor(Context context, @ColorRes int colorRes) {
		Integer color = null;
		if (colorRes > 0) {
			try {
				color = context.getResources().getColor(colorRes);
			} catch (Resources.NotFoundException rnfe) {
				Log.e(TAG, "getResourceColor", rnfe);
			}
		}
		return color;
	}

	@Nullable
	public static Drawable getResourceDrawable(Context context, @Nullable String name) {
		int resId = getResourceId(context, "drawable", name);
		return getResourceDrawable(context, resId);
	}

	/**
	 * Both a missing resource and OutOfMemoryError during loading are logged and give null.
	 */
	@Nullable
	public static Drawable getResourceDrawable(Context context, @DrawableRes int drawableRes) {
		Drawable result = null;

		if (drawableRes > 0) {
			try {
				result = context.getResources().getDrawable(drawableRes);
			} catch (Resources.NotFoundException rnfe) {
				Log.e(TAG, "getResourceDrawable. Resources.NotFoundException", rnfe);
			} catch (OutOfMemoryError oome) {
				Log.e(TAG, "getResourceDrawable. OutOfMemoryError", oome);
			}
		}

		return result;
	}

	/**
	 * Reads a string resource and parses it; a missing resource or unparsable text gives null.
	 */
	@Nullable
	public static Float getResourceFloat(Context context, @Nullable String name) {
		Float result = null;
		String string = getResourceString(context, name);
		if (string != null) {
			try {
				result = Float.parseFloat(string);
			} catch (NumberFormatException nfe) {
				Log.e(TAG, "getResourceFloat", nfe);
			}
		}
		return result;
	}

	@Nullable
	public static Integer getResourceInt(Context context, @Nullable String name) {
		int resId = getResourceId(context, "integer", name);
		return resId > 0 ? context.getResources().getInteger(resId) : null;
	}

	// ----------------------------------------------------------------------------------------------------

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static long getBitmapSizeInBytes(Bitmap bitmap) {
		long result;
		// Below API 12 the size is row bytes times height; newer levels ask the bitmap directly.
		if (Build.VERSION.SDK_INT < 12) {
			result = bitmap.getRowBytes() * bitmap.getHeight();			
		} else {
			result = bitmap.getByteCount();
		}		
		return result;		
	}
	
	@SuppressWarnings("deprecation")
	public static long getBlockSize(StatFs stat) {
		long result;
		// The long-returning StatFs methods are used from API 18.
		if (Build.VERSION.SDK_INT < 18) {
			result = stat.getBlockSize();			
		} else {
			result = stat.getBlockSizeLong();
		}		
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public static long getAvailableBlocks(StatFs stat) {
		long result;
		if (Build.VERSION.SDK_INT < 18) {
			result = stat.getAvailableBlocks();			
		} else {
			result = stat.getAvailableBlocksLong();
		}		
		return result;
	}
		
	// ----------------------------------------------------------------------------------------------------
	
	public static boolean isApiLevelAtLeast(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
	
	// ----------------------------------------------------------------------------------------------------
	
	public static void setFinal(Field field, Object object,	Object newValue) throws Exception {

		field.setAccessible(true);
		// remove final modifier from field
		Field modifiersField = Field.class.getDeclaredField("modifiers");
		modifiersField.setAccessible(true);
		modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);

		field.set(object, newValue);
	}	
	
	/**
	 * @return AzimovSwitch for API level >= 14, AzimovCheckBox otherwise
	 */
	public static CompoundButton getSwitchCompoundButton(Context context) {
		CompoundButton actionCompoundBtn;
		if (Reflect.isApiLevelAtLeast(14)) {
			actionCompoundBtn = new AzimovSwitch(context);
		} else {
			actionCompoundBtn = new AzimovCheckBox(context);
		}
		return actionCompoundBtn;
	}	
}
