/*
 * Loads and caches the part table for a named image set. loadIndex returns the instance already
 * held in the static cache under that name; otherwise it builds one, reads /<name>.img into it and
 * stores it. Every caller asking for the same name therefore shares one entries array. The file
 * holds a byte count of image names, the names as UTF strings, a short part count, then five
 * values per part.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class ImageIndex
{
    /**
     * Five values per part, the last read from a single byte; XngResource reads them as source x,
     * source y, width, height and image index.
     */
    public short[] entries;
    public static Hashtable cache;
    private String name;
    public String[] imageNames;

    static {
        ImageIndex.cache = new Hashtable();
    }

    public static ImageIndex loadIndex(final String name) {
        if (ImageIndex.cache.containsKey(name)) {
            return (ImageIndex) ImageIndex.cache.get(name);
        }
        final ImageIndex imageIndex = new ImageIndex(name);
        // The read happens before caching, and readIndex catches its own IOException, so a failed
        // read still caches an instance holding whatever arrays were filled.
        imageIndex.readIndex();
        ImageIndex.cache.put(name, imageIndex);
        return imageIndex;
    }

    public ImageIndex(final String name) {
        this.name = name;
    }

    private void readIndex() {
        DataInputStream in = null;
        try {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("/");
            buffer.append(this.name);
            buffer.append(".img");
            in = Util.openStream(buffer.toString());
            this.imageNames = new String[in.readByte()];
            for (int i = 0; i < this.imageNames.length; ++i) {
                this.imageNames[i] = in.readUTF();
            }
            final short count = in.readShort();
            // count parts take count * 5 slots; with 3 parts, indices 0 to 14 are used and part 2
            // starts at 10.
            this.entries = new short[count * 5];
            for (int j = 0; j < count; ++j) {
                this.entries[j * 5] = in.readShort();
                this.entries[j * 5 + 1] = in.readShort();
                this.entries[j * 5 + 2] = in.readShort();
                this.entries[j * 5 + 3] = in.readShort();
                this.entries[j * 5 + 4] = in.readByte();
            }
            in.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            try { in.close(); } catch (IOException closeError) {}
        }
    }
}
