// Stand-in for the Kernal plate-recognition engine's settings, com.kernal.plateid.CoreSetup,
// passed to the camera activity as the extra "coreSetup".
package com.kernal.plateid;

import java.io.Serializable;

public class CoreSetup implements Serializable {
    /** true: take a picture and recognise it; false: recognise from the live preview. */
    public boolean takePicMode = true;
}
