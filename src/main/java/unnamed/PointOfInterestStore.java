package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The record store used for saving points of interests to flash.
 */
public final class PointOfInterestStore
    extends RmsStore {
  /**
   * List of LayerItems
   */
  private Vector items = new Vector();

  public PointOfInterestStore() {
    super("NavFunPropoi");
  }

  /**
   * Create a textual representation of the storage object.
   */
  public final String toString() {
    String content = "MyStoragePointOfInterest:\n";
    for (int i = 0; i < this.items.size(); i++) {
      PlaceItem item = (PlaceItem) this.items.elementAt(i);
      content = new StringBuffer().append(content).append(item.getTitle()).append("\n").toString();
    }
    return content;
  }

  /**
   * Append a new item, point of interest or route. Before adding first check that it is not a duplicate
   *
   * @param newItem the item to add
   */
  public final synchronized void addItem(PlaceItem newItem) {
    /* Check if not duplicate */
    PlaceItem foundItem = this.findItem(newItem.getType(), newItem.getTitle(), newItem.getLocation());
    // A duplicate has the same type, title and location. It is dropped without notice.
    if (foundItem == null) {
      this.items.addElement(newItem);
    }
  }

  /**
   * Delete an item
   *
   * @param itemToRemove the item to delete, ignored when null
   */
  public final synchronized void removeItem(PlaceItem itemToRemove) {
    if (itemToRemove != null) {
      this.items.removeElement(itemToRemove);
    }
  }

  /**
   * Return all items
   */
  public final Enumeration allItems() {
    // Enumerates the live vector, so changes made during iteration are visible to the caller.
    return this.items.elements();
  }

  /**
   * Enumerate the items of a certain type.
   *
   * @param type the item type
   * @return the matching items
   */
  public final Enumeration itemsOfType(int type) {
    // Collects matches into a fresh vector, so callers may remove items from the store while
    // walking the result.
    Vector sectionItems = new Vector();
    for (int i = 0; i < this.items.size(); i++) {
      PlaceItem item = (PlaceItem) this.items.elementAt(i);
      if (item.getType() == type) {
        sectionItems.addElement(item);
      }
    }
    return sectionItems.elements();
  }

  /**
   * Return all items excluding two specific types.
   */
  public final Enumeration itemsExcludingTypes(int excludedType, int otherExcludedType) {
    Vector sectionItems = new Vector();
    for (int i = 0; i < this.items.size(); i++) {
      PlaceItem item = (PlaceItem) this.items.elementAt(i);
      if (item.getType() != excludedType && item.getType() != otherExcludedType) {
        sectionItems.addElement(item);
      }
    }
    return sectionItems.elements();
  }

  /**
   * Find an item within the layer item store
   */
  private PlaceItem findItem(int type, String text, GeoPoint loc) {
    // Every stored item needs a non-null title and location, since equals is called on them.
    for (int j = 0; j < this.items.size(); j++) {
      PlaceItem item = (PlaceItem) this.items.elementAt(j);
      if (item.getType() == type &&
          item.getTitle().equals(text) &&
          item.getLocation().equals(loc)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Return the number items in a section
   */
  private int countOfType(int type) {
    int c = 0;
    for (int x = 0; x < this.items.size(); x++) {
      PlaceItem item = (PlaceItem) this.items.elementAt(x);
      if (item.getType() == type) {
        c++;
      }
    }
    return c;
  }

  /**
   * Search the name in a point of interest.
   *
   * @param name the key to look for
   */
  public final Buddy findByName(String name) {
    for (int x = 0; x < this.items.size(); x++) {
      PlaceItem item = (PlaceItem) this.items.elementAt(x);
      // Only Buddy items are searched; all other types are skipped.
      if (item instanceof Buddy) {
        Buddy waypoint = (Buddy) item;
        if (waypoint.key.equals(name)) {
          return waypoint;
        }
      }
    }
    return null;
  }

  /**
   * Read an item from some flash frame.
   */
  private static PlaceItem readItem(int itemType, DataInputStream dis)
      throws Exception {
    PlaceItem item;
    // The type code that save writes before each item selects the reader. Type 0 fails an
    // assertion, and an unknown type yields null.
    switch (itemType) {
      case 0:
        Assert.check(false, "Internal error 200710101250");
        return null;
      case 1:
        item = new AddressResult(dis);
        break;
      case 2:
        item = new PlaceResult(dis);
        break;
      case 3:
        item = new UserWaypoint(dis);
        break;
      case 4:
        item = new ReverseAddressResult(dis);
        break;
      case 5:
        item = new DescribedPlace(dis);
        break;
      default:
        return null;
    }
    return item;
  }

  /**
   * Load the list of items from rms to volatile ram.
   */
  public final void load(DataInputStream dis)
      throws Exception {

    // Layout is a count, then a type code and item data for each item, matching save. Items are
    // appended to whatever is already in memory.
    int itemCount = dis.readInt();
    for (int i = 0; i < itemCount; i++) {
      int itemType = dis.readInt();
      PlaceItem item = readItem(itemType, dis);
      this.items.addElement(item);
    }
  }

  /** clear all items without persistence. */
  public final void reset()
      throws Exception {
    this.items.removeAllElements();
  }

  /**
   * Save the list to rms
   */
  public final void save(DataOutputStream dos)
      throws Exception {
    // Held across counting and writing, so the count matches the items written.
    synchronized (this) {
      // Only types 1 to 5 are counted, the ones readItem can restore. The count must equal the
      // number written below, or load misreads the stream.
      dos.writeInt(countOfType(1) + countOfType(2) + countOfType(3) + countOfType(4) + countOfType(5));
      for (int i = 0; i < this.items.size(); i++) {
        PlaceItem item = (PlaceItem) this.items.elementAt(i);
        // Items of other types stay in memory only.
        if (item.getType() == 1 || item.getType() == 2 || item.getType() == 3 || item.getType() == 4 || item.getType() == 5) {
          dos.writeInt(item.getType());
          item.save(dos);
        }
      }
    }
  }

  /**
   * Export the items as text, skipping the types 7, 8 and 9.
   */
  public final String exportText() {
    StringBuffer content = new StringBuffer();
    synchronized (this) {
      for (int i = 0; i < this.items.size(); i++) {
        PlaceItem item = (PlaceItem) this.items.elementAt(i);
        // Types 7, 8 and 9 are left out of the exported text.
        if (item.getType() != 8 && item.getType() != 7 && item.getType() != 9) {
          content.append(item.toGpx());
        }
      }
    }
    return content.toString();
  }
}
