// Stand-in for Amazon In-App Purchasing v1's user id response (the SDK is not served here).
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
    public enum GetUserIdRequestStatus { SUCCESSFUL }

    private final GetUserIdRequestStatus userIdRequestStatus;
    private final String userId;

    public GetUserIdResponse(GetUserIdRequestStatus userIdRequestStatus, String userId) {
        this.userIdRequestStatus = userIdRequestStatus;
        this.userId = userId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() { return userIdRequestStatus; }

    public String getUserId() { return userId; }
}
