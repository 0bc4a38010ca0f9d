package map;

import app.map.AnthemRecord;

/**
 * Told of taps on the map: a country (command 0, with its record) or one of the MapButtons
 * (command is the button, the record is the selected country or null).
 */
public interface ItemClickListener {

    void onPlaylistAction(AnthemRecord anthemRecord, int command, boolean stopImmediately);
}
