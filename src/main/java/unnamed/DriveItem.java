/*
 * A file browser entry shown with the drive icon.
 */
package unnamed;

public final class DriveItem extends BaseItem {
	public DriveItem(String displayName, int width, FileBrowser parent) {
		super(displayName, AppContext.driveIcon, width, parent);
	}
}
