package libs;

import java.util.Locale;

/**
 * Collects the package's summary from its manifest's events: package name and version from the
 * manifest element, label and icon from application, the SDK levels from uses-sdk and every
 * uses-permission name. getInfo gives them as a MobiBook (its package-info form).
 */
public final class ManifestInfoEmitter implements ParseListener {
    public final ResourceTable resourceTable;
    public final Locale locale;
    public final ApkInfoBuilder builder = new ApkInfoBuilder();

    public ManifestInfoEmitter(ResourceTable resourceTable, Locale locale) {
        this.resourceTable = resourceTable;
        this.locale = locale;
    }

    public MobiBook getInfo() {
        return new MobiBook(builder);
    }

    @Override
    public void onStart(ParseEvent event) {
        switch (event.name) {
            case "manifest":
                builder.packageName = event.getAttribute("package");
                builder.versionName = event.getAttribute("versionName");
                String code = event.getAttribute("versionCode");
                try {
                    builder.versionCode = code == null ? null : Long.decode(code);
                } catch (NumberFormatException e) {
                    builder.versionCode = null;
                }
                break;
            case "application":
                builder.label = event.getAttribute("label");
                builder.icon = event.getAttribute("icon");
                break;
            case "uses-sdk":
                builder.minSdkVersion = event.getAttribute("minSdkVersion");
                builder.targetSdkVersion = event.getAttribute("targetSdkVersion");
                builder.maxSdkVersion = event.getAttribute("maxSdkVersion");
                break;
            case "uses-permission":
            case "uses-permission-sdk-23":
                String name = event.getAttribute("name");
                if (name != null) {
                    builder.entries.add(name);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onElement(ParseEvent event) {
    }

    @Override
    public void onText(ParseEvent event) {
    }

    @Override
    public void onDocument(ParseEvent event) {
    }

    @Override
    public void onEnd(ParseEvent event) {
    }
}
