package unnamed;

public final class SearchItem extends BaseItem {
	public SearchItem(String displayName, int width, FileBrowser parent) {
		super(displayName, AppContext.driveIcon, width, parent);
	}
}
