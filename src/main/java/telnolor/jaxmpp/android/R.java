package telnolor.jaxmpp.android;

public final class R {

	/**
	 * String constants
	 */
	public final static class string {

		/**
		 * Library name
		 */
		public static final int lib_name = 0x7f0702f2;

	}
}
