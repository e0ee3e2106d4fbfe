/*
 * Receives Bluetooth discovery callbacks and passes the results into the scan form. Each device
 * found is listed under a readable name, and the first service record gives the connection URL.
 * The end of an inquiry or of a service search is reported by setting the form's pending state (2
 * or 4), which the form's command loop then applies. The shared lock guards the form's choice list
 * and device vector, which the form replaces when a new scan starts.
 */
package unnamed;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public final class DeviceDiscoveryListener
    implements DiscoveryListener
{
    public Object lock;
    
    public final DeviceScanForm owner;
    
    public DeviceDiscoveryListener(DeviceScanForm owner, Object lock)
    {
        this.owner = owner;
        this.lock = lock;
    }
    
    public final void deviceDiscovered(RemoteDevice device, DeviceClass dc)
    {
        // The name lookup may throw or return null or empty. Each case falls back to a label built
        // from the Bluetooth address, or to a fixed text if even that throws.
        String name = "";
        
        try
        {
            name = device.getFriendlyName(false);
        }
        catch (Exception ex)
        {
        }
        
        try
        {
            if (name == null)
                name = new StringBuffer("device ").append(device.getBluetoothAddress()).toString();
            else if (name.equals(""))
                name = new StringBuffer("device ").append(device.getBluetoothAddress()).toString();
        }
        catch (Exception ex)
        {
            name = "device unknown";
        }
        
        // Appending to both under one lock keeps each choice index equal to the device's vector
        // index, which the form relies on when a device is selected.
        synchronized (lock)
        {
            DeviceScanForm.getDeviceList(owner).append(name, null);
            DeviceScanForm.getDevices(owner).addElement(device);
        }
    }
    
    public final void servicesDiscovered(int transactionId, ServiceRecord[] records)
    {
        // Only the first record is used, with a URL that asks for neither authentication nor
        // encryption.
        if (records.length >= 1)
            DeviceScanForm.setServiceUrl(owner, records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
    }
    
    public final void serviceSearchCompleted(int transactionId, int responseCode)
    {
        synchronized (lock)
        {
            // State 4 is posted whether or not a record was found. The form then falls back to
            // channel 1 if serviceUrl is still null.
            DeviceScanForm.setPendingState(owner, 4);
        }
    }
    
    public final void inquiryCompleted(int discType)
    {
        // a search cancelled by the form itself leaves the form's next state alone
        if (discType == DiscoveryListener.INQUIRY_TERMINATED)
            return;
        
        synchronized (lock)
        {
            DeviceScanForm.setPendingState(owner, 2);
        }
    }
}
