/*
 * Quick Settings tile that toggles through LicenseActions.actions and shows the outcome on the
 * tile. Both onClick and onStartListening pass callbacks that cast the result to LicenseEvent and
 * send it to applyState. applyState maps ActiveState to active or inactive according to isOn, and
 * InactiveState to unavailable. A click also shows a short toast when the result is InactiveState.
 */
package io.github.caldalin.nextep.trigger;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import unnamed.StringRes;
import unnamed.UnitValue;

/**
 * Quick Settings tile that toggles NeXtep through {@link LicenseActions#actions} and mirrors the
 * resulting state on the tile.
 */
public final class NeXtepTileService extends TileService {

    @Override
    public void onClick() {
        super.onClick();
        LicenseActions.actions.toggleFromTileOrFallback(this, TriggerSource.QUICK_SETTINGS_TILE, result -> {
            // The callback parameter arrives untyped, so a result that is not a LicenseEvent fails
            // here with ClassCastException.
            LicenseActions.LicenseEvent event = (LicenseActions.LicenseEvent) result;
            applyState(event);
            if (event instanceof LicenseActions.LicenseEvent.InactiveState) {
                Toast.makeText(this, StringRes.tileBlockedMessage, Toast.LENGTH_SHORT).show();
            }
            return UnitValue.INSTANCE;
        });
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        LicenseActions.actions.listenToTileState(this, result -> {
            applyState((LicenseActions.LicenseEvent) result);
            return UnitValue.INSTANCE;
        });
    }

    public final void applyState(LicenseActions.LicenseEvent event) {
        Tile tile = getQsTile();
        // getQsTile returns null when no tile is bound, and the update is then skipped.
        if (tile == null) return;
        tile.setLabel(getString(StringRes.tileLabel));
        int state;
        if (event instanceof LicenseActions.LicenseEvent.ActiveState) {
            // For example, ActiveState with isOn true gives STATE_ACTIVE, and with isOn false
            // gives STATE_INACTIVE.
            state = ((LicenseActions.LicenseEvent.ActiveState) event).isOn() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        } else if (event instanceof LicenseActions.LicenseEvent.InactiveState) {
            state = Tile.STATE_UNAVAILABLE;
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }
        tile.setState(state);
        // setLabel and setState only change the local Tile object, and updateTile pushes both to
        // the system UI.
        tile.updateTile();
    }
}
