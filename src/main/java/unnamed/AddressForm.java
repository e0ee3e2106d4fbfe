/*
 * Asks the user for an address, geocodes it over HTTP and keeps the outcome in the public result
 * field. The constructor builds and shows the form once. Each call to show() then polls the shared
 * command queue until a command ends the dialog. OK passes the text to geocode(), which fetches an
 * XML reply and reads single tags through firstValue(). A hyperlink item opens a chooser over
 * recent list 3 and copies the picked entry into the field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AddressForm extends Form {

    /**
     * construct address form
     */
    public AddressForm() throws Exception {
    	super("NavFunPro");
        addressField = new TextField(
        		UiStrings.addressExampleHint[AppContext.languageIndex],
                "",
                1000,
                TextField.ANY);
        // Selecting this hyperlink sends lookupCommand, the same command as the menu entry, so
        // show() handles both the same way.
        Item selectRecentLabel = new StringItem("",
        		UiStrings.selectRecentAddress[AppContext.languageIndex],
                Item.HYPERLINK);
        selectRecentLabel.setDefaultCommand(lookupCommand);			
        this.addCommand(lookupCommand);
        selectRecentLabel.setItemCommandListener(AppContext.commandQueue);

        this.addCommand(okCommand);
        this.addCommand(backCommand);                
        this.addCommand(exitCommand);

        this.append(addressField);
        this.append(selectRecentLabel);
            
        // Commands from the form and from the hyperlink item go to the one queue that show()
        // polls.
        this.setCommandListener(AppContext.commandQueue);

        AppContext.show(this);
    }

    /**
     * show address dialog and get addresses
     */
    public final boolean show() throws Exception {

    	// Each call starts with an empty field, so an earlier address is not reused.
    	addressField.setString("");

    	CommandQueue handler = AppContext.commandQueue;
    	Command command;

    	// leave if canceled or displaying another dialog
    	while ((command = handler.nextCommand()) != exitCommand && AppContext.runStatus.status != 0) {

    		// go back to map
    		if (command == backCommand) {
    			// Returns true without geocoding, so result keeps whatever an earlier call left in
    			// it.
    			return true;
    		}

    		if (command == okCommand) {

    			// get geo point for Location
    			result = geocode(addressField.getString());
    			// On success the typed text is added to recent list 3, which the lookup chooser
    			// reads.
    			if (result != null) {
    				// remember the address
    				AppContext.recentLists.find(3).add(addressField.getString());
    				return true;
    			}
    			// A failed lookup shows a notice and the loop waits for the next command.
    			AppContext.showNotice(UiStrings.infoUnavailable[AppContext.languageIndex]);

    		} else if (command == lookupCommand) {

                    RecentSearchesScreen cd = new RecentSearchesScreen(UiStrings.selectRecentAddress[AppContext.languageIndex],
                    		AppContext.recentLists.find(3));
                    // A choice of 0 ends the dialog with false; 2 copies the chosen entry into the
                    // field; any other value keeps the text.
                    int res = cd.waitForChoice();
                    if (res == 0) {
                            return false;
                    }
                    if (res == 2) {
                    	addressField.setString(cd.getSelected());
                    }
                    
                    // The chooser took over the display, so the form must be shown again.
                    AppContext.show(this);	
    		}
    		// lets other threads run
    		Thread.sleep(100);
    	}

    	// Reached on the exit command or when runStatus.status becomes 0.
    	return false;
    }
    
    //
    // address dialog -----------------------------------------------------------------
    //
    
    /** address field */
    private TextField addressField;

    /** command */
    private final Command okCommand =  new Command(UiStrings.okLabel[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command backCommand =  new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 5);
    private final Command exitCommand =  new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 6);

    /** geocoding result */
    public AddressResult result = null;

	/**
	 * Static, so every instance and the hyperlink item share this one command object.
	 */
	private static final Command lookupCommand = new Command(UiStrings.selectRecentAddress[AppContext.languageIndex], Command.SCREEN, 1);

	// query API by geocoding
	private static AddressResult geocode(String query) {

    	HttpFetcher c = new HttpFetcher();
    	AddressResult result = null;

    	// The progress form stays open through the request and is closed on success and on failure
    	// alike.
    	ProgressForm bi = new ProgressForm(UiStrings.retrievingInfo[AppContext.languageIndex], 0, AppContext.yahooLogo);
    	try {
            byte[] b = c.fetchWithRetry(null, "/MapsService/V1/geocode?appid=YOUR_APP_ID&location=" + AppContext.urlEncode(query), 
            		true, AppContext.yahooServers);
            String response = new String(b, "UTF-8");
            // A missing tag gives an empty string, so parseDouble throws, the catch below swallows
            // it and null is returned.
            double longi = Double.parseDouble(firstValue("Longitude", response));
            System.out.println("longi=" + longi);
            double lati = Double.parseDouble(firstValue("Latitude", response));
            System.out.println("lati=" + lati);     
            String address = firstValue("Address", response);
            System.out.println("address=" + address);
            String city = firstValue("City", response);
            System.out.println("city=" + city);
            String state = firstValue("State", response);
            System.out.println("state=" + state);      
            String zip = firstValue("Zip", response);
            System.out.println("zip=" + zip);
            String country = firstValue("Country", response);
            System.out.println("country=" + country);
            // The altitude is fixed at 0 and the zoom comes from the current settings.
            result = new AddressResult(new GeoPoint(lati, longi, 0),
            		AppContext.settings.zoom, address, city, state, zip, country);
        } catch (Exception e) {
    	}
        bi.close();
        return result;
    }

    // first value of an XML tag, empty if not found
    private static String firstValue(String tagName, String xml) {
    	String firstValue = "";
        Vector v = AppContext.parseTagElements(tagName, xml);
        // Only the first match counts; for a reply with two City tags the first one is used.
        if (v.size() > 0) {
                firstValue = (String) v.elementAt(0);
        }
        return(firstValue);
    }
}
