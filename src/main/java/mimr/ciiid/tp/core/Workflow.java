package mimr.ciiid.tp.core;

import mimr.ciiid.tp.gui.MainBase;

// SKELETON: to be written
public class Workflow implements Runnable {
    public Workflow(String configFile) {
    }

    public Workflow(String configFile, MainBase gui) {
    }

    public void setEarlyTerminate(boolean earlyTerminate) {
    }

    @Override
    public void run() {
    }
}
