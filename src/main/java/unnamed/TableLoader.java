/*
 * Each public static method opens one resource through Util.openStream, pulls a fixed sequence of
 * arrays from it with DataInputStream, and returns them in a Vector whose element order matches
 * their order in the stream. Every array is stored as a big-endian int count followed by that many
 * elements, either four-byte ints or strings in DataInputStream's modified UTF-8 form. The methods
 * share no state and may be called in any order or repeatedly, since each call reads its resource
 * afresh and builds new arrays. Callers must know, for each method, which Vector index holds an
 * int[] and which holds a String[].
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Loads fixed-layout tables from bundled resources. Each table is stored as a
 * sequence of length-prefixed int or UTF string arrays, read in a fixed order.
 */
public class TableLoader {

  /**
   * Returns three int[] at indices 0 to 2, read from "/I0". Any IOException, including
   * EOFException when the stream ends before every declared element is read, propagates and no
   * Vector is returned.
   */
  public static Vector loadIntArrays3First() throws IOException {
    DataInputStream stream = Util.openStream("/I0");
    Vector tables = new Vector(3);
    // i and count are shared by all blocks and reset in each loop's init, so no block depends on
    // values left over from the one before.
    int i, count;
    int[] ints;
    // The for header does all the work and the body is empty: the init reads the count and sizes
    // the array, and left-to-right comma evaluation sets count before new int[count] runs; the
    // update stores readInt into ints[i] and then advances i. Example: bytes 00 00 00 02, 00 00 00
    // 07, FF FF FF FF give count 2 and the array {7, -1}. A count of 0 yields an empty array and
    // reads nothing more, while a negative count throws NegativeArraySizeException.
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    // The next block reassigns ints to a new array, so the array added here stays in the Vector
    // and later blocks cannot overwrite it.
    tables.addElement(ints);
    // Reading resumes right after the previous table's last element, and there are no separators,
    // so the blocks must stay in the exact order and element type of the resource or every later
    // table is misread.
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    // Only the declared tables are read; any bytes left after the third table are not checked.
    stream.close();
    return tables;
  }

  /**
   * Same three-int[] layout as loadIntArrays3First, read from "/I1". Each call allocates new
   * arrays, so the returned tables are distinct objects from any earlier call's.
   */
  public static Vector loadIntArrays3Second() throws IOException {
    DataInputStream stream = Util.openStream("/I1");
    Vector tables = new Vector(3);
    int i, count;
    int[] ints;
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    stream.close();
    return tables;
  }

  /**
   * Indices 0 and 1 hold String[] and indices 2 to 5 hold int[]; callers must cast each element to
   * the matching array type or get a ClassCastException.
   */
  public static Vector loadMixedArrays6() throws IOException {
    DataInputStream stream = Util.openStream("/I2");
    Vector tables = new Vector(6);
    int i, count;
    int[] ints;
    String[] strings;
    // readUTF first reads an unsigned two-byte length and then that many bytes of modified UTF-8,
    // so each string's encoded form is limited to 65535 bytes, and a malformed sequence throws
    // UTFDataFormatException. Example: a count of 1 followed by 00 02 61 62 gives {"ab"}.
    for (i = 0, count = stream.readInt(), strings = new String[count]; i < strings.length; strings[i++] = stream.readUTF());
    tables.addElement(strings);
    for (i = 0, count = stream.readInt(), strings = new String[count]; i < strings.length; strings[i++] = stream.readUTF());
    tables.addElement(strings);
    // After the two string tables the stream switches to int tables; this count is again a
    // four-byte int, not the two-byte length that prefixes each string.
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    stream.close();
    return tables;
  }

  /**
   * Returns two String[] at indices 0 and 1. The two arrays are read independently, so nothing
   * here makes their lengths equal.
   */
  public static Vector loadStringPairs() throws IOException {
    DataInputStream stream = Util.openStream("/I3");
    Vector tables = new Vector(2);
    int i, count;
    String[] strings;
    for (i = 0, count = stream.readInt(), strings = new String[count]; i < strings.length; strings[i++] = stream.readUTF());
    tables.addElement(strings);
    for (i = 0, count = stream.readInt(), strings = new String[count]; i < strings.length; strings[i++] = stream.readUTF());
    tables.addElement(strings);
    stream.close();
    return tables;
  }

  /**
   * There are sixteen tables: one String[] at index 0, then fifteen int[] at indices 1 to 15. The
   * Vector's initial capacity of 16 only sizes its storage and does not affect how many tables are
   * read.
   */
  public static Vector loadMixedArrays15() throws IOException {
    DataInputStream stream = Util.openStream("/I4");
    Vector tables = new Vector(16);
    int i, count;
    int[] ints;
    String[] strings;
    // The String[] is read first, so swapping it with any int block would shift the stream
    // position and corrupt all sixteen tables.
    for (i = 0, count = stream.readInt(), strings = new String[count]; i < strings.length; strings[i++] = stream.readUTF());
    tables.addElement(strings);
    // Each int block's Vector index comes only from how many addElement calls come before it, so
    // inserting or removing a block renumbers every table after it.
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    stream.close();
    return tables;
  }

  /**
   * Reads a single int[] but still wraps it in a Vector, so callers fetch it with elementAt(0) and
   * a cast, the same way as with the multi-table loaders.
   */
  public static Vector loadIntArray() throws IOException {
    DataInputStream stream = Util.openStream("/I5");
    Vector tables = new Vector(1);
    int i, count;
    int[] ints;
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    stream.close();
    return tables;
  }

  /**
   * Returns sixteen int[] at indices 0 to 15 from "/I6". Unlike loadMixedArrays15 there is no
   * leading String[], so every element can be cast to int[].
   */
  public static Vector loadIntArrays16First() throws IOException {
    DataInputStream stream = Util.openStream("/I6");
    Vector tables = new Vector(16);
    int i, count;
    int[] ints;
    // Sixteen copies of the same block run back to back, and counting them is the only way to see
    // how many tables the resource must supply, since the capacity of 16 passed to Vector neither
    // limits nor checks the count.
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    stream.close();
    return tables;
  }

  /**
   * Same sixteen-int[] layout as loadIntArrays16First, read from "/I7"; a resource with fewer
   * tables fails with EOFException partway through and no Vector is returned.
   */
  public static Vector loadIntArrays16Second() throws IOException {
    DataInputStream stream = Util.openStream("/I7");
    Vector tables = new Vector(16);
    int i, count;
    int[] ints;
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    for (i = 0, count = stream.readInt(), ints = new int[count]; i < ints.length; ints[i++] = stream.readInt());
    tables.addElement(ints);
    stream.close();
    return tables;
  }

  /**
   * Returns three String[] at indices 0 to 2 from "/I8", each filled by the same
   * count-then-readUTF loop used for the string tables elsewhere in this class.
   */
  public static Vector loadStringTriple() throws IOException {
    DataInputStream stream = Util.openStream("/I8");
    Vector tables = new Vector(3);
    int i, count;
    String[] strings;
    for (i = 0, count = stream.readInt(), strings = new String[count]; i < strings.length; strings[i++] = stream.readUTF());
    tables.addElement(strings);
    for (i = 0, count = stream.readInt(), strings = new String[count]; i < strings.length; strings[i++] = stream.readUTF());
    tables.addElement(strings);
    for (i = 0, count = stream.readInt(), strings = new String[count]; i < strings.length; strings[i++] = stream.readUTF());
    tables.addElement(strings);
    stream.close();
    return tables;
  }

}
