// Stand-in for the Xprinter SDK's net.posprinter.posprinterface.UiExecute (not served by any
// registry): the result of a binder call, delivered on the main thread.
package net.posprinter.posprinterface;

public interface UiExecute {
    void onsucess();

    void onfailed();
}
