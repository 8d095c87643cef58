package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.model.streaming.IDeviceAudioHelper;
import com.obmenix.isxc.surveillance.ui.helpers.ExclusiveToggleHelper;
import com.obmenix.isxc.util.Host;
import com.netbotz.parser.variable.NbAudioIn;
import com.netbotz.parser.variable.NbAudioOut;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.model.SurveillanceRestDevice;

import org.eclipse.jface.action.Action;

/**
 * Subclasses supply start, stop and onDeviceAudioHelperAvailable. Running the action is left to
 * the toggle helper.
 */
public abstract class AbstractStreamAudioAction extends Action
{
    private IDeviceAudioHelper deviceAudioHelper;
    private ExclusiveToggleHelper toggleHelper;
    /**
     * Creates an action that toggles the streaming status of the
     * Surveillance audio. 
     *
     * Running this action is delegated to the {@link ExclusiveToggleHelper}
     * set with {@link #setExclusiveToggleAudioHelper(ExclusiveToggleHelper)}.
     *
     * This action provides the {@link #getHost(SurveillanceDevice)} method
     * that sublcasses can use to implement their actual audio play actions.
     *
     * This constructor sets the style of the action to AS_CHECK_BOX.
     *
     * This action does not have is associated deviceAudioHelper set
     * via the constructor, it must be injected to have any meaningful
     * implementation. {@link #onDeviceAudioHelperAvailable(IDeviceAudioHelper)}
     * is invoked during the call to {@link #setDeviceAudioHelper(IDeviceAudioHelper)}.
     */
    public AbstractStreamAudioAction()
    {
        super(null, Action.AS_CHECK_BOX);
        // The hook runs here before any helper can be set and before subclass field initialisers
        // have run, so implementations must accept a null helper.
        onDeviceAudioHelperAvailable(deviceAudioHelper);
    }

    public abstract void start();
    public abstract void stop();

    protected Host getHost(SurveillanceDevice surveillanceDevice)
    {
        Host streamHost = null;
        
        // REST devices get null, so callers must handle a null host. Other devices must have a
        // bot.
        if (surveillanceDevice instanceof SurveillanceRestDevice)
        {
            // REST devices have no stream host.
            streamHost = null;
        }
        else
        {
            streamHost = surveillanceDevice.getBot().getHost(); 
        }

        return streamHost; 
    }

    protected NbAudioIn getDeviceMicrophone()
    {
        // This fails fast until setDeviceAudioHelper has been called with a non-null helper.
        if(deviceAudioHelper == null)
        {
            throw new IllegalStateException("DeviceAudioHelper must be set prior to invoking getDeviceMicrophone().");
        }
        return deviceAudioHelper.getDeviceMicrophoneSettings();
    }

    protected NbAudioOut getDeviceSpeakers()
    {
        if(deviceAudioHelper == null)
        {
            throw new IllegalStateException("DeviceAudioHelper must be set prior to invoking getDeviceSpeakers().");
        }
        return deviceAudioHelper.getDeviceSpeakerSettings();
    }

    public void setDeviceAudioHelper(IDeviceAudioHelper helper)
    {
        this.deviceAudioHelper = helper;
        // The hook is called on every set, including with null.
        onDeviceAudioHelperAvailable(helper);
    }

    public void setExclusiveToggleAudioHelper(ExclusiveToggleHelper eth)
    {
        toggleHelper = eth;
    }

    protected abstract void onDeviceAudioHelperAvailable(IDeviceAudioHelper helper);

    /**
     * Override of {@inheritDoc}
     *
     * This implementation asks {@link ExclusiveToggleHelper#assistedRun(Action)}
     * to perform the assisted run.
     */
    @Override
    public void run()
    {
        // setExclusiveToggleAudioHelper must be called before the action runs.
        toggleHelper.assistedRun(this);
    }
}
