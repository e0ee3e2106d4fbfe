/*
 * Prints the message and throws it as an Exception whenever the condition is false.
 */
package unnamed;

public final class Assert {
	public static void check(boolean ok, String s) throws  Exception {
		if (!ok) {
			System.out.println("assert: " + s);
			throw new Exception(s);
		} 
	}
}
