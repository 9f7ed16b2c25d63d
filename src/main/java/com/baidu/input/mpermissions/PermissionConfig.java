/*
 * Immutable settings bundle that PermissionManager.configure copies into the manager; the Builder
 * collects values through chained setters, and build takes a snapshot of them.
 */
package com.baidu.input.mpermissions;

import android.content.Context;

public class PermissionConfig {
  /**
   * The fields are package-private so configure can read them directly. configure dereferences
   * context to load string arrays, so it must be set; unset booleans stay false and unset
   * references stay null.
   */
  final Context context;
  final IPermissionPolicy policy;
  final IPermissionEventListener eventListener;
  final boolean skipReason;
  final boolean skipSettings;
  final boolean alwaysDirect;
  final boolean aiMode;

  private PermissionConfig(Builder builder) {
    context = builder.context;
    policy = builder.policy;
    eventListener = builder.eventListener;
    skipReason = builder.skipReason;
    skipSettings = builder.skipSettings;
    alwaysDirect = builder.alwaysDirect;
    aiMode = builder.aiMode;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each setter overwrites the previous value and returns the same builder; build can be called
   * more than once, each time taking the current values.
   */
  public static class Builder {
    private Context context;
    private IPermissionPolicy policy;
    private IPermissionEventListener eventListener;
    private boolean skipReason;
    private boolean skipSettings;
    private boolean alwaysDirect;
    private boolean aiMode;

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public Builder setPolicy(IPermissionPolicy policy) {
      this.policy = policy;
      return this;
    }


    public Builder setEventListener(IPermissionEventListener eventListener) {
      this.eventListener = eventListener;
      return this;
    }

    public Builder setSkipReason(boolean skipReason) {
      this.skipReason = skipReason;
      return this;
    }

    public Builder setSkipSettings(boolean skipSettings) {
      this.skipSettings = skipSettings;
      return this;
    }

    public Builder setAlwaysDirect(boolean alwaysDirect) {
      this.alwaysDirect = alwaysDirect;
      return this;
    }

    public Builder setAiMode(boolean aiMode) {
      this.aiMode = aiMode;
      return this;
    }

    public PermissionConfig build() {
      return new PermissionConfig(this);
    }
  }
}
