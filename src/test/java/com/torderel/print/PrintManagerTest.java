/*
 * Checks PrintManager against the PrintService from the stub package, which is handed in through
 * IPrintManager.Stub.asInterface in the way a bound service would be. setUp builds a new manager
 * for each test. The callbacks record what they receive in the shared reported list, and each test
 * compares that list with the sequence it expects. The tests cover three cases: a local job's
 * answer and its callback, a cloud job's callback for each document id, and the print status that
 * a registered IPrintStatusCallback receives until it is unregistered.
 */
package com.torderel.print;

import com.torderel.print.model.CharacterParams;
import com.torderel.print.model.PrintItemJobInfo;
import com.torderel.print.model.PrintJobInfo;
import com.torderel.print.model.PrintJobStatusResponse;
import com.torderel.stub.PrintService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrintManagerTest {

    private PrintManager printManager;
    /**
     * Filled by the callbacks. JUnit makes a new test instance for each test method, so the list
     * starts empty in every test.
     */
    private final List<Object> reported = new ArrayList<>();

    @Before
    public void setUp() {
        // The tests assert right after each call, so they rely on the callbacks having run by the
        // time the call returns.
        printManager = new PrintManager(RuntimeEnvironment.getApplication(), IPrintManager.Stub.asInterface(new PrintService()));
    }

    /**
     * A job with one text item and default CharacterParams; each test passes its own text.
     */
    private static PrintJobInfo job(String text) {
        PrintJobInfo job = new PrintJobInfo();
        job.addPrintItemJobTask(new PrintItemJobInfo(text, new CharacterParams()));
        return job;
    }

    @Test
    public void printLocaleJobAnswersAndCallsTheJobBack() {
        PrintJobStatusResponse response = printManager.printLocaleJob(job("receipt"), new IPrintJobStatusCallback.Stub() {
            public void onPrintJobStatusChanged(PrintJobStatusResponse status) {
                reported.add(status.getTaskId());
            }
        });
        assertEquals(PrintService.STATUS_PRINTED, response.getStatus());
        // Exactly one callback ran, and it carried the same task id that the call answered with.
        assertEquals(Arrays.<Object>asList(response.getTaskId()), reported);
    }

    @Test
    public void printCloudJobReportsEachDocument() {
        printManager.printCloudJob(job("cloud"), new ICloudPrintJobStatusCallback.Stub() {
            public void onCloudPrintJobStatusChanged(String docId, int status) {
                reported.add(docId + ":" + status);
            }
        }, Arrays.asList("d1", "d2"));
        // One report for each given document id, in list order, each with status 1.
        assertEquals(Arrays.<Object>asList("d1:1", "d2:1"), reported);
    }

    @Test
    public void printStatusReachesRegisteredCallbacksOnly() {
        IPrintStatusCallback callback = new IPrintStatusCallback.Stub() {
            public void onPrintStatusChanged(int status) {
                reported.add(status);
            }
        };
        assertEquals(PrintService.STATUS_IDLE, printManager.getPrintStatus());
        printManager.registerCallback(callback);
        // A null job callback is passed here; the status change still goes to the registered
        // callback.
        printManager.printLocaleJob(job("one"), null);
        assertEquals(PrintService.STATUS_PRINTED, printManager.getPrintStatus());
        printManager.unregisterCallback(callback);
        printManager.printLocaleJob(job("two"), null);
        // Only the first job's status arrived: the second job ran after unregisterCallback, so the
        // list holds a single STATUS_PRINTED.
        assertEquals(Arrays.<Object>asList(PrintService.STATUS_PRINTED), reported);
    }
}
