/*
 * Runs a Bluetooth device picker as a small state machine. State 0 is idle with a search command,
 * 1 is an inquiry running, 2 shows the devices found after the inquiry, 3 is a service search on
 * the chosen device, 4 means that search is done, and 5 means there was nothing to pick.
 * waitForChoice reads commands from the shared queue and applies any state the discovery listener
 * has posted through setPendingState. Otherwise it moves between states on the user's commands. It
 * returns 1 with serviceUrl set, 2 on back or an empty pick, and 0 on exit.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class DeviceScanForm
    extends Form 
{
    /**
     * Current screen state, 0 to 5. Only showState assigns it.
     */
    private int state = 0;
    /**
     * State requested from the listener's thread. It is volatile so the loop thread sees the
     * write; -1 means nothing is pending.
     */
    private volatile int pendingState = -1;
    
    private final Command scanCommand = new Command(UiStrings.searchLabel[AppContext.languageIndex], Command.SCREEN, 1);
    private final Command selectCommand = new Command(UiStrings.selectLabel[AppContext.languageIndex], Command.SCREEN, 2);
    private final Command backCommand = new Command(UiStrings.cancelLabel[AppContext.languageIndex], Command.SCREEN, 9);
    private final Command exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 10);
    
    private StringItem statusItem;
    
    private ChoiceGroup deviceList;
    private ProgressGauge progressItem = null;
    private Vector devices = null;
    private RemoteDevice selectedDevice = null;
    public String serviceUrl = null;
    
    /**
     * Guards deviceList and devices, which both this form and the listener thread touch.
     */
    private Object lock = new Object();
    private DeviceDiscoveryListener listener;
    private DiscoveryAgent discoveryAgent = null;
    /**
     * Transaction id from searchServices, -1 until a search starts; it is passed to
     * cancelServiceSearch.
     */
    private int searchId = -1;
    
    public DeviceScanForm()
        throws Exception
    {
        super("NavFunPro");
        this.addCommand(backCommand);
        this.addCommand(exitCommand);
        
        statusItem = new StringItem("", UiStrings.bluetoothGpsHelp[AppContext.languageIndex]);
        showState(state);
        
        this.setCommandListener(AppContext.commandQueue);
        AppContext.show(this);
    }
    
    /**
     * Rebuilds the form for a state. It drops the state-specific commands, waits for any progress
     * gauge, clears all items and cancels both kinds of search before building the new view, so an
     * earlier search is stopped before the next one starts.
     */
    private void showState(int state)
        throws Exception
    {
        this.removeCommand(scanCommand);
        this.removeCommand(selectCommand);
        
        if (progressItem != null)
        {
            progressItem.waitUntilDone();
            progressItem = null;
        }
        
        this.deleteAll();
        cancelInquiry();
        cancelServiceSearch();
        
        switch (state)
        {
        case 0:
            this.addCommand(scanCommand);
            this.append(statusItem);
            break;
            
        case 1:
            progressItem = new ProgressGauge(UiStrings.searchingLabel[AppContext.languageIndex], 0, null);
            
            synchronized (lock)
            {
                // A fresh list and vector for each search, created under the lock because the
                // listener appends to them from its own thread.
                deviceList = new ChoiceGroup(UiStrings.foundDevices[AppContext.languageIndex], ChoiceGroup.EXCLUSIVE);
                devices = new Vector();
                
                this.append(progressItem);
                this.append(deviceList);
            }
            
            this.addCommand(selectCommand);
            
            startInquiry();
            break;
            
        case 2:
            // With no devices it shows a notice and falls back to state 0 by rewriting the local
            // parameter, which is what gets stored at the end.
            if (devices.size() == 0)
            {
                AppContext.showNotice(UiStrings.noDevicesFound[AppContext.languageIndex]);
                this.addCommand(scanCommand);
                this.append(statusItem);
                state = 0;
            }
            else
            {
                synchronized (lock)
                {
                    this.append(deviceList);
                }
                
                this.addCommand(selectCommand);
            }
            break;
            
        case 3:
            // An empty device vector leads to state 5, which waitForChoice turns into result 2.
            if (devices.size() == 0)
            {
                state = 5;
            }
            else
            {
                synchronized (lock)
                {
                    // The choice index is used as the vector index; this holds because the
                    // listener appends to both together.
                    selectedDevice = (RemoteDevice)devices.elementAt(deviceList.getSelectedIndex());
                }
                
                progressItem = new ProgressGauge(UiStrings.checkingDevicePrefix[AppContext.languageIndex], 0, null);
                this.append(progressItem);
                
                searchServices();
            }
            break;
            
        case 4:
            break;
        }
        
        // The parameter, possibly rewritten above, becomes the current state. Clearing
        // pendingState marks the listener's request as handled.
        this.state = state;
        pendingState = -1;
    }
    
    /**
     * Checks run in a fixed order on each pass, about every 300 ms. A posted state comes first,
     * then exit, then back or state 5, then scan, then select, then state 4. For example, select
     * while the inquiry is still running (state 1) goes straight to state 3, and showState cancels
     * the inquiry.
     */
    public final int waitForChoice()
        throws Exception
    {
        int result = -1;
        CommandQueue queue = AppContext.commandQueue;
        
        while (result == -1)
        {
            Command command = queue.nextCommand();
            
            if (pendingState != -1)
                showState(pendingState);
            else if ((AppContext.runStatus.status == 0) || AppContext.confirmExit(command == exitCommand, this))
                result = 0;
            else if ((command == backCommand) || (state == 5))
                result = 2;
            else if ((command == scanCommand) && (state == 0))
                showState(1);
            else if ((command == selectCommand) && ((state == 2) || (state == 1)))
                showState(3);
            else if (state == 4)
            {
                // no service record found: fall back to RFCOMM channel 1
                if (serviceUrl == null)
                    serviceUrl = new StringBuffer("btspp://").append(selectedDevice.getBluetoothAddress()).append(":1").toString();
                
                result = 1;
            }
            
            Thread.sleep(300L);
        }
        
        // On leaving, the gauge is released and both searches are cancelled, so no Bluetooth
        // search outlives this loop.
        if (progressItem != null)
        {
            progressItem.waitUntilDone();
            progressItem = null;
        }
        
        cancelServiceSearch();
        cancelInquiry();
        
        return result;
    }
    
    private void startInquiry()
        throws Exception
    {
        // A new listener for each inquiry, sharing this form's lock. GIAC finds devices in general
        // discoverable mode.
        listener = new DeviceDiscoveryListener(this, lock);
        discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        discoveryAgent.startInquiry(DiscoveryAgent.GIAC, listener);
    }
    
    private void cancelInquiry()
        throws Exception
    {
        // The agent is null before the first inquiry, so the cancel calls in showState do nothing
        // then.
        if (discoveryAgent != null)
            discoveryAgent.cancelInquiry(listener);
    }
    
    private void searchServices()
        throws Exception
    {
        // Serial Port Profile
        UUID[] uuids = { new UUID(0x1101L) };
        // Uses the agent set by an earlier startInquiry, since state 3 is reached only from state
        // 1 or 2. A null attribute set requests only the default attributes.
        searchId = discoveryAgent.searchServices(null, uuids, selectedDevice, listener);
    }
    
    private void cancelServiceSearch()
        throws Exception
    {
        if (discoveryAgent != null)
            discoveryAgent.cancelServiceSearch(searchId);
    }
    
    /**
     * Accessors for the listener, which holds the lock when using the list or vector.
     */
    public static ChoiceGroup getDeviceList(DeviceScanForm form)
    {
        return form.deviceList;
    }
    
    public static Vector getDevices(DeviceScanForm form)
    {
        return form.devices;
    }
    
    public static void setServiceUrl(DeviceScanForm form, String url)
    {
        form.serviceUrl = url;
    }
    
    public static void setPendingState(DeviceScanForm form, int state)
    {
        form.pendingState = state;
    }
}
