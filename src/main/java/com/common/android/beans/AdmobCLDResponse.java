/*
 * Read-only Gson model of a response with status, app id, version and nested initializer settings.
 * Having no setters or initializers, each field stays null when its key is absent.
 */
package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

public class AdmobCLDResponse {
  @SerializedName("status")
  private Integer status;

  @SerializedName("app_id")
  private String appId;

  @SerializedName("version")
  private String version;

  @SerializedName("initializer_settings")
  private AdmobInitializationSettings initializerSettings;

  /**
   * Boxed, so it can be null rather than 0 when status is missing.
   */
  public Integer getStatus() {
    return status;
  }

  public String getAppId() {
    return appId;
  }

  public String getVersion() {
    return version;
  }

  public AdmobInitializationSettings getInitializerSettings() {
    return initializerSettings;
  }
}
