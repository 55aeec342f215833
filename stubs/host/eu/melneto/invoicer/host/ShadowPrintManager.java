/*
 * Stand-in for Android's print framework under Robolectric, where nothing drives a
 * PrintDocumentAdapter. Host only: registered for Robolectric runs in robolectric.properties.
 * print() runs the adapter as Android does: onStart, onLayout, onWrite into
 * <external storage>/Print/<job name>.pdf, onFinish.
 */
package eu.melneto.invoicer.host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(PrintManager.class)
public class ShadowPrintManager {

    @Implementation
    protected PrintJob print(String printJobName, final PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        final File file = new File(Environment.getExternalStorageDirectory(), "Print/" + printJobName + ".pdf");
        file.getParentFile().mkdirs();
        final PrintAttributes printAttributes = attributes != null ? attributes : new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("default", "default", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build();
        final CancellationSignal signal = new CancellationSignal();
        documentAdapter.onStart();
        documentAdapter.onLayout(null, printAttributes, signal, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // The descriptor closes as soon as onWrite returns, so the adapter must write
                // synchronously; the real framework waits for the write callback.
                try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY
                        | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
                    documentAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, signal,
                            new PrintDocumentAdapter.WriteResultCallback() {
                            });
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new Bundle());
        documentAdapter.onFinish();
        // Returns null where the real PrintManager returns the PrintJob, so callers must not use
        // the result.
        return null;
    }
}
