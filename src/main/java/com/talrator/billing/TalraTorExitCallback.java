package com.talrator.billing;

import java.util.ArrayList;

/**
 * This class is intended to be used by games only. It pass the decision of the player (to leave the game or not) to the game
 * This callback will be run on UI thread. It is not safe to use long running tasks in this thread.
 */
public class TalraTorExitCallback {
    /**
     * The constructor adds its listener without a duplicate check, while addListener skips
     * duplicates.
     */
    private ArrayList<ITalraTorExitCallbackListener> listeners = new ArrayList<>();

    /**
     * Add your TalraTorExitCallbackListener object as a parameter to be notified about the user's decision
     * @param listener
     */
    public TalraTorExitCallback(ITalraTorExitCallbackListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Add listeners to this object to be notified about the user's decision
     * @param listener
     */
    public void addListener(ITalraTorExitCallbackListener listener)
    {
        this.addUniqueListener(listener);
    }

    private void addUniqueListener(ITalraTorExitCallbackListener listener)
    {
        // contains() compares with equals(), so registering an equal listener again has no effect.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    /**
     * Listeners are notified in registration order on the caller's thread. Adding a listener from
     * inside a callback makes the ArrayList iterator throw ConcurrentModificationException.
     */
    protected void launchOnConfirmExit(){
        for (ITalraTorExitCallbackListener listener: listeners){
            listener.onConfirmExit();
        }
    }

    protected void launchOnCancelExit(){
        for (ITalraTorExitCallbackListener listener: listeners){
            listener.onCancelExit();
        }
    }

    /**
     * Returns a new forwarder on each call. It reaches whatever listeners are registered when it
     * fires, not those present when it was created. Pass it to
     * StaticHelper.showMySDKExitConfirmDialog.
     */
    public ITalraTorExitCallbackListener getTalraTorCallback(){
        return new ITalraTorExitCallbackListener() {
            @Override
            public void onConfirmExit() {
                launchOnConfirmExit();
            }

            @Override
            public void onCancelExit() {
                launchOnCancelExit();
            }
        };
    }
}
