// Stand-in for the Xprinter SDK's net.posprinter.posprinterface.ProcessData (not served by any
// registry): supplies the byte blocks to send.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
