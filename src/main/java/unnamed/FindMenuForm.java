/*
 * A menu of five searches, each shown as a hyperlink and also as a menu command. waitForChoice
 * polls the shared command queue and runs the chosen search screen. The results are left in items
 * and the search radius in radius, for the caller to read. A false result from any search screen
 * is passed on as false, meaning the application is ending. Cancel returns true with items
 * untouched.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class FindMenuForm
    extends Form
{
    private final Command findAddressCommand = new Command(UiStrings.findAddressLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command findReverseAddressCommand = new Command(UiStrings.findReverseAddressLabel[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command findBusinessCommand = new Command(UiStrings.findBusinessLabel[AppContext.languageIndex], Command.SCREEN, 3);
    private final Command nearbyWikipediaCommand = new Command(UiStrings.nearbyWikipediaLabel[AppContext.languageIndex], Command.SCREEN, 4);
    private final Command nearbyWeatherCommand = new Command(UiStrings.nearbyWeatherLabel[AppContext.languageIndex], Command.SCREEN, 5);
    private final Command cancelCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 9);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 10);
    /**
     * Address, reverse-address and weather searches append one element to this vector; business
     * and Wikipedia searches replace it with the search form's own vector.
     */
    public Vector items = new Vector();
    /**
     * Given to the business search as its range, and replaced by the weather, business and
     * Wikipedia searches.
     */
    public double radius;
    
    public FindMenuForm(double radius)
        throws Exception
    {
        super("NavFunPro");
        this.radius = radius;
        this.addCommand(cancelCommand);
        this.addCommand(exitCommand);
        
        StringItem findAddressLink = new StringItem("", UiStrings.findAddressLabel[AppContext.languageIndex], Item.HYPERLINK);
        // The same command is both the link's default and a menu entry, so either way of choosing
        // it reaches the queue and matches the identity checks in waitForChoice.
        findAddressLink.setDefaultCommand(findAddressCommand);
        this.addCommand(findAddressCommand);
        findAddressLink.setItemCommandListener(AppContext.commandQueue);
        this.append(findAddressLink);
        // A spacer far wider than any screen takes up a row, so each link stands on its own line.
        this.append(new Spacer(10000, 1));
        
        StringItem findReverseAddressLink = new StringItem("", UiStrings.findReverseAddressLabel[AppContext.languageIndex], Item.HYPERLINK);
        findReverseAddressLink.setDefaultCommand(findReverseAddressCommand);
        this.addCommand(findReverseAddressCommand);
        findReverseAddressLink.setItemCommandListener(AppContext.commandQueue);
        this.append(findReverseAddressLink);
        this.append(new Spacer(10000, 1));
        
        StringItem findBusinessLink = new StringItem("", UiStrings.findBusinessLabel[AppContext.languageIndex], Item.HYPERLINK);
        findBusinessLink.setDefaultCommand(findBusinessCommand);
        this.addCommand(findBusinessCommand);
        findBusinessLink.setItemCommandListener(AppContext.commandQueue);
        this.append(findBusinessLink);
        this.append(new Spacer(10000, 1));
        
        StringItem nearbyWikipediaLink = new StringItem("", UiStrings.nearbyWikipediaLabel[AppContext.languageIndex], Item.HYPERLINK);
        nearbyWikipediaLink.setDefaultCommand(nearbyWikipediaCommand);
        this.addCommand(nearbyWikipediaCommand);
        nearbyWikipediaLink.setItemCommandListener(AppContext.commandQueue);
        this.append(nearbyWikipediaLink);
        this.append(new Spacer(10000, 1));
        
        StringItem nearbyWeatherLink = new StringItem("", UiStrings.nearbyWeatherLabel[AppContext.languageIndex], Item.HYPERLINK);
        nearbyWeatherLink.setDefaultCommand(nearbyWeatherCommand);
        this.addCommand(nearbyWeatherCommand);
        nearbyWeatherLink.setItemCommandListener(AppContext.commandQueue);
        this.append(nearbyWeatherLink);
        this.append(new Spacer(10000, 1));
        
        this.setCommandListener(AppContext.commandQueue);
        AppContext.show(this);
    }
    
    public final boolean waitForChoice()
        throws Exception
    {
        CommandQueue queue = AppContext.commandQueue;
        
        while (true)
        {
            // Gives null when nothing came within the queue's short wait; null matches no command,
            // so the loop sleeps and polls again.
            Command command = queue.nextCommand();
            
            // runStatus is checked first, so no exit prompt is shown while the application is
            // already ending.
            if (AppContext.runStatus.status == 0 || AppContext.confirmExit(command == exitCommand, this))
                return false;
            
            if (command == cancelCommand)
                return true;
            
            if (command == findAddressCommand)
            {
                AddressForm form = new AddressForm();
                
                // A false return from the sub-screen means the application is ending, so false is
                // passed up at once.
                if (!form.show())
                    return false;
                
                AddressResult address = form.result;
                
                // A null result means nothing was found or chosen; nothing is added, but the menu
                // still returns true.
                if (address != null)
                    items.addElement(address);
                
                return true;
            }
            
            if (command == nearbyWeatherCommand)
            {
                NearbyWeather form = new NearbyWeather();
                
                if (!form.update())
                    return false;
                
                PlaceItem place = form.station;
                
                if (place != null)
                    items.addElement(place);
                
                // The radius is taken from the weather form even when no station was found.
                radius = form.distance;
                return true;
            }
            
            if (command == findBusinessCommand)
            {
                SearchForm form = new SearchForm(radius);
                
                if (!form.run())
                    return false;
                
                // The vector is replaced, not merged, so any earlier items are dropped.
                items = form.results;
                radius = form.maxDistance;
                return true;
            }
            
            if (command == nearbyWikipediaCommand)
            {
                WikiNearbySearch form = new WikiNearbySearch();
                
                if (!form.search())
                    return false;
                
                items = form.results;
                radius = form.maxDistance;
                return true;
            }
            
            if (command == findReverseAddressCommand)
            {
                ReverseGeocoder form = new ReverseGeocoder();
                
                if (!form.findAddress())
                    return false;
                
                ReverseAddressResult address = form.result;
                
                if (address != null)
                    items.addElement(address);
                
                return true;
            }
            
            // Nothing matched, which includes a null from a timeout, so the loop waits 200 ms
            // before polling again.
            Thread.sleep(200L);
        }
    }
}
