/*
 * Holds one released key code and the milliseconds when it was recorded.
 */
package unnamed;

public final class KeyRecord
{
	  public int key;
	  public long time;
}
