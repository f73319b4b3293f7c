// Stand-in for Amazon In-App Purchasing v1's purchase updates offset (the SDK is not served here).
package com.amazon.inapp.purchasing;

public enum Offset {
    BEGINNING
}
