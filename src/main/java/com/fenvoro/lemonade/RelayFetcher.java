/*
 * Sends a JSON POST through native code and hands the outcome to a callback. The constructor
 * starts the request with url and data, and native code later calls onComplete, which wraps the
 * status and result codes in a RelayResponse for the callback.
 */
package com.fenvoro.lemonade;

import org.chromium.base.Callback;
import org.chromium.base.annotations.CalledByNative;

import android.util.ArrayMap;

import unnamed.RelayResultCallback;

public class RelayFetcher {
   public final Callback<RelayFetcher.RelayResponse> callback;

   public RelayFetcher(String url, String data, RelayResultCallback callback) {
      this.callback = callback;
      this.nativeInit(url, "POST", "application/json", null, data);
   }

   @CalledByNative
   private void onComplete(int statusCode, int resultCode, String[] headerKeys, String[] headerValues, String responseBody) {
      RelayFetcher.RelayResponse response = new RelayFetcher.RelayResponse();
      response.statusCode = statusCode;
      response.resultCode = resultCode;

      ArrayMap<String, String> responseHeaders = new ArrayMap<>(headerKeys.length);

      // headerValues must be at least as long as headerKeys, because key i is paired with value i.
      for
      (int i = 0; i < headerKeys.length; responseHeaders.put(headerKeys[i], headerValues[i]), i++) {
      }

      this.callback.onResult(response);
   }

   private native long nativeInit(String arg1, String arg2, String arg3, String arg4, String arg5);

   public static final class RelayResponse {
      public int statusCode;
      public int resultCode;
   }
}
