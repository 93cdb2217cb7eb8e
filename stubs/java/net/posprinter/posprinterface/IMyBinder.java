// Stand-in for the Xprinter SDK's net.posprinter.posprinterface.IMyBinder (not served by any
// registry): what PosprinterService's binder offers, with the two calls this app makes.
package net.posprinter.posprinterface;

public interface IMyBinder {
    /** Connects to the printer at this Bluetooth MAC address, off the main thread. */
    void connectBtPort(String bluetoothAddress, UiExecute execute);

    /** Writes what processData returns to the connected printer, off the main thread. */
    void writeDataByYouself(UiExecute execute, ProcessData processData);
}
