/*
 * Stand-in for XG push's XGPushShowedResult (no registry serves it): a pushed notification that
 * was shown.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
