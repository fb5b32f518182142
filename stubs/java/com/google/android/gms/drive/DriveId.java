/*
 * Stand-in for Google Play services' Drive DriveId (NOT Google's code). The project only declares
 * fields of this type and never uses them, so it is an identifier holder and nothing more.
 */
package com.google.android.gms.drive;

public class DriveId {

    private final String resourceId;

    public DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && (resourceId == null ? ((DriveId) o).resourceId == null
                : resourceId.equals(((DriveId) o).resourceId));
    }

    @Override
    public int hashCode() {
        return resourceId == null ? 0 : resourceId.hashCode();
    }
}
