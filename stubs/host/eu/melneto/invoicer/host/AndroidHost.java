/*
 * Host set-up for Robolectric runs (the start and the tests), standing in for what a device
 * provides: mounted external storage, and /data/data/<package> leading to the app's data folder
 * (surefire points ANDROID_DATA under target/, and this links its data/eu.melneto.invoicer to
 * the folder Robolectric gives the app).
 */
package eu.melneto.invoicer.host;

import android.content.Context;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AndroidHost {

    public static void prepare(Context context) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File link = new File(Environment.getDataDirectory(), "data/" + context.getPackageName());
        link.getParentFile().mkdirs();
        Files.deleteIfExists(link.toPath());
        Files.createSymbolicLink(link.toPath(), new File(context.getApplicationInfo().dataDir).toPath());
    }
}
