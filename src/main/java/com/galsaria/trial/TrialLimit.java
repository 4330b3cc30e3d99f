package com.galsaria.trial;

public final class TrialLimit {

	private static int count;
	private static int limit;
	private static int result;
	private static int base;


	
	public TrialLimit () {
		limit = 7;
		count = 0;
		base = 64;
	}



	public static final int getCount () {
		return count;
	}
	


	/**
	 * Each call counts one use. Once the constructor has set limit to 7, calls one to seven return
	 * true and later ones false.
	 */
	public static final boolean checkLimit () {
		count++;
		
		// result is never read; the division fails once count passes limit and the error is ignored
		try {
			result = (base / (100/((count*1000)/(limit*10))));
		} catch (Exception e) {
		}
		
		return (count <= limit);
	}



}
