package unnamed;

public final class ParentFolderItem extends BaseItem
{
  public ParentFolderItem(int index, FileBrowser browser)
  {
    super(UiStrings.parentDirLabel[AppContext.serverIndex], AppContext.folderUpIcon, index, browser);
  }
}
