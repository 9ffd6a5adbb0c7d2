package libs;

import java.util.Enumeration;

/**
 * Stores and looks up one Core per App id.
 */
public interface CoreRegistry {
    Core getCore(App id);

    void setCore(App id, Core core);

    Enumeration keys();
}
