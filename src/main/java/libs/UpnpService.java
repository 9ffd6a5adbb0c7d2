package libs;

import java.net.URL;

/**
 * One service of a UPnP device: serviceNode is its element of the device's serviceList
 * (serviceType, SCPDURL, controlURL, eventSubURL). The service description (SCPD) is fetched on
 * the first createAction.
 */
public final class UpnpService {
    public final UpnpDevice device;
    public final XmlElement serviceNode;
    public final Subscription subscription = new Subscription();
    public XmlElement scpd;

    public UpnpService(UpnpDevice device, XmlElement serviceNode) {
        this.device = device;
        this.serviceNode = serviceNode;
    }

    public final UpnpDevice getDevice() {
        return device;
    }

    /** Devices are built from the root device of their description, so this is the same device. */
    public final UpnpDevice getRootDevice() {
        return device;
    }

    public final Subscription getSubscription() {
        return subscription;
    }

    /** True once the service is subscribed to: its subscription has an id. */
    public final boolean isAvailable() {
        return subscription.getSid().length() > 0;
    }

    /** The absolute form of a URL of the description, resolved against URLBase or the location. */
    public final URL resolve(String url) throws Exception {
        String base = device.getUrlBase();
        if (base == null || base.length() == 0) {
            base = device.getLocation();
        }
        return new URL(new URL(base), url);
    }

    /** The action of that name from the service description, or null when it has none. */
    public final ActionArguments createAction(String name) {
        try {
            if (scpd == null) {
                scpd = UpnpDevice.fetchXml(resolve(serviceNode.getChildValue("SCPDURL")));
            }
            XmlElement actionList = scpd.findChildByName("actionList");
            if (actionList == null) {
                return null;
            }
            for (int i = 0; i < actionList.children.size(); i++) {
                XmlElement action = actionList.getChild(i);
                if (name.equals(action.getChildValue("name"))) {
                    // The request is sent to the absolute control URL.
                    serviceNode.setChildValue("controlURL", resolve(serviceNode.getChildValue("controlURL")).toString());
                    return new ActionArguments(serviceNode, action);
                }
            }
        } catch (Exception e) {
            WarningLogger.logException(e);
        }
        return null;
    }
}
