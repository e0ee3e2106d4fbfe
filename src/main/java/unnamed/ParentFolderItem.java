/*
 * A browser list entry showing the parent-folder label with the folder-up icon.
 */
package unnamed;

public final class ParentFolderItem extends BaseItem
{
  public ParentFolderItem(int width, FileBrowser browser)
  {
    super(UiStrings.parentDirLabel[AppContext.languageIndex], AppContext.folderUpIcon, width, browser);
  }
}
