/*
 * Holds the running MD5 state: the four-word chaining value, the total byte count and a 64-byte
 * block buffer. The copy constructor duplicates all three, so hashing can go on from a snapshot.
 */
package unnamed;

public final class Md5Context {
  public int[] state;
  public long byteCount;
  public byte[] buffer;

  public Md5Context() {
    buffer = new byte[64];
    byteCount = 0L;
    state = new int[4];
    // standard MD5 initial state
    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
  }

  public Md5Context(Md5Context otherContext) {
    this();
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = otherContext.buffer[i];
    }
    for (int i = 0; i < state.length; i++) {
      state[i] = otherContext.state[i];
    }
    byteCount = otherContext.byteCount;
  }

}
