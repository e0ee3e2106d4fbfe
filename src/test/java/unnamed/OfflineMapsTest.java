/*
 * Builds a temporary home whose card e holds a folder bad and a folder maps. The maps folder has
 * nine blue PNG tiles around the start tile at zoom 10 and a cache.conf. Map settings with the
 * card-only source open a file browser; bad is refused with a notice and the source returns to 0.
 * Then maps/ is chosen and saved as cache mode 2. Working offline must draw the blue tile from the
 * card. Exiting from the map and from a reopened browser must both end the run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Offline maps: a GMapMaker cache folder chosen in the file browser, tiles from it with no server. */
public class OfflineMapsTest {

    /** Opens the entry of the file browser's list with this label. */
    static void open(FileBrowser browser, String label) throws Exception {
        // Each poll reads the list again, moves the cursor down to the first BaseItem with the
        // label, and returns false while none matches.
        Phone.until(label, () -> {
            ScrollList list = (ScrollList) Phone.field(browser, "pagedList");
            for (int i = 0; i < list.size(); i++) {
                if (list.itemAt(i) instanceof BaseItem && label.equals(((BaseItem) list.itemAt(i)).label)) {
                    while (list.cursor < i) Phone.key(browser.getKeyCode(Canvas.DOWN));
                    return true;
                }
            }
            return false;
        });
        // FIRE is sent only after the cursor rests on the entry.
        Phone.key(browser.getKeyCode(Canvas.FIRE));
    }

    @Test
    public void tilesFromTheMemoryCardOnly() throws Exception {
        File home = Files.createTempDirectory("navfunpro").toFile();
        File card = new File(home, ".microemulator/filesystem/e");
        new File(card, "bad").mkdirs();
        File maps = new File(card, "maps");
        // Tile and offsets of the start position at zoom 10; the tiles are drawn around it.
        CachedPoint centre = new CachedPoint(40.763191, -73.98307, 10); // the start position
        BufferedImage blue = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = blue.getGraphics();
        g.setColor(new java.awt.Color(0x3366CC));
        g.fillRect(0, 0, 256, 256);
        for (int x = centre.tileX - 1; x <= centre.tileX + 1; x++) {
            for (int y = centre.tileY - 1; y <= centre.tileY + 1; y++) {
                // The subfolder is (256·x + y) mod 3, matching hash_size=3; for example, x 301 and
                // y 385 give 77441 mod 3, which is 2.
                File tile = new File(maps, "GoogleMap_10/" + (256 * x + y) % 3 + "/" + x + "_" + y + ".mgm");
                tile.getParentFile().mkdirs();
                // PNG data is written under the .mgm name.
                ImageIO.write(blue, "png", tile);
            }
        }
        try (FileWriter w = new FileWriter(new File(maps, "cache.conf"))) {
            w.write("version=3\nhash_size=3\ntiles_per_file=1\n");
        }
        Phone.start();
        System.setProperty("user.home", home.getPath()); // MicroEmulator's memory card: ~/.microemulator/filesystem
        Phone.command(UiStrings.settingsLabel);
        Phone.await(SettingsMenuForm.class);
        Phone.command(UiStrings.mapsSettingsTitle);
        MapSettingsForm form = Phone.await(MapSettingsForm.class);

        // memory card only: the file browser opens; a folder without cache.conf is refused
        form.sourceChoice.setSelectedIndex(2, true);
        FileBrowser browser = Phone.await(FileBrowser.class);
        open(browser, "e/");
        open(browser, "bad/");
        // OK on a folder without cache.conf gives the invalid-folder notice.
        Phone.command(UiStrings.okLabel);
        MessageDialog notice = Phone.await(MessageDialog.class);
        assertEquals(UiStrings.invalidGMapMakerDirError[0], ((StringItem) notice.get(0)).getText());
        Phone.command(UiStrings.okLabel);
        // After the refusal the source returns to index 0.
        Phone.until("internet again", () -> form.sourceChoice.getSelectedIndex() == 0);

        form.cachePathField.setString(""); // the refused path is kept in the field: cleared, the browser opens again
        form.sourceChoice.setSelectedIndex(2, true);
        // Waits for a new browser instance, not the one refused above.
        Phone.until("new browser", () -> Phone.current() instanceof FileBrowser && Phone.current() != browser);
        FileBrowser again = (FileBrowser) Phone.current();
        open(again, UiStrings.parentDirLabel[0]); // it starts in the folder chosen last
        Phone.until("back in e/", () -> again.path.equals("e/"));
        open(again, "maps/");
        Phone.command(UiStrings.okLabel);
        Phone.until("folder chosen", () -> Phone.current() == form);
        Phone.command(UiStrings.okLabel);
        Phone.await(SettingsMenuForm.class);
        // The chosen folder is stored as cache mode 2 with path e/maps/.
        assertEquals(2, AppContext.settings.cacheMode);
        assertEquals("e/maps/", AppContext.settings.cachePath);

        // no server at all: the map is drawn from the folder
        Phone.command(UiStrings.okLabel);
        Phone.await(StartForm.class);
        Phone.workOffline();
        int x = centre.tileX, y = centre.tileY;
        // Waits until the cache returns an image for the start tile at zoom 10, with no server
        // running.
        Phone.until("tile from the card", () -> AppContext.tileCache.getImage(x, y, 10, 0) != null);
        int[] rgb = new int[1];
        Image tile = AppContext.tileCache.getImage(x, y, 10, 0);
        // One pixel at 100,100 is read.
        tile.getRGB(rgb, 0, 1, 100, 100, 1, 1);
        // The mask drops the alpha byte before comparing with the fill colour.
        assertEquals(0x3366CC, rgb[0] & 0xffffff);

        // leaving the program from the file browser ends it; the browser does not open again
        Phone.command(UiStrings.exitLabel);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.yesLabel);
        Phone.until("MIDlet end", () -> AppContext.runStatus.status == 0);
        // After a restart the path is cleared, so choosing source 1 opens the browser again.
        Phone.start();
        Phone.command(UiStrings.settingsLabel);
        Phone.await(SettingsMenuForm.class);
        Phone.command(UiStrings.mapsSettingsTitle);
        MapSettingsForm mapsForm = Phone.await(MapSettingsForm.class);
        mapsForm.cachePathField.setString("");
        mapsForm.sourceChoice.setSelectedIndex(1, true);
        Phone.await(FileBrowser.class);
        // Exiting from the browser must end the run, not reopen the browser.
        Phone.command(UiStrings.exitLabel);
        Phone.await(MessageForm.class);
        Phone.command(UiStrings.yesLabel);
        Phone.until("MIDlet end", () -> AppContext.runStatus.status == 0);
    }
}
