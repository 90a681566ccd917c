// Stand-in for the voice assistant SDK's command target: the assistant hands a recognised command
// to the screen in front through ICommandsInterface. No assistant runs here.
package com.zalmevik.keylab.speech.uicmd;

public final class AiCoreTarget {

    private AiCoreTarget() {
    }

    public interface ICommandsInterface {
        boolean doCommands(String cmd, String keyword, int catalog, int index, int scene, String data);

        void onShowMediaList(String command);
    }
}
