/*
 * Checked error with the fixed message "NetworkError", thrown by HttpHelper.requestJson.
 */
package com.dordador.textimage.model;

public final class NetworkException extends Exception {

  public NetworkException() {
    super("NetworkError");
  }
}
