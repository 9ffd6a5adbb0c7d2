package libs;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Item click of the torrent dialog (kind 2, Wrapper3.showTorrentDialog): picks or drops the
 * clicked file, swaps its check icon and shows the new count and size of the picked files.
 */
public final class SettingsCheckListener implements AdapterView.OnItemClickListener {
    public final Wrapper3 wrapper;
    public final ArrayList entries;
    public final Drawable checkedIcon;
    public final Drawable uncheckedIcon;
    public final TorrentInfo torrentInfo;
    public final byte kind;

    public SettingsCheckListener(Wrapper3 wrapper, ArrayList entries, Drawable checkedIcon, Drawable uncheckedIcon,
                                 TorrentInfo torrentInfo, byte kind) {
        this.wrapper = wrapper;
        this.entries = entries;
        this.checkedIcon = checkedIcon;
        this.uncheckedIcon = uncheckedIcon;
        this.torrentInfo = torrentInfo;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListEntry entry = (ListEntry) entries.get(position);
        TorrentFile file = (TorrentFile) entry.getDataAt(0);
        boolean pick = !torrentInfo.items.contains(file);
        if (pick) {
            torrentInfo.add(file);
            torrentInfo.totalSize += file.length;
        } else {
            torrentInfo.items.remove(file);
            torrentInfo.totalSize -= file.length;
        }
        entry.icon = pick ? checkedIcon : uncheckedIcon;
        entry.setChecked(pick);
        OptionDialog dialog = (OptionDialog) wrapper.target;
        dialog.listView.invalidateViews();
        dialog.setSummary(Wrapper3.formatSummary(torrentInfo), false);
    }
}
