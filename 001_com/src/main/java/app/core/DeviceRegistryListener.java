/*
 * Mirrors remote UPnP devices reported by a Cling registry into a list of DlnaDevice wrappers, and
 * relays each change to registered DeviceListeners on the main thread. Registry callbacks change
 * the list under a lock on the list itself. They then post a per-device callback followed by a
 * full-list callback. Both go through the same main-looper Handler, so listeners see the
 * single-device event before onDeviceListUpdated. Updates go through the add path, local-device
 * callbacks only log, and shutdown empties the list.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class DeviceRegistryListener
  implements RegistryListener
{
  /**
   * Copy-on-write lists let the main thread iterate while registry threads add or remove entries.
   */
  private final List<DeviceListener> pluginListeners = new CopyOnWriteArrayList();
  private final List<DlnaDevice> devices = new CopyOnWriteArrayList();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  
  private void postToMain(Runnable runnable)
  {
    this.mainHandler.post(runnable);
  }
  
  /**
   * The snapshot is taken when the Runnable runs on the main thread, not when it is posted, so it
   * includes every change made before then.
   */
  private void notifyDevicesChanged()
  {
    postToMain(new Runnable()
    {
      public void run()
      {
        if (DeviceRegistryListener.this.pluginListeners == null) {
          return;
        }
        List snapshot;
        synchronized (DeviceRegistryListener.this.devices)
        {
          snapshot = new ArrayList(DeviceRegistryListener.this.devices);
        }
        Iterator iterator = DeviceRegistryListener.this.pluginListeners.iterator();
        while (iterator.hasNext())
        {
          DeviceListener listener = (DeviceListener)iterator.next();
          if (listener != null) {
            listener.onDeviceListUpdated(snapshot);
          }
        }
      }
    });
  }
  
  public void afterShutdown()
  {
    DlnaLog.logDlnaTagged("afterShutdown");
  }
  
  /**
   * Clears the device list without notifying listeners.
   */
  public void beforeShutdown(Registry registry)
  {
    DlnaLog.logDlnaTagged("beforeShutdown");
    synchronized (this.devices)
    {
      this.devices.clear();
    }
  }
  
  /**
   * A listener already present, judged by equals, is not added a second time.
   */
  public void addListener(DeviceListener listener)
  {
    if (!this.pluginListeners.contains(listener)) {
      this.pluginListeners.add(listener);
    }
  }
  
  /**
   * Returns a new list; the DlnaDevice instances in it are the stored ones.
   */
  public List<DlnaDevice> getDevices()
  {
    synchronized (this.devices)
    {
      return new ArrayList(this.devices);
    }
  }
  
  public void removeListener(DeviceListener listener)
  {
    this.pluginListeners.remove(listener);
  }
  
  /**
   * Appends a new wrapper for each remote device, with no equality lookup and no listener
   * notification; a null collection is ignored.
   */
  public void addDevices(Collection<RemoteDevice> remoteDevices)
  {
    if (remoteDevices == null) {
      return;
    }
    synchronized (this.devices)
    {
      Iterator iterator = remoteDevices.iterator();
      while (iterator.hasNext())
      {
        RemoteDevice remoteDevice = (RemoteDevice)iterator.next();
        DlnaDevice dlnaDevice = new DlnaDevice(remoteDevice);
        this.devices.add(dlnaDevice);
      }
    }
  }
  
  /**
   * Leaves the device list untouched. A null device skips onDeviceUpdated, but the full-list
   * callback is still posted.
   */
  public void notifyDeviceFound(final DlnaDevice foundDevice)
  {
    postToMain(new Runnable()
    {
      public void run()
      {
        if ((DeviceRegistryListener.this.pluginListeners == null) || (foundDevice == null)) {
          return;
        }
        Iterator iterator = DeviceRegistryListener.this.pluginListeners.iterator();
        while (iterator.hasNext())
        {
          DeviceListener listener = (DeviceListener)iterator.next();
          if (listener == null) {
            continue;
          }
          listener.onDeviceUpdated(foundDevice);
        }
      }
    });
    notifyDevicesChanged();
  }
  
  public void localDeviceAdded(Registry registry, LocalDevice device)
  {
    DlnaLog.logDlnaTagged("localDeviceAdded : " + device.getDisplayString());
  }
  
  public void localDeviceRemoved(Registry registry, LocalDevice device)
  {
    DlnaLog.logDlnaTagged("localDeviceRemoved : " + device.getDisplayString());
  }
  
  public void remoteDeviceAdded(Registry registry, RemoteDevice device)
  {
    DlnaLog.logDlnaTagged("remoteDeviceAdded : " + device.getDisplayString());
    // When the reported device equals the controller's current device, that current instance is
    // refreshed with the new data and becomes the candidate for insertion.
    DlnaDevice dlnaDevice = DlnaController.getInstance().getCurrentDevice();
    final DlnaDevice newDevice = new DlnaDevice(device);
    if ((dlnaDevice != null) && (dlnaDevice.equals(newDevice))) {
      dlnaDevice.updateRemoteDevice(device);
    } else {
      dlnaDevice = newDevice;
    }
    synchronized (this.devices)
    {
      // indexOf relies on DlnaDevice.equals. When an equal entry exists, that stored instance is
      // refreshed and announced instead of the new wrapper, so listeners keep getting the same
      // object for the same device.
      int index = this.devices.indexOf(dlnaDevice);
      if (index == -1)
      {
        this.devices.add(dlnaDevice);
      }
      else
      {
        dlnaDevice = this.devices.get(index);
        dlnaDevice.updateRemoteDevice(device);
      }
      // Effectively-final copy needed by the anonymous Runnable.
      final DlnaDevice addedDevice = dlnaDevice;
      postToMain(new Runnable()
      {
        public void run()
        {
          if ((DeviceRegistryListener.this.pluginListeners == null) || (addedDevice == null)) {
            return;
          }
          Iterator iterator = DeviceRegistryListener.this.pluginListeners.iterator();
          while (iterator.hasNext())
          {
            DeviceListener listener = (DeviceListener)iterator.next();
            if (listener == null) {
              continue;
            }
            listener.onDeviceAdded(addedDevice);
          }
        }
      });
      notifyDevicesChanged();
    }
  }
  
  public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception exception)
  {
    DlnaLog.logDlnaTagged("remoteDeviceDiscoveryFailed : " + device.getDisplayString());
  }
  
  public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device)
  {
    DlnaLog.logDlnaTagged("remoteDeviceDiscoveryStarted : " + device.getDisplayString());
  }
  
  public void remoteDeviceRemoved(Registry registry, RemoteDevice device)
  {
    DlnaLog.logDlnaTagged("remoteDeviceRemoved : " + device.getDisplayString());
    // Removal matches by equality with a fresh wrapper, and listeners receive that fresh wrapper
    // rather than the stored instance. Callbacks are posted even when nothing was removed.
    final DlnaDevice removedDevice = new DlnaDevice(device);
    synchronized (this.devices)
    {
      this.devices.remove(removedDevice);
    }
    postToMain(new Runnable()
    {
      public void run()
      {
        if ((DeviceRegistryListener.this.pluginListeners == null) || (removedDevice == null)) {
          return;
        }
        Iterator iterator = DeviceRegistryListener.this.pluginListeners.iterator();
        while (iterator.hasNext())
        {
          DeviceListener listener = (DeviceListener)iterator.next();
          if (listener == null) {
            continue;
          }
          listener.onDeviceRemoved(removedDevice);
        }
      }
    });
    notifyDevicesChanged();
  }
  
  /**
   * Handled as a re-add: the matching stored instance is refreshed and onDeviceAdded fires again.
   */
  public void remoteDeviceUpdated(Registry registry, RemoteDevice device)
  {
    DlnaLog.logDlnaTagged("remoteDeviceUpdated device = " + device.getDisplayString());
    remoteDeviceAdded(registry, device);
  }
}
