/*
 * Unit checks, run under Robolectric for its Android classes, on helpers with fixed rules: the
 * duration and size texts from FileDataHelper, a MediaFile round trip through a Bundle and a
 * Parcel, and which networks Connectivity.isConnectedFast counts as fast. Each case pins a
 * boundary, so a change in rounding or in a cut-off shows up here.
 */
package com.alrilio.allformatvideosuport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.alrilio.allformatvideosuport.My_guide.Connectivity;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.helperClasses.FileDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void durationText() {
        // Milliseconds are truncated to whole seconds, so 999 gives 00:00 and 65000 is 1 min 5 s;
        // hours appear only from 3600 s, so 3599000 stays 59:59 while 3725000 is 1 h 2 min 5 s.
        assertEquals("00:00", FileDataHelper.getFileDurationFormated(999));
        assertEquals("01:05", FileDataHelper.getFileDurationFormated(65000));
        assertEquals("59:59", FileDataHelper.getFileDurationFormated(3599000));
        assertEquals("01:02:05", FileDataHelper.getFileDurationFormated(3725000));
    }

    @Test
    public void sizeText() {
        // Below 1024 the size is shown in whole bytes. Above that it uses steps of 1024 with one
        // decimal place, so 1536/1024 gives 1.5 KB. GB is the largest unit, so 2048 GB stays in
        // GB.
        assertEquals("1023 B", FileDataHelper.getFileSize(1023));
        assertEquals("1.5 KB", FileDataHelper.getFileSize(1536));
        assertEquals("5.0 MB", FileDataHelper.getFileSize(5L * 1024 * 1024));
        assertEquals("2048.0 GB", FileDataHelper.getFileSize(2048L * 1024 * 1024 * 1024));
    }

    @Test
    public void mediaFileListSurvivesABundle() {
        MediaFile file = new MediaFile();
        file.setId(7);
        file.setSize(4096);
        file.setDuration(65000);
        file.setFileName("a.mp4");
        file.setPath("/sdcard/Movies/a.mp4");
        file.setFolderPath("/sdcard/Movies");
        file.setFolderName("Movies");
        file.setFileIndex(2);
        file.setFolderIndex(1);
        file.setArtist("Artist");
        file.setAlbum("Album");
        file.setResumePosition(3000);
        file.setSelected(true);
        ArrayList<MediaFile> list = new ArrayList<>();
        list.add(file);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("FOLDER_ITEMS", list);

        // Writing the Bundle to a Parcel and reading it back forces MediaFile through its
        // Parcelable code, which a Bundle kept in memory would skip.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The position is rewound to 0 before reading; otherwise the read would start at the end
        // of the written data.
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        // The Bundle needs the MediaFile class loader to rebuild its Parcelable entries.
        read.setClassLoader(MediaFile.class.getClassLoader());
        MediaFile copy = read.<MediaFile>getParcelableArrayList("FOLDER_ITEMS").get(0);

        // Only a subset of the fields set above is compared.
        assertEquals(7, copy.getId());
        assertEquals(4096, copy.getSize());
        assertEquals(65000, copy.getDuration());
        assertEquals("/sdcard/Movies/a.mp4", copy.getPath());
        assertEquals("Movies", copy.getFolderName());
        assertEquals(2, copy.getFileIndex());
        assertEquals(1, copy.getFolderIndex());
        assertEquals("Album", copy.getAlbum());
        assertEquals(3000, copy.getResumePosition());
        assertTrue(copy.isSelected());
    }

    /**
     * Makes the ConnectivityManager shadow report a network of this type and subtype, connected or
     * not, and returns what Connectivity concludes about it.
     */
    private boolean fast(int type, int subtype, boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return Connectivity.isConnectedFast(app);
    }

    @Test
    public void onlyConnectedFastNetworksCount() {
        // Wifi counts as fast whatever its subtype. On mobile, UMTS and LTE count as fast and EDGE
        // and GPRS do not, and a disconnected wifi network does not count as fast.
        assertTrue(fast(ConnectivityManager.TYPE_WIFI, 0, true));
        assertTrue(fast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true));
        assertTrue(fast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        assertFalse(fast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertFalse(fast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS, true));
        assertFalse(fast(ConnectivityManager.TYPE_WIFI, 0, false));
    }
}
