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
    private final Command addWaypointCommand = new Command(UiStrings.findAddressLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command addRouteCommand = new Command(UiStrings.findReverseAddressLabel[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command generateCommand = new Command(UiStrings.findBusinessLabel[AppContext.languageIndex], Command.SCREEN, 3);
    private final Command loadCommand = new Command(UiStrings.nearbyWikipediaLabel[AppContext.languageIndex], Command.SCREEN, 4);
    private final Command addPointCommand = new Command(UiStrings.nearbyWeatherLabel[AppContext.languageIndex], Command.SCREEN, 5);
    private final Command doneCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 9);
    private final Command cancelCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 10);
    public Vector items = new Vector();
    public double zoom;
    
    public FindMenuForm(double zoom)
        throws Exception
    {
        super("NavFunPro");
        this.zoom = zoom;
        this.addCommand(doneCommand);
        this.addCommand(cancelCommand);
        
        StringItem waypointItem = new StringItem("", UiStrings.findAddressLabel[AppContext.languageIndex], Item.HYPERLINK);
        waypointItem.setDefaultCommand(addWaypointCommand);
        this.addCommand(addWaypointCommand);
        waypointItem.setItemCommandListener(AppContext.commandQueue);
        this.append(waypointItem);
        this.append(new Spacer(10000, 1));
        
        StringItem routeItem = new StringItem("", UiStrings.findReverseAddressLabel[AppContext.languageIndex], Item.HYPERLINK);
        routeItem.setDefaultCommand(addRouteCommand);
        this.addCommand(addRouteCommand);
        routeItem.setItemCommandListener(AppContext.commandQueue);
        this.append(routeItem);
        this.append(new Spacer(10000, 1));
        
        StringItem generateItem = new StringItem("", UiStrings.findBusinessLabel[AppContext.languageIndex], Item.HYPERLINK);
        generateItem.setDefaultCommand(generateCommand);
        this.addCommand(generateCommand);
        generateItem.setItemCommandListener(AppContext.commandQueue);
        this.append(generateItem);
        this.append(new Spacer(10000, 1));
        
        StringItem loadItem = new StringItem("", UiStrings.nearbyWikipediaLabel[AppContext.languageIndex], Item.HYPERLINK);
        loadItem.setDefaultCommand(loadCommand);
        this.addCommand(loadCommand);
        loadItem.setItemCommandListener(AppContext.commandQueue);
        this.append(loadItem);
        this.append(new Spacer(10000, 1));
        
        StringItem addPointItem = new StringItem("", UiStrings.nearbyWeatherLabel[AppContext.languageIndex], Item.HYPERLINK);
        addPointItem.setDefaultCommand(addPointCommand);
        this.addCommand(addPointCommand);
        addPointItem.setItemCommandListener(AppContext.commandQueue);
        this.append(addPointItem);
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
            Command command = queue.nextCommand();
            
            if (AppContext.runStatus.status == 0 || AppContext.confirmExit(command == cancelCommand, this))
                return false;
            
            if (command == doneCommand)
                return true;
            
            if (command == addWaypointCommand)
            {
                AddressForm form = new AddressForm();
                
                if (!form.show())
                    return false;
                
                AddressResult waypoint = form.result;
                
                if (waypoint != null)
                    items.addElement(waypoint);
                
                return true;
            }
            
            if (command == addPointCommand)
            {
                NearbyWeather form = new NearbyWeather();
                
                if (!form.update())
                    return false;
                
                PlaceItem place = form.station;
                
                if (place != null)
                    items.addElement(place);
                
                zoom = form.distance;
                return true;
            }
            
            if (command == generateCommand)
            {
                SearchForm form = new SearchForm(zoom);
                
                if (!form.run())
                    return false;
                
                items = form.results;
                zoom = form.maxDistance;
                return true;
            }
            
            if (command == loadCommand)
            {
                WikiNearbySearch form = new WikiNearbySearch();
                
                if (!form.search())
                    return false;
                
                items = form.results;
                zoom = form.maxDistance;
                return true;
            }
            
            if (command == addRouteCommand)
            {
                ReverseGeocoder form = new ReverseGeocoder();
                
                if (!form.findRoute())
                    return false;
                
                ReverseAddressResult waypoint = form.route;
                
                if (waypoint != null)
                    items.addElement(waypoint);
                
                return true;
            }
            
            Thread.sleep(200L);
        }
    }
}
