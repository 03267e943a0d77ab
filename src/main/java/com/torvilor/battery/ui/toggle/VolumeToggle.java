/*
 * Four-level ring volume toggle backed by the system AudioManager. getState sorts the current ring
 * volume, or the notification volume when ring is zero, into states 0 to 3 using fixed thresholds
 * of 2 and 4. onToggle moves both streams toward the target volume for the chosen state. Icons,
 * next-state cycle and label color come from ToggleManager.
 */
package com.torvilor.battery.ui.toggle;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.monitor.VolumeController;

public class VolumeToggle extends ToggleItem {

    private AudioManager audioManager;

    /**
     * Ring stream maximum, read once in the constructor. It is the target volume for state 3.
     */
    private int maxVolume;

    private int lowThreshold;
    private int highThreshold;

    public VolumeToggle(View parent) {
        super(parent);
        audioManager = (AudioManager)parent.getContext().getSystemService(Context.AUDIO_SERVICE);
        iconView = (ImageView) parent.findViewById(R.id.toggle_volume_icon);
        labelView = (TextView) parent.findViewById(R.id.toggle_volume_label);

        manager = VolumeController.getInstance();
        initVolumeLevels();
    }

    /** init volume levels */
    private void initVolumeLevels() {
        // The thresholds are fixed step counts that are not scaled to maxVolume. If maxVolume is 4
        // or less, getState can never report state 3.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        lowThreshold = 2;
        highThreshold = 4;
    }

    /** get state */
    @Override
    public int getState() {
        int state = 2;
        int vol = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        // Falls back to the notification volume when ring is 0, so a silent ringer with audible
        // notifications still reports a non-zero state.
        if (vol == 0) {
            vol = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        }

        // With volume 3, the value is above 2 and at most 4, so the state is 2; volume 7 gives
        // state 3.
        if (vol <= 0) {
            state = 0;
        } else if (vol <= lowThreshold) {
            state = 1;
        } else if (vol <= highThreshold) {
            state = 2;
        } else {
            state = 3;
        }

        return state;
    }

    /** {@inheritDoc} */
    @Override
    public int getStateLevel(int state) {
        // Returns the next state in the 0 to 3 cycle taken from getVolumeNextState.
        return ToggleManager.getVolumeNextState(state);
    }

    @Override
    int getIconRes(int state) {
        return ToggleManager.getVolumeIcon(state);
    }

    @Override
    CharSequence getLabelText(int state) {
        return getText(R.string.volume);
    }

    @Override
    int getLabelColor(int state) {
        return ToggleManager.getVolumeTitleColor(context, state);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onToggle(int state) {
        // An unknown state leaves the target at 0 and is handled as mute.
        int volume = 0;

        switch (state) {
            case 1:
                volume = lowThreshold;
                break;
            case 2:
                volume = highThreshold;
                break;
            case 3:
                volume = maxVolume;
                break;
            case 0:
                volume = 0;
                break;
        }

        int currentRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // For mute, lowers by one step per current ring step, then sets both ring and notification
        // to 0. Flags of 0 show no system volume UI.
        if (volume == 0) {
            for(int ii = 0; ii < currentRingVolume; ii++) {
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        } else if (volume > currentRingVolume){
            for (int ii = 0;ii < (volume - currentRingVolume); ii++) {
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
            }
            audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
        }

        // Returns true for every state.
        return true;
    }
}
