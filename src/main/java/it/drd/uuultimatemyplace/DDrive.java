/*
 * Static fields shared across the app for a Drive API client and three Drive ids; each is null
 * until assigned.
 */
package it.drd.uuultimatemyplace;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;

public class DDrive {

    public static GoogleApiClient mGoogleApiClient;
    public static DriveId idFolderF;
    public static DriveId idFileF;
    public static DriveId idSetting;
}
