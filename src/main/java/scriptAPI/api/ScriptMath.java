package scriptAPI.api;

import engineBase.geometry.MathUtil;

import java.util.Random;

public class ScriptMath {
	static Random random = new Random();
	
	/**
	 * Returns absolute value
	 */
	public static int abs(int value) {
		return Math.abs(value);
	}
	
	/**
	 * Returns maximum of two values
	 */
	public static int max(int a,int b) {
		return Math.max(a, b);
	}
	
	/**
	 * Returns the index of the first match, or -1.
	 */
	public static int indexOfByte(int targetValue,byte[] searchArray) {
		// The byte is sign-extended for the comparison, so 255 never matches the byte 0xFF, but -1
		// does.
		for (int index = 0; index < searchArray.length; index++) {
			if (searchArray[index] == targetValue) {
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the index of the first match, or -1.
	 */
	public static int indexOfInt(int targetValue,int[] searchArray) {
		for (int index = 0; index < searchArray.length; index++) {
			if (searchArray[index] == targetValue) {
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the index of the first match, or -1.
	 */
	public static int indexOfShort(int targetValue,short[] searchArray) {
		// The short is sign-extended for the comparison, so 65535 never matches, but -1 does.
		for (int index = 0; index < searchArray.length; index++) {
			if (searchArray[index] == targetValue) {
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the index of the first match, or -1.
	 */
	public static int indexOfLong(long targetValue,long[] searchArray) {
		for (int index = 0; index < searchArray.length; index++) {
			if (searchArray[index] == targetValue) {
				return index;
			}
		}
		return -1;
	}
	
	public static int absolute(int max) {
		return MathUtil.absolute(max);
	}
	
	/**
	 * Returns minimum of two values
	 */
	public static int min(int a,int b) {
		return Math.min(a, b);
	}
	
	/**
	 * Multiplies base by itself exponent times; returns 1 when exponent is 0 or less.
	 */
	public static long power(int base,int exponent) {
		long result = 1L;
		for (int step = 0; step < exponent; step++) {
			result *= (long) base;
		}
		return result;
	}
}
