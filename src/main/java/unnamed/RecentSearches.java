package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Maintains a list of recent (string key based) items.
 */
public final class RecentSearches
    extends RmsStore {
  /**
   * The list of recent searches
   */
  private Vector names = new Vector();

  /**
   * The time that each item was added
   */
  private Vector timestamps = new Vector();

  /**
   * Maximum number of recent items that will be saved to rms
   */
  private int maxSize;

  /**
   * The first entry in the Search list
   */
  private String defaultEntry;
  /** Identifier of this list. */
  public int slot;

  /**
   * Create a list of recent items. If no entry is fetched the default entry is added.
   *
   * @param id identifier of the list
   * @param maxEntries size limit of the list
   * @param initialEntry default entry
   */
  public RecentSearches(int id, int maxEntries, String initialEntry) {
    // One record store per id, e.g. id 3 uses "NavFunProrecent3".
    super(new StringBuffer().append("NavFunProrecent").append(id).toString());
    this.maxSize = maxEntries;
    this.defaultEntry = initialEntry;
    // The default entry is present from construction, before any load.
    insertSorted(initialEntry);
    slot = id;
  }

  /**
   * Size of the list
   */
  public final int size() {
    return this.names.size();
  }

  /**
   * Fetch one item
   */
  public final String get(int i) {
    return (String) this.names.elementAt(i);
  }

  /**
   * Add an item to the list of recent.
   */
  public final void add(String name) {
    /* If found, do nothing, else insert sorted */
    insertSorted(name);
    /* Keep list small */
    if (this.names.size() >= this.maxSize) {
      // One oldest entry is removed once the size reaches maxSize, so after add the list holds at
      // most maxSize - 1, e.g. 4 for a limit of 5.
      trim();
    }
    /* Save to rms */
    save();
  }

  /**
   * Insert the name in sorted order unless it is already present
   */
  private void insertSorted(String name) {
    int y = 0;
    // Names stay in ascending compareTo order. Each timestamp sits at the same index as its name.
    for (y = 0; y < this.names.size(); y++) {
      String existingName = (String) this.names.elementAt(y);
      // A repeated name keeps its original timestamp, so adding it again does not make it newer.
      if (name.compareTo(existingName) == 0) {
        /* Found, don't insert */
        return;
      } else if (name.compareTo(existingName) < 0) {
        /* Insert here */
        break;
      }
    }
    this.names.insertElementAt(name, y);
    this.timestamps.insertElementAt(new Long(System.currentTimeMillis()), y);
  }

  /**
   * Remove the oldest item
   */
  private void trim() {
    /* Measure oldest */
    long oldest = ((Long) this.timestamps.elementAt(0)).longValue();
    // On equal timestamps the lowest index is removed.
    int index = 0;
    for (int x = 0; x < this.timestamps.size(); x++) {
      long t = ((Long) this.timestamps.elementAt(x)).longValue();
      if (t < oldest) {
        oldest = t;
        index = x;
      }
    }
    this.names.removeElementAt(index);
    this.timestamps.removeElementAt(index);
  }

  /**
   * Load list from flash
   */
  public final void load(DataInputStream dis)
      throws Exception {
    // Replaces the in-memory list, including the default entry added by the constructor.
    this.names.removeAllElements();
    this.timestamps.removeAllElements();
    int nNames = dis.readInt();
    for (int i = 0; i < nNames; i++) {
      this.names.addElement(dis.readUTF());
      this.timestamps.addElement(new Long(dis.readLong()));
    }
    /* If this is a new list, this would be the first element */
    if (nNames == 0) {
      // An empty stored list gets the default entry, and add also saves it.
      add(this.defaultEntry);
    }
  }

  /**
   * Save list to flash.
   */
  public final void save(DataOutputStream dos)
      throws Exception {
    // Layout is a count, then name and time pairs in list order, as load reads them.
    dos.writeInt(this.names.size());
    for (int i = 0; i < this.names.size(); i++) {
      String name = (String) this.names.elementAt(i);
      long t = ((Long) this.timestamps.elementAt(i)).longValue();
      dos.writeUTF(name);
      dos.writeLong(t);
    }
  }

  /**
   * Reset recent list to zero count with one item(the default item)
   */
  public final void reset()
      throws Exception {
    this.names.removeAllElements();
    this.timestamps.removeAllElements();
    // add also writes the list back to storage.
    add(this.defaultEntry);
  }
}
