// Stand-in for the Seuic scan-key service's IKeyEventCallback (not on any registry).
package com.seuic.scankey;

public interface IKeyEventCallback {
    void onKeyDown(int keyCode);

    void onKeyUp(int keyCode);

    abstract class Stub implements IKeyEventCallback {
    }
}
