// Stand-in for the push SDK's XGPushClickedResult (com.tencent.android.tpush): the push cloud can't be
// had here; it only gives XGPushBaseReceiver's callback its type and carries nothing.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
