package com.selbero.azimov.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Util class to contain some useful methods for arrays and collections
 * 
 */
public class ArrayUtil {

	/**
	 * Convenience method to combine two string arrays without losing the
	 * elements of either string.
	 * 
	 * @param arr1
	 *            the first string array
	 * @param arr2
	 *            the second string array
	 * @return the array of strings containing all elements
	 */
	public static String[] combineStringArrays(String[] arr1, String[] arr2) {
		// Both arrays must be non-null. Order is kept and duplicates are not removed, so {"a"} and
		// {"a","b"} give {"a","a","b"}.
		String[] result = new String[arr1.length + arr2.length];

		System.arraycopy(arr1, 0, result, 0, arr1.length);
		System.arraycopy(arr2, 0, result, arr1.length, arr2.length);

		return result;
	}

	/**
	 * Checks whether an object is contained in an array.
	 * 
	 * @param <T>
	 *            The type of the objects within the array
	 * @param array
	 *            the array to check for the object
	 * @param object
	 *            the object to look for
	 * @return true if object contained, false otherwise
	 */
	public static <T> boolean contains(@Nullable T[] array,
			@Nullable T object) {
		boolean found = false;
		// A null array yields false. A null object matches a null element.
		if (array != null) {
			for (T curObject : array) {
				if (curObject == null ? object == null : curObject.equals(object)) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * This will compare string values to see if the object is found within
	 * the array, trimming the array text if necessary.
	 * 
	 * @param array
	 *            the array to check for the object
	 * @param object
	 *            the object to look for
	 * @param trimText
	 *            true if the text should be trimmed before compared, false
	 *            otherwise
	 * @return true if object contained, false otherwise
	 */
	public static boolean containsString(String[] array, String object,
			boolean trimText) {
		boolean found = false;
		// The array must be non-null. Only the array elements are trimmed, never the searched
		// object. TextUtils.equals treats two nulls as equal.
		for (String curObject : array) {
			if (curObject != null && trimText) {
				curObject = curObject.trim();
			}

			if (TextUtils.equals(curObject, object)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * This method will validate that all elements in the inner array can be
	 * found within the outer array. Every element in the inner array is
	 * compared to every element in the outer array.
	 * 
	 * @param outerArray
	 *            the "outer" array
	 * @param innerArray
	 *            the "inner" array
	 * @return true if all elements in the inner array are found in the outer
	 *         array, false otherwise. If the inner array is empty, it will be
	 *         considered true
	 */
	public static boolean containsAllElements(String[] outerArray,
			String[] innerArray) {
		boolean result = true;

		// An empty inner array returns true. No trimming is done.
		for (String innerElement : innerArray) {
			if (!containsString(outerArray, innerElement, false)) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * This method will return the number of identical elements found between
	 * two arrays. The order of the elements does not matter; string equality
	 * is used without trimming.
	 * 
	 * @param array1
	 *            the first array
	 * @param array2
	 *            the second array
	 * @return the number of identical elements
	 */
	public static int getNumberIdenticalElements(String[] array1,
			String[] array2) {
		int number = 0;

		// Duplicates in array1 are each counted, so {"a","a"} against {"a"} gives 2.
		for (String element1 : array1) {
			if (containsString(array2, element1, false)) {
				++number;
			}
		}

		return number;
	}

	/**
	 * Joins the string values of the list elements with the given separator.
	 * 
	 * @return the joined string, empty if the list is null or empty
	 */
	public static String joinArrayList(List<?> list, String sepString) {
		String resultString = "";
		if (list == null || list.size() == 0) {
			return resultString;
		}

		int listSize = list.size();
		if (listSize == 1) {
			// String.valueOf and concatenation turn null elements into "null". For example,
			// [1,2,3] with ", " gives "1, 2, 3".
			resultString = String.valueOf(list.get(0));
		} else {
			resultString = String.valueOf(list.get(0));
			for (int i = 1; i < listSize; ++i) {
				resultString += sepString + list.get(i);
			}
		}

		return resultString;
	}

	/**
	 * Build a query string from the given arguments and return it.
	 * 
	 * NOTE: If all iterElements are null! There _WILL_ be a literal null valued
	 * string added as iterElement
	 * 
	 * @param firstElement
	 *            The first element that should be printed.
	 * @param beginIter
	 *            The prefix added before each element.
	 * @param separator
	 *            The separator that should be used between elements.
	 * @param defaultValue
	 *            The base value for the generated string in the case where no
	 *            arguments are passed.
	 * @param iterElements
	 *            The elements to iterate through and build the return value.
	 * @return the iterated string of all items in the array
	 */
	public static String buildString(String firstElement, String beginIter, String separator, String defaultValue, String... iterElements) {
		// Example: buildString("?", "id=", "&", "", "1", "2") gives "?id=1&id=2". With no
		// elements, defaultValue is returned.
		String builtString = defaultValue;

		if (iterElements != null && iterElements.length > 0) {
			for (String iterElement : iterElements) {
				// builtString is the default value itself only until the first element is added
				if (builtString == defaultValue) {
					builtString = firstElement;
				} else if (builtString.length() > firstElement.length()) {
					builtString += separator;
				}

				builtString += (beginIter + iterElement);
			}
		}

		return builtString;
	}

	/**
	 * Removes an object from an array
	 * 
	 * @param objects
	 *            The array of objects.
	 * @param objectToRemove
	 *            The object to remove from the array.
	 * @return The newly created array without the object to remove, or a copy of the array when
	 *         it does not hold the object.
	 */
	public static Object[] remove(Object[] objects, Object objectToRemove) {
		if (!contains(objects, objectToRemove)) {
			// The copy is shallow. A new array is returned even when nothing is removed.
			return objects.clone();
		}
		// The runtime component type is kept, so the result can be cast back, e.g. to String[].
		// The length is one less than the input.
		Object[] newObjects = (Object[]) Array.newInstance(objects.getClass().getComponentType(), objects.length - 1);
		// When the input held only the removed object, the empty array is returned as is.
		if (newObjects.length > 0) {
			int j = 0;
			for (Object object : objects) {
				if (!object.equals(objectToRemove)) {
					newObjects[j++] = object;
				}
			}
		}

		return newObjects;
	}

	/**
	 * Method to reverse the entries in an array.
	 * 
	 * @param array
	 *            the array to reverse.
	 * 
	 * @return the reversed array.
	 */
	public static <T> T[] reverse(T[] array) {
		// The array is reversed in place and the same array is returned. With odd lengths the
		// middle element stays put, e.g. length 5 swaps 0<->4 and 1<->3.
		for (int i = 0; i < array.length / 2; ++i) {
			T temp = array[i];
			array[i] = array[array.length - 1 - i];
			array[array.length - 1 - i] = temp;
		}

		return array;
	}

	/**
	 * Converts an array list to a string array
	 * 
	 * @param arrayList
	 *            the array list to convert
	 * @return the converted string array
	 */
	public static String[] convertArrayListToArray(ArrayList<String> arrayList) {
		// A correctly sized array lets toArray fill and return it, rather than allocating another.
		String[] array = new String[arrayList.size()];
		return arrayList.toArray(array);
	}
}
