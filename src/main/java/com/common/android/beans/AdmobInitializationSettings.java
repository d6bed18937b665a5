/*
 * Recursive settings node: each config entry maps a name to another node of this type.
 */
package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class AdmobInitializationSettings {
  @SerializedName("config")
  private Map<String, AdmobInitializationSettings> config;

  public Map<String, AdmobInitializationSettings> getConfig() {
    return config;
  }
}
