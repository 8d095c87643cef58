package com.obmenix.isxc.surveillance.ui.helpers;

import com.obmenix.isxc.surveillance.ui.commands.AbstractStreamAudioAction;

/**
 * This class essentially is a co-lister between two AbstractStreamAudio actions in order to make them
 * dependent on one another. That is, toggling one action ends the other action synchronously.
 *
 */
public class ExclusiveToggleHelper {

    private final AbstractStreamAudioAction toggleActionA;
    private final AbstractStreamAudioAction toggleActionB;

    /**
     * Registers itself with both actions so that either one can hand its run to assistedRun.
     */
    public ExclusiveToggleHelper(final AbstractStreamAudioAction actionA, final AbstractStreamAudioAction actionB) {
        this.toggleActionA = actionA;
        this.toggleActionA.setExclusiveToggleAudioHelper(this);

        this.toggleActionB = actionB;
        this.toggleActionB.setExclusiveToggleAudioHelper(this);
    }

    public void assistedRun(final AbstractStreamAudioAction audioAction) {
        // Any action not equal to toggleActionA is treated as toggleActionB.
        final AbstractStreamAudioAction selected = audioAction.equals(this.toggleActionA) ? this.toggleActionA : this.toggleActionB;
        final AbstractStreamAudioAction deselected = audioAction.equals(this.toggleActionA) ? this.toggleActionB : this.toggleActionA;

        // The other action is stopped and unchecked before the selected one starts, so the two
        // never run at the same time.
        if (selected.isChecked()) {
            deselected.stop();
            deselected.setChecked(false);

            selected.start();

        } else {
            selected.stop();
        }
    }
}
