package com.caltelix.nitvadnetwork.nitvad;

// callbacks of NettvAdUtil: "success" once an ad is shown, "failure" otherwise
public interface OnAdStatusListener {

    void onNitvAdSuccess(String status);

    void onNitvAdFailure(String status);
}
