package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * An immutable sequence of bytes.
 */
final class ByteString {
  /**
   * Shared by all callers; this class never writes its zero-length array.
   */
  public static final ByteString EMPTY = new ByteString(new byte[0]);
  private final byte[] bytes;

  // Lazily computed; 0 if unknown.
  private volatile int hash;

  /**
   * Wraps the array without copying, so callers must not keep or change it. of() copies first.
   */
  private ByteString(byte[] bytes) {
    this.bytes = bytes;
  }

  /** Returns a new byte string containing a clone of {@code bytes[offset..offset+byteCount)}. */
  public static ByteString of(byte[] bytes, int offset, int byteCount) {
    byte[] copy = new byte[byteCount];
    // Throws IndexOutOfBoundsException if the range leaves bytes. A byteCount of zero gives a new
    // empty instance.
    System.arraycopy(bytes, offset, copy, 0, byteCount);
    return new ByteString(copy);
  }

  public static ByteString encodeUtf8(String s) {
    try {
      // Every Java platform must support UTF-8, so the catch is not expected to run.
      return new ByteString(s.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("UTF-8 not supported.", e);
    }
  }

  /** Writes {@code byteCount} bytes from {@code offset} to {@code target} at {@code targetOffset}. */
  public void copyTo(byte[] target, int offset, int targetOffset, int byteCount) {
    System.arraycopy(bytes, offset, target, targetOffset, byteCount);
  }

  public InputStream inputStream() {
    // The stream reads the backing array directly and cannot change it.
    return new ByteArrayInputStream(bytes);
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ByteString)) {
      return false;
    }
    ByteString that = (ByteString) o;
    int size = bytes.length;
    if (size != that.bytes.length) {
      return false;
    }
    byte[] thisBytes = this.bytes;
    byte[] thatBytes = that.bytes;
    for (int i = 0; i < size; i++) {
      if (thisBytes[i] != thatBytes[i]) {
        return false;
      }
    }
    return true;
  }

  @Override public int hashCode() {
    // Racing threads may each compute the hash, but they get the same value, so no lock is needed.
    int h = hash;
    if (h != 0) return h;

    // Seeds with the length, then folds in each signed byte. For {1, 2}: 2, then 2*31+1=63, then
    // 63*31+2=1955.
    h = bytes.length;
    for (int i = 0, size = h; i < size; i++) {
      h = h * 31 + bytes[i];
    }
    // 0 marks "not yet computed", so a real hash of 0 is stored as 1
    if (h == 0) {
      h = 1;
    }
    hash = h;
    return h;
  }

  public int size() {
    return bytes.length;
  }
}
