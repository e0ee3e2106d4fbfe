/*
 * Holds five recent-search lists with preset slot numbers. find returns the list for a slot by
 * linear scan and fails an assertion when none matches, and loadAll loads each list in turn.
 */
package unnamed;

public final class RecentList {
	private RecentSearches[] entries = {
		new RecentSearches(
			0, 10, 
			"user@example.com"),
		new RecentSearches(
			1, 10, 
			"Hi"),
		new RecentSearches(
			2, 10, 
			"Hi"),
		new RecentSearches(
			3, 10, 
			"Kalverstraat, Amsterdam"),
		new RecentSearches(
			4, 10, 
			"Pizza"),
	};

	public final RecentSearches find(int id) 
			throws Exception {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].slot == id) {
				return entries[i];
			}
		}
		
		Assert.check(false, 
			"getRecentList, Cannot find " + id);
		return null;
	}

	public final void loadAll() 
			throws Exception {
		for (int i = 0; i < entries.length; i++) {
			entries[i].load();
		}
	}

}
